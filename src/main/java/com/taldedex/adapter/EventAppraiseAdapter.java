/*
 * Binds EventAppraise items to item_event_appraise rows. Each row shows an avatar (the anonymous
 * icon, the user's portrait or the default head), stars filled up to point, the creation time, a
 * score label and the comment.
 */
package com.taldedex.adapter;

import com.taldedex.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.imagecache.ImageLoader;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.app.YiqiApp;
import com.taldedex.domain.EventAppraise;
import com.taldedex.domain.Portrait;
import com.taldedex.utils.PicassoUtils;

import java.util.List;

public class EventAppraiseAdapter extends SAFAdapter<EventAppraise> {

	private final LayoutInflater mInflater;
	private EventAppraiseAdapterViewHolder holder;
	private ImageLoader imageLoader;
	private Context context;

	public EventAppraiseAdapter(Context context, List<EventAppraise> mList) {
		mInflater = LayoutInflater.from(context);
		// The image loader shared through the app instance, used both for avatars and for the
		// rating stars.
		imageLoader = YiqiApp.getInstance().imageLoader;
		this.mList = mList;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_event_appraise, null);
			holder = new EventAppraiseAdapterViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (EventAppraiseAdapterViewHolder) convertView.getTag();
		}
		EventAppraise appraise = mList.get(position);
		// Only the exact value "Y" hides the user and shows the anonymous icon.
		if (appraise.isAnonymity.equals("Y")) {
			imageLoader.displayImage(null, holder.logo, R.drawable.anonyity);

		} else if (StringUtils.isNotBlank(appraise.user.portrait)) {
			// The portrait JSON gives an icon URL, which is sent both to the shared loader and to
			// Picasso for the same view.
			Portrait portrait = JSON.parseObject(appraise.user.portrait, Portrait.class);
			imageLoader.displayImage(portrait.icon, holder.logo);
			
			PicassoUtils.loadImage(context, portrait.icon).into(holder.logo);
		
		} else {
			// no portrait: the default head, not the image the recycled row showed
			imageLoader.displayImage(null, holder.logo, R.drawable.default_head);
		}

		holder.rating.getChildAt(appraise.point);
		// Fills the first point stars and empties the rest, which a recycled row may have filled;
		// the rating layout needs at least point children.
		for (int i = 0; i < appraise.point; i++) {
			imageLoader.displayImage(null, (ImageView) holder.rating.getChildAt(i), R.drawable.rating_yes);
		}
		for (int i = appraise.point; i < holder.rating.getChildCount(); i++) {
			imageLoader.displayImage(null, (ImageView) holder.rating.getChildAt(i), android.R.drawable.star_off);
		}
		holder.appraiseTime.setText(appraise.getCreateTime(appraise.createdTime));
		// Example: point 4 shows "4分".
		holder.appraisePoit.setText(appraise.point+"分");
		holder.content.setText(appraise.comment);
		return convertView;
	}

}
