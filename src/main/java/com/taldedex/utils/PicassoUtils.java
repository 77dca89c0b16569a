/*
 * Starts a Picasso request for an image URL, turning a blank string into null so that Picasso
 * never receives an empty path.
 */
package com.taldedex.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PicassoUtils {
	
	/**
	 * 网络加载图片
	 */
	public static RequestCreator loadImage(Context context, String image) {
		// 如果是字符串并且长度为0，则图像为空，不载入空图像
		if (image != null && image.trim().length() == 0) {
			image = null;
		}
		return Picasso.with(context).load(image);
	}
}
