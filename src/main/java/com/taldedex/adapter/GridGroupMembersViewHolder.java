/*
 * Holds the portrait view of one member cell, injected from the cell view, along with its adapter.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class GridGroupMembersViewHolder{
	@InjectView
	public ImageView logo;
	final GridGroupMembersAdapter adapter;

	public GridGroupMembersViewHolder(GridGroupMembersAdapter adapter, View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}
}
