/*
 * Passes a click on the dialog's positive button to the callback's ok method, and does nothing
 * when the callback is null.
 */
package com.taldedex.utils;

import android.content.DialogInterface;

 class DialogOkListener implements android.content.DialogInterface.OnClickListener {
	 private final DialogCallback callback;

	 DialogOkListener(DialogCallback callback) {
		super();
		this.callback = callback;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.ok(dialog);
		}

	}
}
