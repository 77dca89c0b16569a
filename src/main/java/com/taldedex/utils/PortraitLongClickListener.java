/*
 * On a long press, shows the portrait's content in an image dialog. Returning false leaves the
 * long click unconsumed, so the view's other long-click handling still runs.
 */
package com.taldedex.utils;

import android.content.Context;
import android.view.View;

import com.taldedex.domain.Portrait;

 class PortraitLongClickListener implements View.OnLongClickListener {
	 private final Context context;
	 private final Portrait portrait;
	 
	 PortraitLongClickListener(Context context,Portrait portrait) {
		super();
		this.context = context;
		this.portrait = portrait;
	}

	@Override
	public boolean onLongClick(View v) {
			ImageUtils.showImageDialog(context, portrait.content);
		return false;
	} 
}
