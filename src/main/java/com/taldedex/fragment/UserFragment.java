package com.taldedex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.user.MemberInfoModifyActivity;
import com.taldedex.activity.user.MemberPrivateModifyActivity;
import com.taldedex.activity.user.UserSettingActivity;
import com.taldedex.adapter.UserPagerAdapter;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.User;
import com.taldedex.domain.event.user.UpdateUserInfoEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.UserViewPager;

import org.apache.http.Header;

/**
 * 用户中心. Logged in: the member's portrait, name and numbers of events and groups, the entries
 * to profile, privacy and settings, and the member's groups and events as two pages. Logged out:
 * the login button in place of all that.
 */
public class UserFragment extends BaseInjectedFragment {

	@InjectView
	LinearLayout userLayout;
	@InjectView
	RelativeLayout emptyLayout;
	@InjectView
	ImageView userLogo;
	@InjectView
	TextView nickName, eventNum, groupNum;
	@InjectView
	UserViewPager userViewPager;

	/**
	 * Rebuilt in onResume whenever the logged-in uid differs from pagerUid.
	 */
	UserPagerAdapter userPagerAdapter;
	/**
	 * The user whose groups and events the pages show; a login as another user builds new pages.
	 */
	String pagerUid;

	@Override
	public View loadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user, container, false);
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
		setUserInfo();
	}

	/**
	 * Posted after login, logout and profile edits.
	 */
	@Subscribe
	public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
		setUserInfo();
	}

	final void setUserInfo() {
		if (!User.currentUser().isLoggedIn()) {
			// Logging out leaves pagerUid and the pages as they are, so logging in again as the
			// same user reuses them.
			userLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			return;
		}
		emptyLayout.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		// Login and MainActivity keep the member in the session as "member_info"; a profile edit
		// removes it, so then it is loaded again here.
		Member member = (Member) app.session.get("member_info");
		if (member != null) {
			setMember(member);
		} else {
			ApiClient.sendGet(String.format(ApiUrls.userUrl, JsonUtils.getCurrentUid()), null, new BaseResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Member member = JsonUtils.parseObjectFromBytes(Member.class, responseBody);
					// With the member cached, the next setUserInfo skips the request until a
					// profile edit removes it.
					app.session.put("member_info", member);
					setMember(member);
				}

			});
		}
	}

	/**
	 * The pages are fragments, so they are added from here, while the activity is resumed: a
	 * login reported while it is in the background is shown on its return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String uid = JsonUtils.getCurrentUid();
		// pagerUid starts null, so the first resume while logged in builds the pages.
		if (User.currentUser().isLoggedIn() && !uid.equals(pagerUid)) {
			pagerUid = uid;
			userPagerAdapter = new UserPagerAdapter(getFragmentManager());
			userPagerAdapter.addFragment(uid);
			userViewPager.setAdapter(userPagerAdapter);
		}
	}

	final void setMember(Member member) {
		nickName.setText(member.nickName);
		eventNum.setText(member.eventNum + "");
		groupNum.setText(member.groupNum + "");
		if (StringUtils.isNotBlank(member.portrait)) {
			// portrait is a JSON string. Only its icon is shown, and a blank portrait leaves
			// userLogo as it was.
			Portrait portrait = JSON.parseObject(member.portrait, Portrait.class);
			app.imageLoader.displayImage(portrait.icon, userLogo);
		}
	}

	@OnClick(id = R.id.userInfo)
	void clickUserInfo() {
		Bundle extras = new Bundle();
		// The uid is passed as an int, so a uid that is not a number throws NumberFormatException.
		extras.putInt("uid", Integer.parseInt(JsonUtils.getCurrentUid()));
		openActivity(MemberInfoModifyActivity.class, extras);
	}

	@OnClick(id = R.id.userPrivate)
	void clickUserPrivate() {
		openActivity(MemberPrivateModifyActivity.class);
	}

	@OnClick(id = R.id.userSetting)
	void clickUserSetting() {
		openActivity(UserSettingActivity.class);
	}

	@OnClick(id = R.id.userLogin)
	void clickUserLogin() {
		openActivity(LoginActivity.class);
	}

	@OnClick(id = R.id.userGroupItem)
	void clickUserGroupItem() {
		// Page 0 shows the groups and page 1 the events.
		userViewPager.setCurrentItem(0);
	}

	@OnClick(id = R.id.userEventItem)
	void clickUserEventItem() {
		userViewPager.setCurrentItem(1);
	}
}
