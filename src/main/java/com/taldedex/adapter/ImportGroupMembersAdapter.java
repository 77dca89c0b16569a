/*
 * Renders members as selectable rows for import. Each row shows nickname, real name, gender icon
 * and portrait, plus a checkbox whose state lives in the member's isSelect field, so selections
 * survive row recycling. Rows reuse the holder stored in their tag.
 */
package com.taldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.R;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class ImportGroupMembersAdapter extends SAFAdapter<Member> {
	private Context mContext;
	private ImportGroupMembersAdapterViewHolder holder;
	private final LayoutInflater mInflater;

	public ImportGroupMembersAdapter(Context context, List<Member> mList, Boolean isAdmin) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mContext = context;
	}
	
	public ImportGroupMembersAdapter(Context context, List<Member> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.import_group_members_list_item, null);
			holder = new ImportGroupMembersAdapterViewHolder(this, view);
			view.setTag(holder);
		} else {
			holder = (ImportGroupMembersAdapterViewHolder) view.getTag();
		}

		// final so that the checkbox listener below can capture this member.
		final Member member = mList.get(position);
		
		// 用户昵称
		holder.nickName.setText(member.nickName);
		
		// The listener is replaced before setChecked. Otherwise a recycled row's old listener
		// would fire and write this member's state into the previous member's isSelect.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				member.isSelect = isChecked;
			}
			
		});
		
		// Restores the box from the member; the new listener then writes the same value back.
		holder.checkbox.setChecked(member.isSelect);
		
        // 用户性别
        if(StringUtils.isNotBlank(member.gender)){
        	
        	// Only "男" gives the boy icon. Other non-blank values give the girl icon, and a blank
        	// gender leaves the icon unchanged.
        	if("男".equals(member.gender)){
        		holder.gender.setImageResource(R.drawable.boy);
        	}else{
        		holder.gender.setImageResource(R.drawable.girl);
        	}
        }
        
        // A blank name leaves the text the row already had.
        if(StringUtils.isNotBlank(member.name)){
        	holder.realName.setText(member.name);
        }
        
        // 用户头像
		if(StringUtils.isNotBlank(member.portrait)){
			Portrait portrait = JSON.parseObject(member.portrait, Portrait.class);
			PicassoUtils.loadImage(mContext, portrait.icon).placeholder(R.drawable.default_head)
			.error(R.drawable.default_head).into(holder.head);
			
		}else{
			// Falls back to the drawable named "logo", looked up by name at run time.
			holder.head.setImageResource(mContext.getResources().
			getIdentifier("logo", "drawable",  mContext.getPackageName()));
		}
		return view;
	}
	
}
