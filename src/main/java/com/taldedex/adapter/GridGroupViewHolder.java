/*
 * Holds the two images, the mask, the name and the new-feeds badge of one group cell, injected
 * from the cell view, along with its adapter.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class GridGroupViewHolder{
	@InjectView
	public ImageView logo;
	@InjectView
	public ImageView lastEvent;
	@InjectView
	public ImageView mask;
	@InjectView
	public TextView groupname;
	@InjectView
	public TextView newfeedsNum;
	final GridGroupAdapter adapter;

	public GridGroupViewHolder(GridGroupAdapter adapter, View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}
}
