/*
 * Runs the app's main screen: a four-page pager with a bottom tab bar. The tab bar tracks the
 * selected page and shows an unread count. On create it subscribes to push messages and, for a
 * logged-in user, uploads the push installation id to the server. It then posts InitEvent, which
 * onInitEvent here turns into a geocode request and a GetUserInfoEvent. onGetUserInfoEvent fetches
 * the member profile and caches it in app.session under "member_info". The pager is kept in a
 * static field so that showMessageTab can switch tabs from outside; onStart claims that field and
 * onDestroy releases it only if it still holds this screen's pager.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.InjectViews;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.baidu.location.BDLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.adapter.HomeAdapter;
import com.taldedex.app.BaseFragmentActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.domain.User;
import com.taldedex.domain.event.GeocodeEvent;
import com.taldedex.domain.event.InitEvent;
import com.taldedex.domain.event.user.GetUserInfoEvent;
import com.taldedex.domain.message.FootMessageEvent;
import com.taldedex.domain.message.UpdateMessageEvent;
import com.taldedex.fragment.EventFragment;
import com.taldedex.fragment.GroupFragment;
import com.taldedex.fragment.MessageFragment;
import com.taldedex.fragment.UserFragment;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.ExitHelper;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.HomeViewPager;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Shared with showMessageTab; set in initViews and again in every onStart, and cleared in
	 * onDestroy only when it is still this activity's own view.
	 */
	public static HomeViewPager viewPager;
	HomeAdapter homeAdapter;
	private FragmentPagerAdapter fragmentPagerAdapter;


	private ExitHelper doubleClickExitHelper;

	@InjectViews(ids = { R.id.image_setting, R.id.image_message, R.id.image_group, R.id.image_activity })
	ImageView[] mBtns;
	@InjectViews(ids = { R.id.text_setting, R.id.text_message, R.id.text_group, R.id.text_activity })
	TextView[] mText;

	@InjectView
	LinearLayout tabBottomSetting;
	@InjectView
	LinearLayout tabBottomMessage;
	@InjectView
	LinearLayout tabBottomGroup;
	@InjectView
	LinearLayout tabBottomActivity;

	@InjectView
	TextView tvFootNum;

	private BDLocation mLocation;

	private List<Fragment> mFragments;

	public MainActivity() {
		mFragments = new ArrayList<Fragment>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initData();
	}

	private void initData() {
		AVAnalytics.trackAppOpened(getIntent());
		PushService.setDefaultPushCallback(this, SplashActivity.class);
		PushService.subscribe(this, "public", SplashActivity.class);
		// A logged-out start still subscribes to push, but uploads no token and saves no
		// installation.
		if (User.currentUser().isLoggedIn()) {
			sendToken();
			AVInstallation.getCurrentInstallation().saveInBackground();
		}
		doubleClickExitHelper = new ExitHelper(this);
		// 启动后先获取一次地理位置信息
		eventBus.post(new InitEvent());
		// Reads whatever location app.session holds under "gps_cur_location" at this moment;
		// onInitEvent reads the same key again.
		mLocation = (BDLocation) app.session.get("gps_cur_location");
	}

	private void initViews() {
		viewPager = (HomeViewPager) findViewById(R.id.vp_main);

		homeAdapter = new HomeAdapter(getSupportFragmentManager());

		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(homeAdapter);

		// The fragments are added after setAdapter, so notifyDataSetChanged is what makes the
		// pager see them. The casts in onPageSelected show the order: index 0 user, 1 message, 2
		// group, 3 event.
		homeAdapter.addFragment();

		homeAdapter.notifyDataSetChanged();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// All four tabs go back to gray with normal icons before the selected one is
				// highlighted, so an index outside 0 to 3 leaves every tab gray.
				resetTabBtn();
				switch (index) {
				case 0:
					mBtns[0].setImageResource(R.drawable.rock_setting_pressed);
					mText[0].setTextColor(getResources().getColor(R.color.main_color));
					UserFragment uf = (UserFragment) homeAdapter.getFragments().get(index);
					break;
				case 1:
					mBtns[1].setImageResource(R.drawable.rock_message_pressed);
					mText[1].setTextColor(getResources().getColor(R.color.main_color));
					MessageFragment fm = (MessageFragment) homeAdapter.getFragments().get(index);
					// Opening the message tab posts UpdateMessageEvent(true) each time it is
					// selected.
					eventBus.post(new UpdateMessageEvent(true));
					break;
				case 2:
					mBtns[2].setImageResource(R.drawable.rock_group_pressed);
					mText[2].setTextColor(getResources().getColor(R.color.main_color));
					GroupFragment gf = (GroupFragment) homeAdapter.getFragments().get(index);
					break;
				case 3:
					mBtns[3].setImageResource(R.drawable.rock_activity_pressed);
					mText[3].setTextColor(getResources().getColor(R.color.main_color));
					EventFragment sfm = (EventFragment) homeAdapter.getFragments().get(index);
					break;

				default:
					break;
				}
			}

		});

		// Each bottom tab only moves the pager, with smooth scrolling; the highlight change comes
		// from onPageSelected, not from these click handlers.
		tabBottomSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
			}
		});

		tabBottomMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
			}
		});
		tabBottomGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2, true);
			}
		});
		tabBottomActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3, true);
			}
		});
		// No page selection has fired yet at this point, so only tab 0's label is colored here,
		// while its icon keeps whatever the layout sets.
		mText[0].setTextColor(getResources().getColor(R.color.main_color));
	}

	/**
	 * Uses the static pager, which exists while a MainActivity is between initViews and onDestroy;
	 * a push that comes before or after that leaves the tabs alone.
	 */
	public static void showMessageTab() {
		if (viewPager != null) {
			viewPager.setCurrentItem(1, true);
		}
	}

	/**
	 * Relies on mBtns and mText each holding four views in the order setting, message, group,
	 * activity, as given by the InjectViews ids.
	 */
	final void resetTabBtn() {
		mBtns[0].setImageResource(R.drawable.rock_setting);
		mBtns[1].setImageResource(R.drawable.rock_message);
		mBtns[2].setImageResource(R.drawable.rock_group);
		mBtns[3].setImageResource(R.drawable.rock_activity);

		mText[0].setTextColor(getResources().getColor(R.color.gray));
		mText[1].setTextColor(getResources().getColor(R.color.gray));
		mText[2].setTextColor(getResources().getColor(R.color.gray));
		mText[3].setTextColor(getResources().getColor(R.color.gray));
	}


	@Subscribe
	public void onInitEvent(InitEvent event) {
		// The location is read again here, rather than reusing the field set in initData, so a
		// value stored in the session since then is picked up.
		mLocation = (BDLocation) app.session.get("gps_cur_location");
		// 获得当前地理位置的name
		eventBus.post(new GeocodeEvent(mLocation));

		// Chains the profile fetch directly after the geocode request, so one InitEvent triggers
		// both.
		eventBus.post(new GetUserInfoEvent());
	}

	// 获得用户信息
	@Subscribe
	public void onGetUserInfoEvent(GetUserInfoEvent event) {
		// Does nothing unless the login is valid. On success the response bytes are parsed into a
		// Member and replace the cached "member_info". A failure is ignored and leaves the
		// previous value in place.
		final boolean isLoginValid = JsonUtils.isLoginValid(MainActivity.this);
		if (isLoginValid) {
			String uid = JsonUtils.getCurrentUid();
			String url = String.format(ApiUrls.userUrl, uid);
			ApiClient.sendGet(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Member member = JsonUtils.parseObjectFromBytes(Member.class, responseBody);
					app.session.put("member_info", member);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
	}

	// 底部消息数
	@Subscribe
	public void onFootMessageEvent(FootMessageEvent event) {
		// Shows the total as plain text and hides the badge when the total is zero or below; for
		// example, a total of 3 shows "3", and 0 hides it.
		tvFootNum.setText(event.getTotal() + "");
		tvFootNum.setVisibility(event.getTotal() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed here, whatever ExitHelper decides, so the base class
			// never handles it.
			doubleClickExitHelper.handleBackKey(keyCode, event);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static pager would keep this screen alive and take a later push's tab switch.
		if (viewPager == findViewById(R.id.vp_main)) {
			viewPager = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen in front takes the static pager back from one opened over it.
		viewPager = (HomeViewPager) findViewById(R.id.vp_main);
		// Runs on every return to the foreground, not only after onCreate.
		AVAnalytics.trackAppOpened(getIntent());
	}

	public void sendToken() {
		// Builds the URL from the current uid. The body pairs a fixed "type" with the installation
		// id as "token". Both success and failure responses are ignored.
		String url = String.format(ApiUrls.userChannelsUrl, JsonUtils.getCurrentUid());
		JSONObject json = new JSONObject();
		json.put("type", "leanCloudAndroid");
		json.put("token", AVInstallation.getCurrentInstallation().getInstallationId());
		System.out.println("--------install" + AVInstallation.getCurrentInstallation().getInstallationId());
		ApiClient.sendPost(this, url, json, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
