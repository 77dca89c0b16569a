/*
 * Holds a tag row's checkbox, bound to R.id.group_type_item, and the id text view, both filled by
 * Injector.injectInto; GroupTypeAdapter keeps one in each row's tag.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;

class GroupTypeAdapterViewHolder {
	final GroupTypeAdapter adapter;

	@InjectView(id = R.id.group_type_item)
	public CheckBox check;

	@InjectView
	public TextView typeId;

	public GroupTypeAdapterViewHolder(GroupTypeAdapter adapter, View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}

}
