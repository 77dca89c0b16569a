/*
 * Turns the back key into a press-twice-to-exit gesture. The first press shows a toast, sets
 * backPressed and posts ExitResetTask on a main-looper handler to clear it after 2000 ms; a second
 * press inside that window removes the pending reset, cancels the toast and finishes the activity.
 * Other keys return false and stay unconsumed.
 */
package com.taldedex.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.taldedex.R;

public class ExitHelper {
	private final Activity activity;

	private Handler handler;
	boolean backPressed;
	Toast toast;

	public ExitHelper(Activity activity) {
		super();
		this.activity = activity;
		handler = new Handler(Looper.getMainLooper());
	}

	private Runnable resetTask = new ExitResetTask(this);

	public boolean handleBackKey(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;
			if (backPressed) {
				handler.removeCallbacks(resetTask);
				if (toast != null) {
					toast.cancel();
				}
				activity.finish();
			} else {
				backPressed = true;
				if (toast == null) {
					toast = Toast.makeText(activity, R.string.press_back_again_to_exit, 2000);
				}
				toast.show();
				handler.postDelayed(resetTask, 2000);
			}
		}
		return consumed;
	}

}
