/*
 * Sizes an ImageView to fit each bitmap once the image loader finishes. Images at least a third of
 * maxWidth wide are scaled to maxWidth and keep their aspect ratio, while narrower ones keep their
 * own size. A top margin taken from a dimension resource is added, and the other loading events do
 * nothing.
 */
package com.taldedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldedex.R;

 class ImageLoadCallback implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

	 private final int maxWidth;
	 private final Context context;
	 private final ImageView imageView;
	 
	 ImageLoadCallback(int maxWidth, Context context,ImageView imageView) {
		super();
		this.maxWidth = maxWidth;
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			final int orgWidth = bitmap.getWidth();
			final int orgHeight = bitmap.getHeight();
			int width;
			int height;
			// For example, with maxWidth 600, a 300x200 bitmap passes 300 >= 200 and becomes
			// 600x400 (200*600/300); a 150x100 bitmap stays 150x100.
			if (orgWidth >= maxWidth / 3) {
				width = maxWidth;
				height = orgHeight * maxWidth / orgWidth;
			} else {
				width = orgWidth;
				height = orgHeight;
			}
			// These are LinearLayout params, so the ImageView's parent must be a LinearLayout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
			int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_5px);
			lp.setMargins(0, margin, 0, 0);// margin在dimen中定义
			imageView.setLayoutParams(lp);
			imageView.setImageBitmap(bitmap);
			if(bitmap != null && !bitmap.isRecycled()){
			}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
