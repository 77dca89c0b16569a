/*
 * A ViewPager that turns a short tap into a single-touch callback and, when it has more than one
 * page, asks its parent not to take over its touch stream.
 */
package com.taldedex.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UserViewPager extends ViewPager {
	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public UserViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserViewPager(Context context) {
		super(context);
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			// With more than one child the pager keeps its parent from intercepting, so swipes
			// move pages instead of scrolling the container.
			if (getChildCount() > 1)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 1)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			float delX = ev.getX() - downPoint.x;
			float delY = ev.getY() - downPoint.y;

			// A tap means moving less than 5 pixels between down and up; going from (100,100) to
			// (103,104) measures exactly 5 and is not treated as a tap.
			if (PointF.length(delX, delY) < 5) {
				onSingleTouch(this);
				// Returning early skips ViewPager's own handling of this up event.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener l) {
		onSingleTouchListener = l;
	}

	public static interface OnSingleTouchListener {
		void onSingleTouch(View v);
	}
}
