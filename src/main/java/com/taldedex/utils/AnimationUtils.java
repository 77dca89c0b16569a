/*
 * Plays a looping effect on an ImageView: it drifts 14dp diagonally, fades to half opacity and
 * grows to 1.4 times its size while spinning about one corner. setAni gives every property
 * animator 1300 ms and 100 reversing repeats, so they move out and back together.
 */
package com.taldedex.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.salesuite.saf.utils.SAFUtils;

public class AnimationUtils {

	public static void run(Context mContext, ImageView pop, int pos) {

		float w = SAFUtils.dip2px(mContext, 14);
		float x1 = 0;
		float y1 = 0;
		float pivotX = 1;
		float pivotY = 1;
		// pos 1 drifts right and down about the bottom-right corner, 2 right and up about the
		// top-right, 3 left and down about the bottom-left, 4 left and up about the top-left; any
		// other value acts like 1.
		switch (pos) {
		case 1:
			x1 = w;
			y1 = w;
			pivotX = 1;
			pivotY = 1;
			break;
		case 2:
			x1 = w;
			y1 = w * -1;
			pivotX = 1;
			pivotY = 0;
			break;
		case 3:
			x1 = w * -1;
			y1 = w;
			pivotX = 0;
			pivotY = 1;
			break;
		case 4:
			x1 = w * -1;
			y1 = w * -1;
			pivotX = 0;
			pivotY = 0;
			break;
		default:
			x1 = w;
			y1 = w;
			pivotX = 1;
			pivotY = 1;
			break;
		}

		ObjectAnimator translateX = ObjectAnimator.ofFloat(pop, "translationX", 0, x1);
		ObjectAnimator translateY = ObjectAnimator.ofFloat(pop, "translationY", 0, y1);
		ObjectAnimator fade = ObjectAnimator.ofFloat(pop, "alpha", 1, 0.5f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(pop, "scaleX", 1.4f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(pop, "scaleY", 1.4f);

		// Unlike the property animators, this view rotation restarts each turn instead of
		// reversing.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, android.view.animation.RotateAnimation.RELATIVE_TO_SELF, pivotX,
				android.view.animation.RotateAnimation.RELATIVE_TO_SELF, pivotY);
		rotateAnimation.setRepeatMode(android.view.animation.Animation.RESTART);
		rotateAnimation.setRepeatCount(100);
		rotateAnimation.setInterpolator(new DecelerateInterpolator());
		rotateAnimation.setDuration(1300);

		setAni(scaleX);
		setAni(scaleY);
		setAni(fade);
		setAni(translateX);
		setAni(translateY);

		scaleX.start();
		scaleY.start();
		fade.start();
		translateX.start();
		translateY.start();
		pop.startAnimation(rotateAnimation);
	}

	public static void setAni(ObjectAnimator objectAnimator) {
		objectAnimator.setDuration(1300);
		objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		objectAnimator.setRepeatCount(100);
	}
}
