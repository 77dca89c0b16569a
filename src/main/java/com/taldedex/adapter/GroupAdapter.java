/*
 * Renders groups as list rows. getView either reuses the holder kept in a recycled row's tag or
 * inflates a new row and tags it. It then fills the row from the Group at that position: logo
 * (JSON text parsed into a Portrait whose icon is loaded), name, address, applicant counts and
 * next event. UpdateAdapter appends a further batch of groups.
 */
package com.taldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.R;
import com.taldedex.domain.Group;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class GroupAdapter extends SAFAdapter<Group> {
	
	private Context context;
	/**
	 * Holds only the holder of the row bound most recently; each getView call overwrites it.
	 */
	private GroupAdapterViewHolder holder;
	private final LayoutInflater mInflater;

	public GroupAdapter(Context context, List<Group> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
	}

	/**
	 * Appends to the current list rather than replacing it. An empty list adds nothing and skips
	 * the refresh, and the list must not be null.
	 */
	public void UpdateAdapter(List<Group> list) {
		if (list.size() > 0) {
			mList.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.activity_group_listitem, null);
			holder = new GroupAdapterViewHolder(this, view);
			view.setTag(holder);
		} else {
			holder = (GroupAdapterViewHolder) view.getTag();
		}
		if (mList != null && mList.size() > 0) {
			Group group = mList.get(position);
			
			if(StringUtils.isNotBlank(group.logo)){
				Portrait portrait = JSON.parseObject(group.logo, Portrait.class);
				PicassoUtils.loadImage(context, portrait.icon).placeholder(R.drawable.default_head)
				.error(R.drawable.default_head).into(holder.logo);
				
			}else{
				holder.logo.setImageResource(R.drawable.default_head);
			}

			holder.name.setText(group.name);
			holder.address.setText(group.address);
			// For example, applyUserNum 12 and applyVerifyUserNum 5 give "12人申请 | 5人通过".
			holder.people.setText(String.valueOf(group.applyUserNum) + "人申请 | "
					+ group.applyVerifyUserNum + "人通过");
			
			String activityText=group.nextEvent;
	    	if(StringUtils.isBlank(activityText)){
	    		activityText="暂无";
	    	}
			holder.activity.setText(activityText);
		}

		return view;
	}
}
