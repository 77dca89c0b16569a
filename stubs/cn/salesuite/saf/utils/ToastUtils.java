/*
 * Stand-in for the SAF framework class cn.salesuite.saf.utils.ToastUtils: short and long toasts.
 */
package cn.salesuite.saf.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
