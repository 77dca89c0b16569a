/*
 * Renders a group's inquiries. Each row shows the asker's portrait and nickname and the question
 * with its creation time. It then shows either the admin's reply with its time or a no-reply
 * label. Rows reuse holders kept in the view's tag, and each branch sets the optional views'
 * visibility so recycled rows do not carry state over. A constructor flag decides whether a
 * trailing arrow shows.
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
import com.taldedex.domain.Inquiry;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

/**
 * The adapter prepares and renders the list
 */
public class GroupInquiriesAdapter extends SAFAdapter<Inquiry> {
	/**
	 * Shared by createdTime and updateTime, each passed through CommonUtils.formatSeconds.
	 */
	private static final String PATTERN = "yyyy年MM月dd日 HH:mm";
	private Context context;
	private GroupInquiriesAdapterViewHolder holder;
	private final LayoutInflater mInflater;

	/**
	 * False unless the three-argument constructor sets it; read on every getView call.
	 */
	private boolean showArrow = false;

	public GroupInquiriesAdapter(Context context, List<Inquiry> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
	}

	/**
	 * Same as the two-argument constructor, plus the arrow flag.
	 */
	public GroupInquiriesAdapter(Context context, List<Inquiry> mList,
			boolean showArrow) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
		this.showArrow = showArrow;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view != null) {
			holder = (GroupInquiriesAdapterViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.activity_group_inquiries_item,
					null);

			holder = new GroupInquiriesAdapterViewHolder(this, view);

			view.setTag(holder);
		}

		Inquiry inquiry = mList.get(position);
		// A null entry returns the row unchanged, so it keeps whatever it last showed.
		if (inquiry != null) {
			// A null user throws here.
			if (StringUtils.isNotBlank(inquiry.user.portrait)) {
				// portrait is JSON text; the icon of the parsed Portrait is the value handed to
				// PicassoUtils.
				Portrait portrait = JSON.parseObject(inquiry.user.portrait,
						Portrait.class);
				PicassoUtils.loadImage(context, portrait.icon)
						.placeholder(R.drawable.default_head)
						.error(R.drawable.default_head).into(holder.head);

			} else {
				// No portrait: the default head, and no earlier asker's picture still loading, so a
				// recycled row keeps none of it.
				PicassoUtils.loadImage(context, null)
						.placeholder(R.drawable.default_head).into(holder.head);
			}
			holder.nickName.setText(inquiry.user.nickName);
			// 创建日期
			holder.createdTime.setText(CommonUtils.formatSeconds(inquiry.createdTime,
					PATTERN));
			// 问题
			holder.question.setText(inquiry.question);
			// 回复内容
			if ("Y".equals(inquiry.isRevert)) {
				// Reached only when isRevert is exactly "Y"; null or any other value takes the
				// hiding branch below.
				holder.groupAdminSay.setText(R.string.group_admin_say);
				holder.replyTime.setVisibility(View.VISIBLE);
				// The reply time comes from updateTime, not createdTime.
				holder.replyTime.setText(CommonUtils.formatSeconds(inquiry.updateTime,
						PATTERN));
				holder.replyContent.setVisibility(View.VISIBLE);
				holder.replyContent.setText(inquiry.revert);
			} else {
				holder.groupAdminSay.setText(R.string.has_not_groupAdmin_say);
				holder.replyTime.setVisibility(View.GONE);
				holder.replyContent.setVisibility(View.GONE);
			}

			// Both branches set visibility so a recycled row always matches showArrow.
			if (showArrow) {
				holder.arrow.setVisibility(View.VISIBLE);
			} else {
				holder.arrow.setVisibility(View.GONE);
			}

		}

		return view;
	}

}
