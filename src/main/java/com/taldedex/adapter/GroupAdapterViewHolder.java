/*
 * Holds a group row's logo, name, address, people and activity views, filled by
 * Injector.injectInto from the row view; GroupAdapter creates one per inflated row and keeps it in
 * the row's tag.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;

class GroupAdapterViewHolder {
	final GroupAdapter adapter;

	@InjectView
	public ImageView logo;

	@InjectView
	public TextView name;

	@InjectView
	public TextView address;

	@InjectView
	public TextView people;

	@InjectView(id = R.id.group_item_activities)
	public TextView activity;

	public GroupAdapterViewHolder(GroupAdapter adapter, View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}

}
