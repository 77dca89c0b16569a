/*
 * Renders the header of a post detail screen: title, author avatar and nickname, date, HTML body
 * in a WebView, and the names of users who liked the post. The constructors inflate the layout and
 * look up the child views, then setView clears them and fills them from a Quan and an optional
 * QuanIntro. setView also keeps the author id in uid and attaches the post to the "more" view as
 * its tag. All clicks go through one onClick: the avatar opens the author's detail screen, "more"
 * opens a bottom menu whose delete item carries the post, and delete calls the post API and then
 * closes the hosting Activity.
 */
package com.taldedex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bottomview.popup.menu.BottomView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.api.PostApi;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.quan.QuanIntro;
import com.taldedex.domain.user.Quan;
import com.taldedex.domain.user.User;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

/**
 * 设置圈子帖子详情header view
 * 
 * */
public class QuanDetailsHeaderView extends RelativeLayout implements View.OnClickListener {
	TextView quan_date;
	WebView quan_content;
	RoundedImageView quan_head;
	TextView quan_username;
	TextView quan_detail_zan;
	TextView quan_title;
	View gap;
	LinearLayout more;// 更多项，用于删帖
	BottomView bottomView;//用于删帖的底部弹出菜单
	/**
	 * Set only by setView, so it stays 0 until a post is bound.
	 */
	int uid;//当前帖子所属用户id

	public QuanDetailsHeaderView(Context context) {
		this(context, null);
	}

	public QuanDetailsHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuanDetailsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Resets the per-post text, avatar and like divider so a header that is filled again does not
	 * show the previous post's values; the title and WebView are not touched here.
	 */
	private void clearAllViews() {
		quan_date.setText("");
		quan_username.setText("");
		quan_head.setImageResource(R.drawable.tl_friend_default_icon);
		quan_detail_zan.setText("");
		gap.setVisibility(View.GONE);
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root makes the layout's views children of this view, which
		// the findViewById calls below depend on.
		inflater.inflate(R.layout.quan_read_header1, this);
		quan_title = (TextView) findViewById(R.id.quan_title);
		quan_head = (RoundedImageView) findViewById(R.id.quan_head);
		quan_head.setOnClickListener(this);
		quan_username = (TextView) findViewById(R.id.quan_username);// 用户名
		quan_date = (TextView) findViewById(R.id.quan_date);// 日期
		quan_content = (WebView) findViewById(R.id.quan_content);// webview
		quan_detail_zan = (TextView) findViewById(R.id.quan_detail_zan);// 赞列表
		gap = findViewById(R.id.gap);
		more = (LinearLayout) findViewById(R.id.more);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quan_head:
			Intent intent = new Intent();
			// The id goes in as a String extra, e.g. 42 becomes "42".
			intent.putExtra("uid", uid+"");
			intent.setClass(getContext(), UserDetailActivity.class);
			((Activity)getContext()).startActivity(intent);
			break;
		case R.id.more:
			// A new menu is built on each tap and kept in the field so the delete and cancel
			// branches can dismiss it.
			bottomView = new BottomView(getContext(), R.style.BottomViewTheme, R.layout.quan_details_delete);
			bottomView.setAnimation(R.style.BottomViewAnimation);
			bottomView.showBottomView(true);
			View view = bottomView.getView();
			TextView delete = (TextView) view.findViewById(R.id.delete);
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			delete.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			// Moves the Quan tag from "more" onto the delete item, which is how the delete branch
			// learns which post to remove.
			delete.setTag(v.getTag());
			delete.setOnClickListener(this);
			cancel.setOnClickListener(this);
			break;
		case R.id.delete:
			Quan quan = (Quan) v.getTag();
			bottomView.dismissBottomView();
			// Both callbacks finish the Activity, so the screen closes whether or not the delete
			// succeeds; on failure the message from the response body is shown first.
			PostApi.deletePost(getContext(), quan.id, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					new YiqiToast(getContext()).showToast("删帖成功");
					((Activity) getContext()).finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					JsonUtils.showResponseMessage(getContext(), responseBody);
					((Activity) getContext()).finish();
				}
			});
			break;
		case R.id.cancel:
			bottomView.dismissBottomView();
			break;
		default:
			break;
		}
	}

	/**
	 * With a null item the views are only cleared; with a null quanintro the body is simply not
	 * loaded.
	 */
	public void setView(Context context, Quan item, QuanIntro quanintro) {
		clearAllViews();
		if (item != null) {
			uid = item.userId;
			if(quanintro!=null)
				quan_content.loadDataWithBaseURL(null, quanintro.content, "text/html", "utf-8", null);

			// The millisecond timestamp is turned into a string and formatted as month, day, hour
			// and minute.
			quan_date.setText(CommonUtils.formatMillis("MM月dd日 HH:mm" , item.createdTime+""));

			if (!TextUtils.isEmpty(item.title)) {
				quan_title.setText(item.title);
			} else {
				quan_title.setVisibility(View.GONE);
			}
			if (item.user != null) {
				if (!TextUtils.isEmpty(item.user.portrait)) {
					// The portrait field holds JSON; only the icon URL from the parsed Portrait is
					// used.
					Portrait p = JSON.parseObject(item.user.portrait, Portrait.class);
					YiqiApp.getAppInstance().imageLoader.displayImage(p.icon, quan_head);
				}
				quan_username.setText(item.user.nickName);
			}
			// 赞列表处理
			if (item.zanUserInfo != null) {
				// Each nickname gets a trailing space, so likers "A" and "B" give "A B 赞过"; an
				// empty list leaves the string empty and keeps the divider hidden.
				String nameList = "";
				for (User user : item.zanUserInfo) {
					nameList += user.nickName + " ";
				}
				if (!TextUtils.isEmpty(nameList)) {
					gap.setVisibility(View.VISIBLE);
					quan_detail_zan.setText(nameList + "赞过");
				} else {
					gap.setVisibility(View.GONE);
				}
			}

			// The tag and listener are set only here, so tapping "more" before a post is bound
			// does nothing.
			more.setTag(item);
			more.setOnClickListener(this);
		}
	}

}
