package com.bottomview.popup.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for com.bottomview.popup.menu.BottomView (the BottomView popup menu library): a
 * themed Dialog pinned to the bottom of the screen, full width, showing one layout.
 */
public class BottomView {

	private final Context context;
	private final int theme;
	private final int layoutRes;
	private int animationStyle;
	private Dialog dialog;
	private View view;

	public BottomView(Context context, int theme, int layoutRes) {
		this.context = context;
		this.theme = theme;
		this.layoutRes = layoutRes;
	}

	/**
	 * Window animation style used when the dialog shows and hides; call before showBottomView.
	 */
	public void setAnimation(int animationStyle) {
		this.animationStyle = animationStyle;
	}

	/**
	 * Builds the dialog with the theme, inflates the layout into it and shows it at the bottom.
	 */
	public void showBottomView(boolean canceledOnTouchOutside) {
		dialog = new Dialog(context, theme);
		view = LayoutInflater.from(dialog.getContext()).inflate(layoutRes, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		if (animationStyle != 0) {
			window.setWindowAnimations(animationStyle);
		}
		dialog.show();
	}

	/**
	 * The inflated layout; null until showBottomView has run.
	 */
	public View getView() {
		return view;
	}

	public void dismissBottomView() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
