/*
 * Holds an import row's portrait, nickname, gender icon, selection checkbox and real-name view,
 * bound by Injector.injectInto from the row view; ImportGroupMembersAdapter keeps one in each
 * row's tag.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class ImportGroupMembersAdapterViewHolder {
	final ImportGroupMembersAdapter adapter;

	@InjectView
	public ImageView head;

	@InjectView
	public TextView nickName;

	@InjectView
	public ImageView gender;
	
	@InjectView
	public CheckBox checkbox;
	
	@InjectView
	public TextView realName;

	public ImportGroupMembersAdapterViewHolder(ImportGroupMembersAdapter adapter, View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}

}
