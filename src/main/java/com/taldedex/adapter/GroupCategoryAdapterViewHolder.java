/*
 * Holds the name view of a category row, bound by Injector.injectInto; GroupCategoryAdapter keeps
 * one in each row's tag.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class GroupCategoryAdapterViewHolder {
	final GroupCategoryAdapter adapter;

	@InjectView
	public TextView name;

	public GroupCategoryAdapterViewHolder(GroupCategoryAdapter adapter,
			View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}

}
