/*
 * Caches findViewById results per id in a SparseArray kept as the root view's tag, so later
 * lookups skip the search; the tag must hold nothing else.
 */
package com.taldedex.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View view, int id) {
		SparseArray<View> viewMap = (SparseArray<View>) view.getTag();
		if (viewMap == null) {
			viewMap = new SparseArray<View>();
			view.setTag(viewMap);
		}
		View target = viewMap.get(id);
		if (target == null) {
			target = view.findViewById(id);
			viewMap.put(id, target);

		}
		return (T) target;
	}
}
