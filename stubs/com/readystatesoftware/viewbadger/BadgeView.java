package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for com.readystatesoftware.viewbadger.BadgeView (android-viewbadger): a small red count
 * label over a target view. The target is moved into a FrameLayout that takes its place and layout
 * params in the parent, and the badge sits in that frame over it; a second badge on the same
 * target joins the same frame. Hidden until show().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_CENTER = 5;

	private final View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = dipToPx(5);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dipToPx(8));
		setBackground(background);
		setVisibility(View.GONE);
		attachToTarget();
	}

	private void attachToTarget() {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		BadgeFrame frame;
		if (group instanceof BadgeFrame) {
			frame = (BadgeFrame) group;
		} else {
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			group.removeView(target);
			frame = new BadgeFrame(getContext());
			group.addView(frame, index, params);
			frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, gravity()));
	}

	public void setBadgePosition(int badgePosition) {
		this.badgePosition = badgePosition;
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity();
			requestLayout();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Every position but POSITION_CENTER gives top right here; android-viewbadger also places
	 * badges top left, bottom left and bottom right.
	 */
	private int gravity() {
		return badgePosition == POSITION_CENTER ? Gravity.CENTER : Gravity.TOP | Gravity.RIGHT;
	}

	private int dipToPx(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	/**
	 * The frame that holds a target and its badges.
	 */
	static class BadgeFrame extends FrameLayout {
		BadgeFrame(Context context) {
			super(context);
		}
	}
}
