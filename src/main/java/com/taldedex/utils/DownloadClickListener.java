/*
 * On click, closes the bottom popup and then downloads the image at url and saves it to the
 * gallery on a new thread, so the click handler returns at once.
 */
package com.taldedex.utils;

import android.content.Context;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {
	private final com.bottomview.popup.menu.BottomView dialog;

	private final String url;
	private final Context context;

	DownloadClickListener(com.bottomview.popup.menu.BottomView dialog, String url, Context context) {
		super();
		this.dialog = dialog;
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		dialog.dismissBottomView();

		Thread thread = new Thread(new ImageSaveTask(this, url,
				context));
		thread.start();
	}

}
