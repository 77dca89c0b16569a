/*
 * Holds a member row's portrait, nickname, three count labels, gender icon and admin label, bound
 * by Injector.injectInto from the row view; GroupMembersAdapter keeps one in each row's tag.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class GroupMembersAdapterViewHolder {
	final GroupMembersAdapter adapter;

	@InjectView
	public ImageView head;

	@InjectView
	public TextView nickName;

	@InjectView
	public TextView activity;

	@InjectView
	public TextView group;

	@InjectView
	public TextView userPrices;

	@InjectView
	public ImageView gender;

	@InjectView
	public TextView admin;

	public GroupMembersAdapterViewHolder(GroupMembersAdapter adapter, View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}

}
