/*
 * Runs off the UI thread: it opens a stream on url, decodes it into a bitmap and saves it to the
 * gallery through FileUtils. Any exception is only logged.
 */
package com.taldedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

class ImageSaveTask implements Runnable {
	final DownloadClickListener listener;
	private final String url;
	private final Context context;

	ImageSaveTask(DownloadClickListener listener, String url, Context context) {
		super();
		this.listener = listener;
		this.url = url;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			InputStream is = ImageUtils.openUrlStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// %tF puts the date in the name, so a second save on the same day replaces the first
			// file.
			FileUtils.saveImageToGallery(context, "group_%tF.jpg", bitmap);
			Log.e("taldedex", "保存成功");
		} catch (Exception e) {
			Log.e("taldedex", e.getMessage());
		}

	}

}
