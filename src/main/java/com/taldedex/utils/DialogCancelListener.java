/*
 * Passes a click on the dialog's negative button to the callback's cancel method, and does nothing
 * when the callback is null.
 */
package com.taldedex.utils;

import android.content.DialogInterface;

 class DialogCancelListener implements android.content.DialogInterface.OnClickListener {
	 private final DialogCallback callback;
	 
	 DialogCancelListener(DialogCallback callback) {
		super();
		this.callback = callback;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.cancel(dialog);
		}
	}
}
