/*
 * Binds Member items to item_grid_member cells, each showing only the member's portrait, parsed
 * from JSON.
 */
package com.taldedex.adapter;

import com.taldedex.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.salesuite.saf.app.SAFAdapter;

import com.alibaba.fastjson.JSON;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class GridGroupMembersAdapter extends SAFAdapter<Member> {

	private final LayoutInflater mInflater;

	private GridGroupMembersViewHolder holder;
	private Context context;
	public GridGroupMembersAdapter(Context context, List<Member> mList) {
		mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid_member, null);
			holder = new GridGroupMembersViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridGroupMembersViewHolder) convertView.getTag();
		}

		if (mList != null && mList.size() > 0) {
			Member member = mList.get(position);
			// The blue reset clears a recycled cell's image; a member with no portrait keeps the
			// blue.
			holder.logo.setImageResource(R.color.blue);
			if (member.portrait != null && !TextUtils.isEmpty(member.portrait)) {
				Portrait portrait = JSON.parseObject(member.portrait, Portrait.class);
				PicassoUtils.loadImage(context, portrait.icon).placeholder(R.drawable.user_no_img).error(R.drawable.user_no_img).into(holder.logo);
			}
		}

		return convertView;
	}

}
