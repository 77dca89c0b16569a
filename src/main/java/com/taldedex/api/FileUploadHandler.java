/*
 * Handles the second step of an image upload. The first response, from the GET that ImageUploader
 * starts, carries an upload "url" and "params" with a policy and signature. This handler posts
 * those with the file at path as form parameters to that url on a new AsyncHttpClient. The final
 * response goes to callback, which is also told of any failure while preparing the post.
 */
package com.taldedex.api;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.taldedex.app.BaseActivity;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.FileUtils;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

class FileUploadHandler extends BaseResponseHandler {

	private final String path;
	/**
	 * Receives the outcome of the file post, not of the request this handler answers.
	 */
	private final BaseResponseHandler callback;

	FileUploadHandler(BaseActivity activity, String path, BaseResponseHandler callback) {

		super(activity);
		this.path = path;
		this.callback = callback;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		// Any failure here (bad JSON, missing "params" or "url", file lookup) goes to callback as
		// the upload's failure.
		try {

			JSONObject obj = JsonUtils.parseJsonObject(responseBody);
			JSONObject params = (JSONObject) obj.get("params");

			RequestParams imgParams = new RequestParams();
			imgParams.put("policy", params.get("policy"));
			imgParams.put("signature", params.get("signature"));
			// The path is resolved through FileUtils.getExternalFile before being attached as the
			// "file" part.
			imgParams.put("file", FileUtils.getExternalFile(path));

			AsyncHttpClient client = new AsyncHttpClient();
			client.post((String) obj.get("url"), imgParams, callback);
		} catch (Exception e) {
			callback.onFailure(statusCode, headers, responseBody, e);
		}
	}
}
