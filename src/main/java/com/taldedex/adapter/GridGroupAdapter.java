/*
 * Binds Group items to item_grid_group cells. The group logo goes into lastEvent, and the latest
 * event's logo goes into logo with a mask over it. A badge shows the count of new feeds.
 */
package com.taldedex.adapter;

import com.taldedex.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.domain.Group;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class GridGroupAdapter extends SAFAdapter<Group> {

	private final LayoutInflater mInflater;

	private GridGroupViewHolder holder;
	private Context context;
	public GridGroupAdapter(Context context, List<Group> mList) {
		mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid_group, null);
			holder = new GridGroupViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridGroupViewHolder) convertView.getTag();
		}

		if (mList != null && mList.size() > 0) {
			Group group = mList.get(position);
			// The group's own logo is shown in lastEvent, not in logo.
			if (StringUtils.isNotBlank(group.logo)) {
				Portrait portrait = JSON.parseObject(group.logo, Portrait.class);
				PicassoUtils.loadImage(context, portrait.icon).placeholder(R.drawable.user_no_img).error(R.drawable.user_no_img).into(holder.lastEvent);
			} else {
				holder.lastEvent.setImageResource(R.drawable.user_no_img);
			}
			// Sets a plain blue first so a recycled cell does not keep the last group's event
			// image when this group has none.
			holder.logo.setImageResource(R.color.blue);
			// When eventData is null, the mask keeps whatever visibility the recycled cell had.
			if (group.eventData!=null) {
				if (!TextUtils.isEmpty(group.eventData.logo)) {
					Portrait portrait = JSON.parseObject(group.eventData.logo, Portrait.class);
					PicassoUtils.loadImage(context, portrait.icon).placeholder(R.drawable.user_no_img).error(R.drawable.user_no_img).into(holder.logo);
					holder.mask.setVisibility(View.VISIBLE);
				} else {
					holder.mask.setVisibility(View.INVISIBLE);
				}
			}
			holder.groupname.setText(group.name);
			// A zero count hides the badge with INVISIBLE, which keeps its space in the layout.
			if (group.newFeedsNum != 0) {
				holder.newfeedsNum.setVisibility(View.VISIBLE);
				holder.newfeedsNum.setText(group.newFeedsNum + "");
			} else {
				holder.newfeedsNum.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

}
