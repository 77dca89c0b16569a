package com.taldedex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Avatar image with rounded corners or an oval, set by the riv_* attributes in layouts; the
 * drawing is done by com.makeramen.roundedimageview.RoundedImageView.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	/**
	 * Only the layout-inflation constructor exists, so creating one in code needs an AttributeSet.
	 */
	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
