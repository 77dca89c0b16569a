/*
 * Shows toasts: the instance methods inflate a custom view with a 64 by 64 icon above the text,
 * using the success icon unless another one is given. The static helper shows a plain centered
 * toast and posts it to the UI thread through the Activity.
 */
package com.taldedex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldedex.R;

public class YiqiToast {
	private LayoutInflater inflater;
	private Context mContext;

	public YiqiToast(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public void showToast(int iconId, String string) {
		View v = inflater.inflate(R.layout.view_toast, null);
		TextView content = (TextView) v.findViewById(R.id.tv_toast_content);
		content.setText(string);
		Drawable drawable = mContext.getResources().getDrawable(iconId);
		// Bounds have to be set because setCompoundDrawables draws the drawable at its own bounds.
		drawable.setBounds(0, 0, 64, 64);// 第一0是距左边距离，第二0是距上边距离，64分别是长宽
		content.setCompoundDrawables(null, drawable, null, null);
		Toast toast = new Toast(mContext);
		// Centers the toast while keeping the default x offset and using half the default y
		// offset.
		toast.setGravity(Gravity.CENTER, toast.getXOffset(), toast.getYOffset() / 2);
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * These overloads all funnel into the icon-and-text version, resolving string resource ids
	 * through the stored context.
	 */
	public void showToast(String string) {
		showToast(R.drawable.success, string);
	}

	public void showToast(int string) {
		showToast(R.drawable.success, mContext.getString(string));
	}

	public void showToast(int iconId, int string) {
		showToast(iconId, mContext.getString(string));
	}

	public static void showToast(final Context context, final String message, final boolean isLong) {
		if (context != null && message != null) {
			Runnable runnable = new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);// 显示到屏幕中央
					toast.show();
				}
			};

			// Only an Activity context can post to the UI thread here, so other contexts show no
			// toast.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(runnable);
			}
		}
	}
}
