/*
 * Stand-in for the SAF framework class cn.salesuite.saf.app.SAFFragment: support-v4 Fragment base
 * that keeps its host activity in mContext.
 */
package cn.salesuite.saf.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class SAFFragment extends Fragment {

	public Activity mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
}
