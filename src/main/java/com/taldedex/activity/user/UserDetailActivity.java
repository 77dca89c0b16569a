/*
 * Shows another user's public profile, identified by the "uid" extra. onCreate sets the header
 * text, then requests a summary of that user. When the reply parses to a member, it is kept in a
 * field and drawn into the views. Optional rows such as company or email are made visible only
 * when their value is non-blank. Clicking the events row opens a router path, clicking the groups
 * row opens UserGroupActivity, and the back label finishes the screen.
 */
package com.taldedex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

public class UserDetailActivity extends BaseActivity {

	@InjectView
	TextView left;
	@InjectView
	TextView title;
	@InjectView
	ImageView head;
	@InjectView
	ImageView gender;
	@InjectView
	TextView nickName;
	@InjectView
	TextView feelingStatus;
	@InjectView
	TextView company;
	@InjectView
	TextView school;
	@InjectView
	TextView qq;
	@InjectView
	TextView email;
	@InjectView
	TextView birthday;
	@InjectView
	TextView name;
	@InjectView
	TextView signature;
	@InjectView
	TextView createTime;
	@InjectView
	TextView eventNum;
	@InjectView
	TextView groupNum;

	@InjectExtra(key = "uid")
	String userId;

	@InjectView
	RelativeLayout feelingStatusWrap;
	@InjectView
	RelativeLayout nameWrap;
	@InjectView
	RelativeLayout birthdayWrap;
	@InjectView
	RelativeLayout emailWrap;
	@InjectView
	RelativeLayout qqWrap;
	@InjectView
	RelativeLayout schoolWrap;
	@InjectView
	RelativeLayout companyWrap;
	@InjectView
	RelativeLayout enterEventsWrap;
	@InjectView
	RelativeLayout enterGroupsWrap;

	Member member;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_activity);

		initView();
		initData();
	}

	/**
	 * The user's id is the extra this page was opened with, so a click works before the member
	 * has loaded.
	 */
	@OnClick(id = R.id.enter_events_layout)
	void clickEvent() {
		// Concatenating a null gid writes the text "null" into the path. For example, uid 42 gives
		// "type/1/gid/null/uid/42". The type, gid and uid keys match the extras UserEventActivity
		// injects, where type 1 selects the user branch, which reads uid and not gid.
		String gid = null;
		String uid = userId;
		Router.getInstance().open("type/1/gid/" + gid + "/uid/" + uid);
	}

	@OnClick(id = R.id.enter_groups_layout)
	void clickGroup() {
		Intent intent = new Intent();
		intent.setClass(UserDetailActivity.this, UserGroupActivity.class);
		// The group screen receives an int under "userid", not the string extra. A uid that is not
		// numeric makes parseInt throw a NumberFormatException here.
		intent.putExtra("userid", Integer.parseInt(userId));
		startActivity(intent);
	}

	@OnClick(id = R.id.left_layout)
	void clickLeft() {
		finish();
	}

	void initData() {

		// The summary URL is filled in with the uid extra, and no parameters are sent. A reply
		// that parses to null leaves the screen as the layout drew it, with no member stored.
		ApiClient.sendGet(String.format(ApiUrls.userSummaryUrl, userId), null,
				new BaseResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						member = JsonUtils.parseObjectFromBytes(Member.class,
								responseBody);
						if (null != member) {
							setMemberInfo(member);
						}
					}
				});

	}

	void initView() {
		left.setText(R.string.public_back);
		title.setText("详细资料");
	}

	void setMemberInfo(Member member) {

		// member.portrait holds a JSON string that is parsed separately; none stored parses to null
		// and leaves the layout's head.
		Portrait portrait = JSON.parseObject(member.portrait, Portrait.class);
		if (portrait != null) {
			app.imageLoader.displayImage(portrait.icon, head);
		}
		// Only the exact literal "男" shows the male icon. Any other non-blank value shows the
		// female icon, and a blank value keeps the layout's image.
		if (StringUtils.isNotBlank(member.gender)) {
			if ("男".equals(member.gender))
				gender.setImageResource(R.drawable.ic_male);
			else
				gender.setImageResource(R.drawable.ic_female);
		}

		// These wrap rows are only ever made visible, never hidden. A blank field leaves its row
		// as the layout declares it, so the shown rows depend on the layout's starting visibility.
		if (StringUtils.isNotBlank(member.feelingStatus)) {
			feelingStatus.setText(member.feelingStatus);
			feelingStatusWrap.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotBlank(member.company)) {
			company.setText(member.company);
			companyWrap.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotBlank(member.school)) {
			school.setText(member.school);
			schoolWrap.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotBlank(member.qq)) {
			qq.setText(member.qq);
			qqWrap.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotBlank(member.email)) {
			email.setText(member.email);
			emailWrap.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotBlank(member.birthday)) {
			birthday.setText(member.birthday);
			birthdayWrap.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotBlank(member.name)) {
			name.setText(member.name);
			nameWrap.setVisibility(View.VISIBLE);
		}

		// These five fields are set without a blank check. Appending "" turns the counts into
		// Strings so setText treats them as text; an int passed directly would be read as a
		// resource id.
		nickName.setText(member.nickName);
		createTime.setText(member.getCreatedTime(member.createdTime));
		signature.setText(member.signature);
		eventNum.setText(member.eventNum + "");
		groupNum.setText(member.groupNum + "");
	}
}
