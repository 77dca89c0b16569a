/*
 * Renders messages of one kind as rows. A fixed type number chooses the background of the row
 * icon. Each MessageBean supplies the event title, the object's title and logo, the creation time,
 * and a sender whose name and portrait are parsed from JSON text.
 */
package com.taldedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.message.MessageBean;
import com.taldedex.domain.user.User;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.PicassoUtils;
import com.taldedex.utils.ViewUtils;
import com.taldedex.view.RoundedImageView;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	/**
	 * Chosen once per adapter: 0, 1 and 2 pick the notice, enroll and verify backgrounds, and any
	 * other value leaves the background as it was.
	 */
	private int type;
	private List<MessageBean> list;
	private Activity activity;

	public MessageListAdapter(Activity activity, List<MessageBean> list,
			int type) {
		super();
		this.activity = activity;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not stable message ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageBean message = list.get(position);
		View v = convertView;

		if (v == null) { // 一个条目视图
			// Views are looked up again through ViewUtils on every call, because no holder is
			// stored in the tag.
			v = activity.getLayoutInflater().inflate(R.layout.message_listview_layout, null);
		}
		TextView userView = ViewUtils.findView(v, R.id.message_user);
		RoundedImageView iconView = ViewUtils.findView(v,
				R.id.message_usericon);
		TextView createTime = ViewUtils.findView(v, R.id.message_CreateTime);
		TextView title = ViewUtils.findView(v, R.id.message_title);
		TextView body = ViewUtils.findView(v, R.id.message_body);
		ImageView icon = ViewUtils.findView(v, R.id.message_icon);
        // The logo below is loaded as the image of this same view, over the type background.
        switch (type) {
		case 0:
			icon.setBackgroundResource(R.drawable.notice);
			break;
		case 1:
			icon.setBackgroundResource(R.drawable.enroll);
			break;
		case 2:
			icon.setBackgroundResource(R.drawable.verify);		
			break;
		}
        // Each field is written only when present, so a recycled row keeps an older value wherever
        // this message lacks one.
        if (message.getEventTitle()!= null) {
			title.setText(message.getEventTitle());
		}
        if (message.getObject() != null) {
			if (message.getObject().getTitle() != null) {
				body.setText(message.getObject().getTitle());
			}
			
			if (message.getObject().getLogo()!=null) {
				
				// The logo is already a Portrait here, so its icon is used without JSON parsing.
				PicassoUtils.loadImage(activity, message.getObject().getLogo().icon)
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.into(icon);
			}
			
		}
        if (String.valueOf(message.getCreatedTime()) != null) {
        	// createdTime is turned into text and formatted as milliseconds with the
        	// month-day-time pattern.
        	createTime.setText(CommonUtils.formatMillis(
					"MM月dd日 HH:mm", String.valueOf(message.getCreatedTime())));
		}
        if (message.user != null) {
        	// The user field is JSON text, and so is its portrait; a null portrait makes p null
        	// here, and the row shows no icon.
        	User user=JSONObject.parseObject(message.user,User.class);
        	userView.setText(user.nickName);
        	Portrait p=JSONObject.parseObject(user.portrait,Portrait.class);
			PicassoUtils.loadImage(activity, p == null ? null : p.icon).into(iconView);
		}		

		return v;
	}

}
