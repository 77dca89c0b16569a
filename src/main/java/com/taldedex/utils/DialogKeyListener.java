package com.taldedex.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

 /**
  * Every key event, including key-up and keys other than back, calls cancel and is consumed.
  */
 class DialogKeyListener implements android.content.DialogInterface.OnKeyListener {
	 private final DialogCallback callback;

	 DialogKeyListener(DialogCallback callback) {
		super();
		this.callback = callback;
	}


	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Unlike the button listeners there is no null check, so a null callback throws here.
		callback.cancel(dialog);
		return true;
	}
}
