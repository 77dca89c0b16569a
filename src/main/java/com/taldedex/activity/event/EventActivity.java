/*
 * Shows one event's detail page for the id passed in the "eid" extra and routes its buttons to
 * related screens. onCreate fills the header and starts initData, which loads the event into the
 * shared event field. setEventInfo then fills the view and starts two more requests, for the group
 * name and for the HTML introduction. A membership lookup, or the owner check, decides whether the
 * viewer gets the management panel or a status-dependent join button. Most click handlers do
 * nothing until event is set, and the badge requests need it set.
 */
package com.taldedex.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.EventExtra;
import com.taldedex.domain.EventIntro;
import com.taldedex.domain.Group;
import com.taldedex.domain.GroupMember;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.User;
import com.taldedex.domain.event.event.UpdateEventEvent;
import com.taldedex.domain.event.event.UpdateEventJoinButtonEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动内容页面
 * 
 */
public class EventActivity extends BaseActivity {
	@InjectView
	private Button join;
	@InjectView
	private Button exit;
	@InjectView
	private LinearLayout joinWrap;
	@InjectView
	private TextView left;
	@InjectView
	private TextView title;
	/**
	 * Formatted into the event, member and inquiry URLs, and forwarded to the join, appraise and
	 * member screens.
	 */
	@InjectExtra(key = "eid")
	String eid;
	@InjectView
	TextView eventName;
	/**
	 * Title supplied by the caller; the literal text "null" makes onCreate fetch the title from
	 * the server instead.
	 */
	@InjectExtra(key = "eventTitle")
	String nameString;
	@InjectView
	ImageView manager;
	@InjectView
	ImageView logo;
	@InjectView
	LinearLayout status;
	@InjectView
	ImageView right;
	@InjectView
	TextView enterTime;
	@InjectView
	TextView startTime;
	@InjectView
	TextView startAddress;
	@InjectView
	TextView costType;
	@InjectView
	TextView appraisePoint;
	@InjectView
	RelativeLayout exitWrap;
	@InjectView
	LinearLayout manageWrap;
	@InjectView
	TextView groupId;
	@InjectView
	TextView inquiryNum;
	@InjectView
	TextView applyVerifyUserNum;
	@InjectView
	TextView peopleNum;
	@InjectView
	TextView peopleType;
	@InjectView
	private RelativeLayout verifyMember;
	@InjectView
	private RelativeLayout appraiseWrap;
	@InjectView
	TextView verifyNum;
	@InjectView
	RelativeLayout groupLayout;
	@InjectView
	private RelativeLayout inqueryWrap;
	@InjectView
	private TextView manangerMember;
	@InjectView
	private TextView addMember;
	@InjectView
	private TextView smsMember;
	@InjectView
	private TextView other;
	@InjectView
	WebView introduction;
	/**
	 * Created on the first positive pending count in updateVerifyBadgeView and reused after that.
	 */
	BadgeView verifyBv;
	/**
	 * Stays null until the first event request parses, so the click handlers test it before using
	 * it.
	 */
	Event event = null;
	String shareText;
	GroupMember groupMember = null;
	List<Member> members = new ArrayList<Member>();
	String groupsId;
	String groupName;
	/**
	 * Compared against event.status. Each of the five codes picks a status drawable in
	 * setEventInfo, and only STATUS_ENROLLING shows the join button.
	 */
	public static final int STATUS_ENROLLING = 1;
	public static final int STATUS_NOT_STARTED = 2;
	public static final int STATUS_ONGOING = 3;
	public static final int STATUS_ENDED = 4;
	public static final int STATUS_CANCELLED = 5;

