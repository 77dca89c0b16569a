/*
 * Stand-in for the mlogcat class cn.salesuite.mlogcat.app.BaseActivity: an Activity whose
 * setContentView also runs the SAF Injector on the new content.
 */
package cn.salesuite.mlogcat.app;

import android.app.Activity;

import cn.salesuite.saf.inject.Injector;

public class BaseActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		Injector.injectInto(this);
	}
}
