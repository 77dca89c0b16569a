package com.taldedex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager. Pages change only from the bottom tabs: the event and group tabs use
 * horizontal swipes for their own pages, so the pager takes no touches.
 */
public class HomeViewPager extends ViewPager {

	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so horizontal swipes reach the pages' own views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches the pager gets directly are dropped; setCurrentItem still changes pages.
		return false;
	}
}
