/*
 * Holds the eight views of an inquiry row, from the arrow and portrait to the reply text, bound by
 * Injector.injectInto from the inflated row; GroupInquiriesAdapter keeps one in each row's tag and
 * rebinds it per position.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class GroupInquiriesAdapterViewHolder {
	final GroupInquiriesAdapter adapter;

	@InjectView
	public ImageView arrow;

	@InjectView
	public ImageView head;

	@InjectView
	public TextView nickName;

	@InjectView
	public TextView createdTime;

	@InjectView
	public TextView question;

	@InjectView
	public TextView groupAdminSay;

	@InjectView
	public TextView replyTime;

	@InjectView
	public TextView replyContent;

	public GroupInquiriesAdapterViewHolder(GroupInquiriesAdapter adapter,
			View view) {
		this.adapter = adapter;
		Injector.injectInto(this, view);
	}

}
