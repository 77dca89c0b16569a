/*
 * Binds Event items to item_event rows, reusing one view holder per inflated row. Each row shows a
 * logo parsed from JSON, a status badge chosen by number, and the title, start time and cost type.
 * It also shows an address and a summary of capacity, applicants and approved applicants.
 */
package com.taldedex.adapter;

import com.taldedex.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.domain.Event;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class EventAdapter extends SAFAdapter<Event> {

	private final LayoutInflater mInflater;

	/**
	 * The holder of the row being bound; each getView call replaces it.
	 */
	private EventViewHolder holder;
	private Context context;
	public EventAdapter(Context context, List<Event> mList) {
		mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
	}

	/**
	 * Appends to the list passed to the constructor, so the caller's list grows too. An empty
	 * argument triggers no redraw.
	 */
	public void UpdateAdapter(List<Event> mlist) {
		if (mlist.size() > 0) {
			this.mList.addAll(mlist);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_event, null);
			holder = new EventViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		if (mList != null && mList.size() > 0) {
			Event event = mList.get(position);
			if (StringUtils.isNotBlank(event.logo)) {
				// logo holds JSON; its icon URL is loaded with user_no_img as placeholder and
				// error image.
				Portrait portrait = JSON.parseObject(event.logo, Portrait.class);
				PicassoUtils.loadImage(context, portrait.icon).placeholder(R.drawable.user_no_img).error(R.drawable.user_no_img).into(holder.logo);
			} else {
				holder.logo.setImageResource(R.drawable.user_no_img);
			}
			// Statuses 1 to 5 each pick a badge; any other value sets no background, so the view
			// keeps its current one.
			switch (event.status) {
			case 1:
				holder.eventStatus.setBackgroundResource(R.drawable.h_event);
				break;
			case 2:
				holder.eventStatus.setBackgroundResource(R.drawable.h_event2);
				break;
			case 3:
				holder.eventStatus.setBackgroundResource(R.drawable.h_event3);
				break;
			case 4:
				holder.eventStatus.setBackgroundResource(R.drawable.h_event4);
				break;
			case 5:
				holder.eventStatus.setBackgroundResource(R.drawable.h_event5);
				break;
			}
			holder.name.setText(event.title);
			holder.startTime.setText(event.getStartTime(event.startTime));
			holder.costType.setText(event.getCostType(event.costType));
			// Area names, one space, then the end address; a blank part is left out, but the space
			// always stays.
			StringBuilder addressBuilder = new StringBuilder();
			if (StringUtils.isNotBlank(event.toAreaNames)) {
				addressBuilder.append(event.toAreaNames);
			}
			addressBuilder.append(" ");
			if (StringUtils.isNotBlank(event.endAddress)) {
				addressBuilder.append(event.endAddress);
			}
			holder.address.setText(addressBuilder.toString());

			// Example: peopleType 2, maxPeopleNumber 10, applyUserNum "3" and a blank
			// applyVerifyUserNum give "10人   (3人申请 | 0人通过)". peopleType 1 starts with "不限  "
			// instead.
			StringBuilder peopleBuilder = new StringBuilder();
			if (event.peopleType == 1) {
				peopleBuilder.append("不限  ");
			} else {
				peopleBuilder.append(event.maxPeopleNumber + "人   ");
			}

			if (StringUtils.isNotBlank(event.applyUserNum)) {
				peopleBuilder.append("(" + event.applyUserNum);
			} else {
				peopleBuilder.append("(0");
			}

			peopleBuilder.append("人申请 | ");

			if (StringUtils.isNotBlank(event.applyVerifyUserNum)) {
				peopleBuilder.append(event.applyVerifyUserNum);
			} else {
				peopleBuilder.append(0);
			}

			peopleBuilder.append("人通过)");

			holder.people.setText(peopleBuilder.toString());
			
		}
		

		return convertView;
	}

}
