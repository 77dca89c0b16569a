/*
 * Stand-in for the SAF framework class cn.salesuite.saf.app.SAFFragmentActivity: support-v4
 * FragmentActivity base with the application.
 */
package cn.salesuite.saf.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SAFFragmentActivity extends FragmentActivity {

	public static SAFApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SAFApp) getApplication();
	}
}