	/**
	 * Requests the event, then chains the membership lookup, so the join button appears only after
	 * both answers.
	 */
	private void initData() {
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.eventUrl, eid));
		// Asks the server to include the counts that setEventInfo shows in the inquiry, rating and
		// applicant fields.
		builder.parameter("fields", "inquiryNum,appraisePoint,applyVerifyUserNum,applyUserNum");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				event = JsonUtils.parseObjectFromBytes(Event.class, responseBody);
				// Stored in the session even when parsing returned null, because the null check
				// comes after.
				app.session.put("eventResource", event);

				if (event != null) {
					right.setVisibility(View.VISIBLE);
				}
				// The owner gets the manager icon, the management panel and the pending badge
				// without any membership lookup.
				if (event != null && event.ownerUserId.equals(User.currentUser().uid)) {
					manager.setVisibility(View.VISIBLE);
					manageWrap.setVisibility(View.VISIBLE);
					getVerifyNum();
				}
				// An answer that does not parse leaves nothing to show or to join.
				if (event == null) {
					return;
				}

				setEventInfo(event);
				// When logged in, the membership record decides what is shown; when logged out,
				// only the event status decides.
				if (JsonUtils.isLoginValid(mContext)) {
					ApiClient.sendGet(String.format(ApiUrls.eventMemberUrl, eid, User.currentUser().uid), null, new BaseResponseHandler(EventActivity.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							groupMember = JsonUtils.parseObjectFromBytes(GroupMember.class, responseBody);
							if (groupMember != null) {
								// A verified member sees the manager icon, and an admin also gets
								// the panel and badge. An unverified member or a non-member falls
								// back to the status-based join button.
								if (StringUtils.isNotBlank(groupMember.isVerify) && groupMember.isVerify.equals("Y")) {
									manager.setVisibility(View.VISIBLE);
									// 判断是否是管理员
									if ("Y".equals(groupMember.isAdmin)) {
										manageWrap.setVisibility(View.VISIBLE);
										getVerifyNum();
									}
								} else {
									exitWrap.setVisibility(View.GONE);
									setJoinButton(event.status);
								}
							} else {
								exitWrap.setVisibility(View.GONE);
								setJoinButton(event.status);
							}
						}
					});
				} else {
					setJoinButton(event.status);
				}

			}
		});

	}

	/**
	 * Runs on the UI thread, so it can be called from a response callback; it also starts the
	 * group and introduction requests.
	 */
	final void setEventInfo(final Event event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A status outside 1 to 5 leaves the status background as the layout set it.
				switch (event.status) {
				case STATUS_ENROLLING:
					status.setBackgroundResource(R.drawable.event1);
					break;
				case STATUS_NOT_STARTED:
					status.setBackgroundResource(R.drawable.event2);
					break;
				case STATUS_ONGOING:
					status.setBackgroundResource(R.drawable.event3);
					break;
				case STATUS_ENDED:
					status.setBackgroundResource(R.drawable.event4);
					break;
				case STATUS_CANCELLED:
					status.setBackgroundResource(R.drawable.event5);
					break;
				}

				// The logo field holds JSON, which is parsed into a Portrait whose content is the
				// image to load.
				if (StringUtils.isNotBlank(event.logo)) {
					Portrait por = JSON.parseObject(event.logo, Portrait.class);
					app.imageLoader.displayImage(por.content, logo);
				}

				// All four times go through getStartTime. The start and end times give "start -
				// end 进行", and the enrolment times give "start - end 报名".
				String startTimeText = event.getStartTime(event.startTime);
				String endTimeText = event.getStartTime(event.endTime);
				String enterStartText = event.getStartTime(event.enterStartTime);
				String enterEndText = event.getStartTime(event.enterEndTime);
				startTime.setText(startTimeText + " - " + endTimeText + " 进行");
				enterTime.setText(enterStartText + " - " + enterEndText + " 报名");
				// Type 1 shows unlimited and type 2 shows restricted; any other value leaves the
				// text unchanged.
				if (event.peopleType == 1) {
					peopleType.setText("不限");
				}
				if (event.peopleType == 2) {
					peopleType.setText("限制");
				}
				// For example, 12 applicants with 5 approved gives "12人申请  |  5人通过".
				peopleNum.setText(event.applyUserNum + "人申请  |  " + event.applyVerifyUserNum + "人通过");
				// Joins the area names and the end address with one space; the space is added even
				// when either part is blank.
				StringBuilder address = new StringBuilder();
				if (StringUtils.isNotBlank(event.toAreaNames)) {
					address.append(event.toAreaNames);
				}
				address.append(" ");
				if (StringUtils.isNotBlank(event.endAddress)) {
					address.append(event.endAddress);
				}
				startAddress.setText(address);

				// The "quota" type shows the numeric costNumber. Any other type is turned into
				// display text by getCostType.
				if (event.costType.equals("quota")) {
					costType.setText(event.costNumber + "");
				} else {
					costType.setText(event.getCostType(event.costType));
				}
				// A point value of "0" shows the no-rating text; "4.5" would show "4.5分".
				if (event.appraisePoint.equals("0")) {
					appraisePoint.setText("暂无评价");
				} else {
					appraisePoint.setText(event.appraisePoint + "分");
				}
				inquiryNum.setText(event.inquiryNum + "");

				// Individual events hide the group row. Other events look up the group, whose id
				// and name clickGroupLayout later routes with.
				if (event.type.equals("individual")) {
					groupLayout.setVisibility(View.GONE);
				} else {
					ApiClient.sendGet(String.format(ApiUrls.groupNoFieldsUrl, event.groupId), null, new BaseResponseHandler(EventActivity.this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Group group = JsonUtils.parseObjectFromBytes(Group.class, responseBody);
							groupsId = group.id;
							groupName = group.name;
							groupId.setText(group.name);
						}
					});

				}
				// The approved count is written only when positive; otherwise the layout's own
				// text stays.
				if (event.applyVerifyUserNum > 0) {
					applyVerifyUserNum.setText(event.applyVerifyUserNum + "");
				}
				// Supplies shareText for showShare and the HTML body, which is loaded with no base
				// URL.
				ApiClient.sendGet(String.format(ApiUrls.eventIntroUrl, event.id), null, new BaseResponseHandler(EventActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						EventIntro intro = JsonUtils.parseObjectFromBytes(EventIntro.class, responseBody);
						shareText = intro.shareText;
						introduction.loadDataWithBaseURL(null, intro.content, "text/html", "utf-8", null);
					}
				});

			}
		});
	}

	/**
	 * 分享方法
	 */
	private void showShare() {
		// Does nothing until the event has loaded. shareText stays null if the introduction answer
		// has not arrived yet.
		if (event != null) {
			ShareSDK.initSDK(this);
			OnekeyShare share = new OnekeyShare();
			share.disableSSOWhenAuthorize();
			share.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			share.setTitle(event.title);
			share.setTitleUrl(event.link);
			share.setText(shareText);
			// Uses the icon of the parsed logo; when the logo yields no Portrait, a fixed image
			// URL is used instead.
			Portrait portrait = JSONObject.parseObject(event.logo, Portrait.class);
			if (portrait != null) {
				share.setImageUrl(portrait.icon);
			} else {
				share.setImageUrl("http://www.share-site.example/static/images/base/logo.png?v=1218");
			}
			share.setUrl(event.link);
			share.setComment("我是测试评论文本");
			share.setSite(getString(R.string.app_name));
			share.setSiteUrl(event.link);
			share.show(this);
		}
	}

	@OnClick(id = R.id.add_member)
	void clickAddMember() {
		if (event != null) {
			// Events tied to a group go through ImportMiddleActivity with the whole event. A
			// groupId of 0 opens the import route with only the event id.
			if (event.groupId != 0) {
				Intent intent = new Intent();
				intent.setClass(mContext, ImportMiddleActivity.class);
				intent.putExtra("event", event);
				startActivity(intent);
			} else {
				Router.getInstance().open("importEventMember/" + event.id);
			}
		}

	}

	@OnClick(id = R.id.appraise_wrap)
	void clickAppraiseWrap() {
		if (event != null) {
			Bundle extras = new Bundle();
			extras.putString("eid", eid);
			extras.putString("appraisePoint", event.appraisePoint);
			extras.putString("appraiseNum", event.appraiseNum);
			// Passes "N" when no membership record was found; otherwise it passes the record's
			// verify flag as it stands.
			if (groupMember == null) {
				extras.putString("isMember", "N");
			} else {
				extras.putString("isMember", groupMember.isVerify);
			}
			ActivityNavigator.startActivityWithBundle(this, EventPraiseActivity.class, extras);
		}
	}

	/**
	 * Cancel only closes the management panel; it changes no data.
	 */
	@OnClick(id = R.id.cancel)
	public void clickCancel() {
		exitWrap.setVisibility(View.GONE);
	}

	@OnClick(id = R.id.exit)
	public void clickExitBtn() {
		if (event != null) {
			Router.getInstance().open("eventid/" + event.id);
		}
	}

	/**
	 * Routes with the id and name stored by the group request in setEventInfo.
	 */
	@OnClick(id = R.id.group_layout)
	void clickGroupLayout() {
		Router.getInstance().open("gid/" + groupsId + "/name/" + groupName);
	}

	@OnClick(id = R.id.inquery_wrap)
	void clickInquery() {
		Intent intent = new Intent();
		intent.setClass(mContext, EventInquiryListActivity.class);
		intent.putExtra("eid", eid);
		startActivity(intent);
	}

	/**
	 * Logs the tap first. A logged-out user is sent to login in a new task, and a logged-in user
	 * is routed to the join flow for this eid.
	 */
	@OnClick(id = R.id.join)
	public void clickJoin() {
		super.analytics("活动_加入_点击加入");
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
		} else {
			Router.getInstance().open("eid/" + eid);
		}
	}

	@OnClick(id = R.id.left)
	public void clickLeft() {
		this.finish();
	}

	@OnClick(id = R.id.manage_event)
	void clickManagerEvent() {
		exitWrap.setVisibility(View.GONE);
	}

	@OnClick(id = R.id.manage_member)
	void clickManagerMember() {
		if (event != null) {
			Intent intent = new Intent(this, ManageEventMemberActivity.class);
			intent.putExtra("eid", event.id);
			startActivity(intent);
		}
	}

	/**
	 * Toggles the management panel, so each tap flips it between shown and hidden.
	 */
	@OnClick(id = R.id.manger)
	public void clickManger() {
		if (exitWrap.getVisibility() == View.GONE) {
			exitWrap.setVisibility(View.VISIBLE);
		} else {
			exitWrap.setVisibility(View.GONE);
		}

	}

	@OnClick(id = R.id.member_wrap)
	void clickMemberWrap() {
		if (event != null) {
			Router.getInstance().open("groupMember/" + eid + "/type/2");
		}
	}

	/**
	 * Opens the management screen with the full event and finishes this page, so returning does
	 * not land on the old details.
	 */
	@OnClick(id = R.id.other)
	void clickOther() {
		if (event != null) {
			Intent intent = new Intent(this, EventManageActivity.class);
			intent.putExtra("event", event);
			startActivity(intent);
			exitWrap.setVisibility(View.GONE);
			finish();
		}
	}

	@OnClick(id = R.id.right)
	void clickRight() {
		showShare();
	}

	@OnClick(id = R.id.sms_member)
	void clickSmsMember() {
		if (event != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, SendFreeSmsActivity.class);
			intent.putExtra("event", event);
			startActivity(intent);
		}
	}

	@OnClick(id = R.id.verify_member)
	void clickVerifyMember() {
		if (event != null) {
			Router.getInstance().open("verifyEvent/" + event.id);
		}
	}

	/**
	 * Delegates to updateVerifyBadgeView, which needs event to be set; both callers in initData
	 * run after event has parsed.
	 */
	void getVerifyNum() {
		updateVerifyBadgeView();
	}

	public void hideJoinButton() {
		joinWrap.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		right.setVisibility(View.INVISIBLE);
		left.setText(R.string.back);
		title.setText("活动内容");
		exit.setText(R.string.exit_wrap);
		if (!nameString.equals("null")) {
			eventName.setText(nameString);
		} else {
			ApiClient.sendGet(String.format(ApiUrls.eventDetailUrl, eid), null, new BaseResponseHandler(EventActivity.this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					Event e = JsonUtils.parseObjectFromBytes(Event.class, responseBody);
					nameString = e.title;
					eventName.setText(nameString);
				}
			});
		}

		joinWrap.setVisibility(View.GONE);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.session.remove("event");
		// Stops ShareSDK, which showShare initialises on each share.
		ShareSDK.stopSDK(mContext);
	}

	@Subscribe
	public void onUpdateEventActivity(UpdateEventEvent event) {
		manager.setVisibility(View.GONE);
		exitWrap.setVisibility(View.GONE);
		joinWrap.setVisibility(View.VISIBLE);
		updateVerifyBadgeView();
	}

	@Subscribe
	public void onUpdateEventJoinButtonEvent(UpdateEventJoinButtonEvent event) {
		manager.setVisibility(View.VISIBLE);
		joinWrap.setVisibility(View.GONE);
	}

	/**
	 * Only STATUS_ENROLLING shows the button, and every other code hides it; for example, status 3
	 * (ongoing) hides it.
	 */
	public void setJoinButton(int eventStatus) {
		System.out.println("活动状态：" + eventStatus);
		if (eventStatus == STATUS_ENROLLING) {
			showJoinButton();
		} else {
			hideJoinButton();
		}
	}

	public void showJoinButton() {
		joinWrap.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches only pendingMemberNum for event.id and pins the badge to the top right of verifyNum.
	 * For example, 3 pending members shows a badge reading "3".
	 */
	public void updateVerifyBadgeView() {
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.eventExtraUrl, event.id));
		builder.parameter("fields", "pendingMemberNum");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				EventExtra extra = JsonUtils.parseObjectFromBytes(EventExtra.class, responseBody);
				// The badge is made once and reused. A count of zero or less hides it.
				if (extra.pendingMemberNum > 0) {
					if (verifyBv == null) {
						verifyBv = new BadgeView(mContext, verifyNum);
						verifyBv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					}
					verifyBv.setText(extra.pendingMemberNum + "");
					verifyBv.show();
				} else {
					if (verifyBv != null) {
						verifyBv.hide();
					}
				}
			}
		});
	}
}
