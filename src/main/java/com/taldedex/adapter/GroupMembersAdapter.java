/*
 * Renders group members. Each row shows a nickname, counts of events, groups and appraisals, a
 * gender icon and a portrait. Rows are inflated once and then reuse the holder stored in their
 * tag.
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
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class GroupMembersAdapter extends SAFAdapter<Member> {
	private Context mContext;
	/**
	 * Holder of the row bound most recently, replaced on each getView call.
	 */
	private GroupMembersAdapterViewHolder holder;
	private final LayoutInflater mInflater;

	public GroupMembersAdapter(Context context, List<Member> mList, Boolean isAdmin) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mContext = context;
	}
	
	public GroupMembersAdapter(Context context, List<Member> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.activity_group_members_listitem, null);
			holder = new GroupMembersAdapterViewHolder(this, view);
			view.setTag(holder);
		} else {
			holder = (GroupMembersAdapterViewHolder) view.getTag();
		}

		Member member = mList.get(position);
		
		// 用户昵称
		holder.nickName.setText(member.nickName);
        // Counts are joined into fixed labels; for example, eventNum 3 gives "参与活动：3个".
        holder.activity.setText("参与活动：" + member.eventNum + "个");
        holder.group.setText("加入群组：" + member.groupNum + "个");
        holder.userPrices.setText("获得评价：" + member.appraiseNum + "个");
        
        // 用户性别
        if(StringUtils.isNotBlank(member.gender)){
        	
        	// Only the exact value "男" shows the boy icon. Any other non-blank value shows the
        	// girl icon, and a blank gender leaves the icon as it was.
        	if("男".equals(member.gender)){
        		holder.gender.setImageResource(R.drawable.boy);
        	}else{
        		holder.gender.setImageResource(R.drawable.girl);
        	}
        }
        
        // 用户头像
		if(StringUtils.isNotBlank(member.portrait)){
			// portrait is JSON text; the parsed icon is loaded with the default head as both
			// placeholder and error image.
			Portrait portrait = JSON.parseObject(member.portrait, Portrait.class);
			PicassoUtils.loadImage(mContext, portrait.icon).placeholder(R.drawable.default_head)
			.error(R.drawable.default_head).into(holder.head);
			
		}else{
			// Without a portrait, the drawable named "logo" is looked up by name in the app's
			// package at run time.
			holder.head.setImageResource(mContext.getResources().
			getIdentifier("logo", "drawable",  mContext.getPackageName()));
		}
		return view;
	}
	
}
