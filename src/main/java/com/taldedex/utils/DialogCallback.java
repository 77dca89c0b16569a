/*
 * Two callbacks, each handed the DialogInterface it acts on.
 */
package com.taldedex.utils;

import android.content.DialogInterface;

/**
 * 对话框回调接口
 * 
 */
public interface DialogCallback {

	void ok(DialogInterface dialog);

	void cancel(DialogInterface dialog);
}
