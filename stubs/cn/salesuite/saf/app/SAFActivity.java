/*
 * Stand-in for the SAF framework class cn.salesuite.saf.app.SAFActivity: Activity base with the
 * application, a log tag, a main-thread Handler and short toasts.
 */
package cn.salesuite.saf.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SAFActivity extends Activity {

	public static SAFApp app;
	protected String TAG = getClass().getSimpleName();
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SAFApp) getApplication();
	}

	protected void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
