package com.taldedex.utils;

import android.view.View;

 /**
  * Closes the action sheet when clicked.
  */
 class DialogDismissClickListener implements View.OnClickListener {
	 private final com.b.a.a.a dialog;

	 DialogDismissClickListener(com.b.a.a.a dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.b();
	}
}
