/*
 * Holds the views of one event row, filled by Injector.injectInto from the row view it is given,
 * along with the adapter that created it.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class EventViewHolder {
	@InjectView
	public ImageView logo;
	@InjectView
	public TextView name;
	@InjectView
	public TextView startTime;
	@InjectView
	public TextView costType;
	@InjectView
	public TextView address;
	@InjectView
	public TextView people;
	@InjectView
	public TextView eventStatus;
	final EventAdapter adapter;
	
	
	public EventViewHolder(EventAdapter adapter, View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}
}
