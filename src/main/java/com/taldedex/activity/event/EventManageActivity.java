package com.taldedex.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;

import com.readystatesoftware.viewbadger.BadgeView;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.EventExtra;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

/**
 * Admin screen for one event, the event twin of GroupManagerActivity. The event screens pass the
 * Event itself as "event"; a message passes only "eid", and then the event is loaded on the first
 * resume.
 */
public class EventManageActivity extends BaseActivity {

	/**
	 * Either extra may be missing. With only "eid", event stays null until initData's answer
	 * arrives.
	 */
	@InjectExtra(key = "event")
	Event event;
	@InjectExtra(key = "eid")
	String eid;

	@InjectView
	TextView left;
	@InjectView
	TextView title;
	@InjectView
	TextView verifyBadgeView;

	BadgeView verifyBv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_manage);
		left.setText(R.string.back);
		title.setText("活动管理");
	}

	private void initData() {
		// eid is used only here, when no Event came with the intent.
		ApiClient.sendGet(String.format(ApiUrls.eventUrl, eid), null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Once event is set, later resumes take the refresh-only branch in onResume.
				event = JsonUtils.parseObjectFromBytes(Event.class, responseBody);
				updateVerifyBadgeView();
			}

		});
	}

	/**
	 * Shows the number of members waiting for approval on the verify row. The badge is created
	 * once and reused; a count of zero hides it.
	 */
	void updateVerifyBadgeView() {
		// Needs a non-null event. Both callers reach this only after event is set.
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.eventExtraUrl, event.id));
		builder.parameter("fields", "pendingMemberNum");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				EventExtra extra = JsonUtils.parseObjectFromBytes(EventExtra.class, responseBody);
				// A count of zero or less hides a badge that was shown before, and shows nothing
				// if none was ever made.
				if (extra.pendingMemberNum > 0) {
					if (verifyBv == null) {
						// The badge is attached to verifyBadgeView. mContext is this activity, set
						// in BaseActivity.onCreate.
						verifyBv = new BadgeView(mContext, verifyBadgeView);
						verifyBv.setBadgePosition(BadgeView.POSITION_CENTER);
					}
					verifyBv.setText(extra.pendingMemberNum + "");
					verifyBv.show();
				} else if (verifyBv != null) {
					verifyBv.hide();
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, e.g. back from verifying members, only refresh the count.
		if (event == null) {
			initData();
		} else {
			updateVerifyBadgeView();
		}
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.memberWrap)
	void clickMemberWrap() {
		// Taps made before the event has loaded do nothing. The same guard is on every row below.
		if (event != null) {
			Intent intent = new Intent(this, ManageEventMemberActivity.class);
			intent.putExtra("eid", event.id);
			startActivity(intent);
		}
	}

	@OnClick(id = R.id.verifyWrap)
	void clickVerifyWrap() {
		if (event != null) {
			Router.getInstance().open("verifyEvent/" + event.id);
		}
	}

	/**
	 * Type "G" is the one that gives EventCategoryListActivity its edit and delete bar.
	 */
	@OnClick(id = R.id.categoryWrap)
	void clickCategoryWrap() {
		if (event != null) {
			Router.getInstance().open("eid/" + event.id + "/type/G");
		}
	}

	@OnClick(id = R.id.dealWithWrap)
	void clickDealWithWrap() {
		if (event != null) {
			Router.getInstance().open("dealEventInquiries/" + event.id);
		}
	}

	@OnClick(id = R.id.addMemberWrap)
	void clickAddMemberWrap() {
		if (event != null) {
			// As on the event screen: a group's event may import the group's members, an event
			// without a group only adds members by hand.
			if (event.groupId != 0) {
				Intent intent = new Intent(this, ImportMiddleActivity.class);
				intent.putExtra("event", event);
				startActivity(intent);
			} else {
				Router.getInstance().open("importEventMember/" + event.id);
			}
		}
	}

	@OnClick(id = R.id.sendSmsWrap)
	void clickSendSmsWrap() {
		if (event != null) {
			Intent intent = new Intent(this, SendFreeSmsActivity.class);
			intent.putExtra("event", event);
			startActivity(intent);
		}
	}
}
