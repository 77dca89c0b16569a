/*
 * Closes the given bottom popup when the view it is attached to is clicked.
 */
package com.taldedex.utils;

import android.view.View;

 class DialogDismissClickListener implements View.OnClickListener {
	 private final com.bottomview.popup.menu.BottomView dialog;

	 DialogDismissClickListener(com.bottomview.popup.menu.BottomView dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismissBottomView();
	}
}
