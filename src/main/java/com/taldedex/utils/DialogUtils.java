/*
 * Builds and shows two-button alert dialogs whose outcomes all reach one DialogCallback. The
 * positive button calls ok, the negative button calls cancel, and the back key also calls cancel
 * through DialogKeyListener. The network and upgrade dialogs are fixed-text presets of the general
 * confirm dialog.
 */
package com.taldedex.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

	

	/**
	 * 显示设置网络DIALOG
	 */
	public static void showNetworkErrorDialog(Context context,
			DialogCallback callback) {

		showConfirmDialog(context, "提示", "当前网络不可用，请检查网络设置", "设置", "取消",
				callback);

	}
	/**
	 * 显示升级提示dialog
	 */
	public static void showUpgradeDialog(Context context,
			DialogCallback callback) {
		showConfirmDialog(context, "升级", "发现新版本", "立即升级", "下次再说", callback);
	}

	public static void showConfirmDialog(Context context, String title,
			String message, String okText, String cancelText,
			DialogCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, new DialogOkListener(callback));
		builder.setNegativeButton(cancelText, new DialogCancelListener(callback));
		// Uses create() rather than show() on the builder, so the outside-touch and key settings
		// below are applied before the dialog appears.
		final AlertDialog dialog = builder.create();
		// Only the buttons or the back key can close it, and each route reaches the callback.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogKeyListener(callback));
		dialog.show();
	}
}
