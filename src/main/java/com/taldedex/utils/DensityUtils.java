/*
 * Converts density-independent pixels to screen pixels by delegating to SAFUtils.dip2px.
 */
package com.taldedex.utils;

import android.content.Context;

import cn.salesuite.saf.utils.SAFUtils;

public class DensityUtils {

	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, int dp) {
		return SAFUtils.dip2px(context, dp);
	}
}
