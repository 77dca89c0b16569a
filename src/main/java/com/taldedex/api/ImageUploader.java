/*
 * Starts an image upload by fetching upload parameters from upyunUploadUrl; FileUploadHandler then
 * posts the file and passes the result to callback.
 */
package com.taldedex.api;

import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;

public class ImageUploader {

	public static void upload(BaseActivity activity, String imagePath, BaseResponseHandler callback) {

		ApiClient.sendGet(ApiUrls.upyunUploadUrl, null, new FileUploadHandler(activity, imagePath, callback));
	}
}
