package com.taldedex.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

 /**
  * Back calls cancel once, on its key-up, and both its events are consumed; other keys go on to
  * the dialog.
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
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Unlike the button listeners there is no null check, so a null callback throws here.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			callback.cancel(dialog);
		}
		return true;
	}
}
