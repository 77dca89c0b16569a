/*
 * Drives the event screens under Robolectric against the local backend that the base class starts.
 * Users, groups and events are created by direct API calls, and most tests log the app in as one
 * user before opening an activity with the extras the app would send itself. Each wait idles the
 * main looper until the views show the server's answers. Navigation is checked by reading the
 * intent a clicked view starts, not by following it: the next screen is built separately with open
 * from that intent. After an action, server state is read back through the API, so the tests check
 * both what a screen shows and what the backend stored.
 */
package com.taldedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.activity.event.AppraiseDetailActivity;
import com.taldedex.activity.event.EventActivity;
import com.taldedex.activity.event.EventJoinActivity;
import com.taldedex.activity.event.EventLeaveActivity;
import com.taldedex.activity.event.EventManageActivity;
import com.taldedex.activity.event.EventPraiseActivity;
import com.taldedex.activity.event.EventScoreActivity;
import com.taldedex.activity.event.ImportMiddleActivity;
import com.taldedex.activity.event.ManageEventMemberActivity;
import com.taldedex.activity.event.SendFreeSmsActivity;
import com.taldedex.activity.event.UzerEventDetailActivity;
import com.taldedex.activity.event.VerifyEventMemberActivity;
import com.taldedex.activity.group.GroupMemberActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.domain.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.taldedex.EventsTest.OPEN;
import static com.taldedex.EventsTest.event;
import static com.taldedex.EventsTest.group;
import static com.taldedex.EventsTest.texts;
import static com.taldedex.EventsTest.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An event's page and what is done from it: view and manage (J7), join by its form (J8), leave
 * (J10), rate (J11); and the join's 201/202 branch.
 */
public class EventPageTest extends AppTest {

	/**
	 * setClass replaces whatever component the intent already names, so an intent taken from a
	 * click can be reused as is. setup() runs create, start and resume, so the screen has sent its
	 * first requests by the time the activity is returned, though their answers still need a wait.
	 */
	static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/**
	 * Opens the event page with the same two extras the app passes: the event's id and its title,
	 * both read from the JSON that EventsTest.event returned.
	 */
	static EventActivity page(JSONObject event) {
		return open(EventActivity.class, new Intent().putExtra("eid", event.getString("id")).putExtra("eventTitle", event.getString("title")));
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if the activity has no view with that id.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The click may start the next screen from the activity or from the application. The base
	 * waitFor gives up after 10 seconds and returns null, so a click that starts nothing makes the
	 * caller's next dereference fail.
	 */
	static Intent click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		return waitForStartedActivity(a);
	}

	/**
	 * Posts the answers as the member's own join request, using that user's token. The response is
	 * not checked, so a refused join shows up only in a later assertion.
	 */
	static void join(User user, JSONObject event, Map<String, Object> answers) {
		api("POST", "/api/v1/events/" + event.getString("id") + "/members", JSON.toJSONString(answers), user.token);
	}

	/**
	 * Reads one user's membership of the event without a token and returns its isVerify flag.
	 */
	static String isVerify(JSONObject event, User user) {
		return JSON.parseObject(api("GET", "/api/v1/events/" + event.getString("id") + "/members/" + user.uid, null, null)).getString("isVerify");
	}

	@Test
	public void anEventsPageShowsItAndLeadsOn() {
		// The owner is only registered; the page is viewed by a different, logged-in user, which
		// is why the join bar is expected and the owner's panels are not.
		User owner = register("13996100001", "活动主J7");
		int gid = group(owner, "J7湖边跑团", "31", 2, 411);
		JSONObject run = event(owner, "J7环湖跑", gid, "31", 2, 411, "2", "N", "", OPEN);
		loginAs("13996100002", "路人J7");
		EventActivity page = page(run);
		View joinWrap = page.findViewById(R.id.joinWrap);
		// Both conditions are polled together: the event's own fields and its group's name come
		// from loaded data, and every later assert reads the views without waiting.
		assertTrue(waitFor(() -> joinWrap.getVisibility() == View.VISIBLE && text(page, R.id.groupId).equals("J7湖边跑团")));
		assertEquals("J7环湖跑", text(page, R.id.eventName));
		assertEquals(R.drawable.event1, shadowOf(page.findViewById(R.id.status).getBackground()).getCreatedFromResId());
		assertTrue(text(page, R.id.enterTime).endsWith(" 报名") && text(page, R.id.startTime).endsWith(" 进行"));
		assertEquals("不限", text(page, R.id.peopleType));
		assertEquals("1人申请  |  1人通过", text(page, R.id.peopleNum));
		assertEquals("苏州 姑苏区 J7环湖跑集合点", text(page, R.id.startAddress));
		assertEquals("免费", text(page, R.id.costType));
		assertEquals("暂无评价", text(page, R.id.appraisePoint));
		assertEquals("0", text(page, R.id.inquiryNum));
		assertEquals(View.GONE, page.findViewById(R.id.manager).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.manageWrap).getVisibility());
		// The introduction reaches the WebView through loadDataWithBaseURL once it has loaded, so
		// the shadow's last call stays null until then.
		assertTrue(waitFor(() -> shadowOf((WebView) page.findViewById(R.id.introduction)).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.introduction)).getLastLoadDataWithBaseURL().data.contains("J7环湖跑的介绍"));

		// Each click consumes the next started intent from the queue, so the order of these clicks
		// matches the order of the intents read.
		Intent groupPage = click(page, R.id.group_layout);
		assertEquals(UserGroupDetailActivity.class.getName(), groupPage.getComponent().getClassName());
		assertEquals(String.valueOf(gid), groupPage.getStringExtra("gid"));
		assertEquals("J7湖边跑团", groupPage.getStringExtra("name"));
		Intent members = click(page, R.id.member_wrap);
		assertEquals(GroupMemberActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(run.getString("id"), members.getStringExtra("gid"));
		assertEquals("2", members.getStringExtra("type"));
		// The share button starts a chooser; the share intent itself travels inside it as
		// EXTRA_INTENT.
		Intent share = ((Intent) click(page, R.id.right).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals("J7环湖跑", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/e/" + run.getString("id")));
		Intent form = click(page, R.id.join);
		assertEquals(EventJoinActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(run.getString("id"), form.getStringExtra("eid"));
	}

	@Test
	public void theOwnerManagesFromThePage() {
		// Here the owner is the logged-in user, so the page shows the management bar instead of
		// the join bar.
		User owner = loginAs("13996100003", "活动主J7M");
		JSONObject trip = event(owner, "J7M周末露营", group(owner, "J7M露营群", "31", 2, 412), "31", 2, 412, "6", "Y", "", OPEN);
		// A second user applies, which gives the owner one applicant waiting for approval; the
		// badges below count that applicant.
		join(register("13996100004", "报名者J7M"), trip, Map.of());
		EventActivity page = page(trip);
		// The badge is attached inside the parent frame of verifyNum, so its text is searched for
		// in that frame and not in verifyNum.
		View badgeFrame = (View) page.findViewById(R.id.verifyNum).getParent();
		assertTrue(waitFor(() -> texts(badgeFrame).contains("1")));
		// the owner's page asks for the count twice; one badge shows it
		idle(500);
		// badges collects only visible BadgeViews, so a second badge for the same count would show
		// up as ["1", "1"].
		assertEquals(List.of("1"), GroupAdminTest.badges(badgeFrame));
		assertEquals(View.VISIBLE, page.findViewById(R.id.manageWrap).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.joinWrap).getVisibility());
		// manger is the view's id as declared; a first click opens exitWrap and a second click
		// closes it again.
		page.findViewById(R.id.manger).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.exitWrap).getVisibility());
		page.findViewById(R.id.manger).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.exitWrap).getVisibility());

		assertEquals(ManageEventMemberActivity.class.getName(), click(page, R.id.manage_member).getComponent().getClassName());
		assertEquals(ImportMiddleActivity.class.getName(), click(page, R.id.add_member).getComponent().getClassName());
		assertEquals(SendFreeSmsActivity.class.getName(), click(page, R.id.sms_member).getComponent().getClassName());
		Intent verify = click(page, R.id.verify_member);
		assertEquals(VerifyEventMemberActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(trip.getString("id"), verify.getStringExtra("eid"));
		Intent other = click(page, R.id.other);
		// Tapping "other" starts the admin menu and finishes the event page.
		assertTrue(page.isFinishing());

		// "other": the event's admin menu, with the same pending count
		EventManageActivity manage = open(EventManageActivity.class, other);
		// As on the event page, the badge sits in the parent of verifyBadgeView.
		View manageBadge = (View) manage.findViewById(R.id.verifyBadgeView).getParent();
		assertTrue(waitFor(() -> texts(manageBadge).contains("1")));
		Intent verify2 = click(manage, R.id.verifyWrap);
		assertEquals(trip.getString("id"), verify2.getStringExtra("eid"));
	}

	@Test
	public void theTwinPageTogglesItsPanelFromTheManagerIcon() {
		User owner = loginAs("13996100005", "活动主J7U");
		// The event is created with group 0, so the page shows no group row, which the assert on
		// groupLayout below checks.
		JSONObject talk = event(owner, "J7U读书分享", 0, "31", 1, 511, "4", "N", "", OPEN);
		UzerEventDetailActivity page = open(UzerEventDetailActivity.class,
				new Intent().putExtra("eid", talk.getString("id")).putExtra("eventTitle", "J7U读书分享"));
		View icon = page.findViewById(R.id.manager), exitWrap = page.findViewById(R.id.exitWrap);
		assertTrue(waitFor(() -> icon.isShown() && text(page, R.id.startAddress).contains("苏州大学")));
		assertEquals(R.drawable.event_status1, shadowOf(page.findViewById(R.id.status).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, page.findViewById(R.id.groupLayout).getVisibility());

		// a finger on the icon
		int[] at = new int[2];
		// A real touch is sent at the icon's centre through the decor view, not performClick, so
		// the icon's touch handling is what opens the panel.
		icon.getLocationInWindow(at);
		View root = page.getWindow().getDecorView();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Both events use down time and event time 0; only the action differs between the two.
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f, 0));
		}
		// Lets any work posted by the touch handling run before the panel's visibility is read.
		idle(200);
		assertEquals(View.VISIBLE, exitWrap.getVisibility());
		page.findViewById(R.id.manageWrap).performClick();
		assertEquals(View.GONE, exitWrap.getVisibility());
	}

	@Test
	public void joinByTheFormPrefilledFromSavedAnswers() {
		User owner = register("13996100006", "活动主J8");
		// A checkbox question with two options, created by the owner; its id is appended to the
		// event's question list below.
		String sports = JSON.parseObject(api("POST", "/api/v1/questions", JSON.toJSONString(Map.of("title", "J8项目", "widgetType", "checkbox",
				"data", List.of("羽毛球", "游泳"), "channelType", 2)), owner.token)).getString("id");
		JSONObject earlier = event(owner, "J8春游", 0, "31", 2, 411, "6", "N", "", OPEN);
		JSONObject swim = event(owner, "J8游泳课", 0, "31", 2, 411, "2", "N", "1,11,7,9," + sports, OPEN);
		User user = loginAs("13996100007", "报名者J8");
		// An earlier join saves this user's answers; the new event's form is expected to fill its
		// rows from them.
		join(user, earlier, Map.of("姓名", "王小明", "性别", "女", "爱好", "爬山", "J8项目", List.of("游泳")));
		EventActivity page = page(swim);
		View joinWrap = page.findViewById(R.id.joinWrap);
		assertTrue(waitFor(() -> joinWrap.getVisibility() == View.VISIBLE));
		EventJoinActivity form = open(EventJoinActivity.class, click(page, R.id.join));
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.dynamicLayout);
		// Five rows, one for each entry in the event's question list, in the list's order; the
		// create button appears only after the rows are built.
		assertTrue(waitFor(() -> rows.getChildCount() == 5 && form.findViewById(R.id.create).isShown()));
		assertEquals("王小明", ((EditText) rows.getChildAt(0).findViewById(R.id.edit)).getText().toString());
		RadioGroup gender = (RadioGroup) rows.getChildAt(1).findViewById(R.id.radioGroup);
		assertEquals("女", ((RadioButton) gender.findViewById(gender.getCheckedRadioButtonId())).getText().toString());
		assertEquals("爬山", ((EditText) rows.getChildAt(3).findViewById(R.id.edit)).getText().toString());
		ViewGroup boxes = (ViewGroup) rows.getChildAt(4).findViewById(R.id.checkWrap);
		assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
		// The saved answer held only the second option, so only the second box starts checked.
		assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked());
		// The first row's delete icon is not shown.
		assertFalse(rows.getChildAt(0).findViewById(R.id.trash).isShown());

		((Spinner) rows.getChildAt(2).findViewById(R.id.spinner)).setSelection(1);
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		form.findViewById(R.id.create).performClick();
		assertTrue(waitFor(form::isFinishing));
		assertTrue(toasts().contains("已加入活动"));
		assertEquals(View.GONE, joinWrap.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.manager).getVisibility());
		// This event takes members without approval, so the join is marked Y at once.
		assertEquals("Y", isVerify(swim, user));
		JSONArray list = JSON.parseArray(api("GET", "/api/v1/events/" + swim.getString("id") + "/members", null, owner.token));
		// The newest member is last in the list, and its answers are stored as a JSON string, so
		// they are parsed a second time.
		JSONObject answers = JSON.parseObject(list.getJSONObject(list.size() - 1).getString("questions"));
		// JSONObject equality compares the maps, so the order of the keys does not matter.
		assertEquals(JSON.parseObject("{\"姓名\":\"王小明\",\"性别\":\"女\",\"情感状态\":\"恋爱中\",\"爱好\":\"爬山\",\"J8项目\":[\"羽毛球\",\"游泳\"]}"), answers);
	}

	@Test
	public void eachAnswerGoesUnderItsOwnQuestion() {
		User owner = register("13996100014", "活动主J8D");
		// the owner's own question repeats a default's title: the form shows it once
		String gender = JSON.parseObject(api("POST", "/api/v1/questions", JSON.toJSONString(Map.of("title", "性别", "widgetType", "input")),
				owner.token)).getString("id");
		// The list names the default 性别, then the owner's question with the same title, then 姓名;
		// only two rows are expected, radio first and text second.
		JSONObject tea = event(owner, "J8D茶话会", 0, "31", 2, 411, "3", "N", "11," + gender + ",1", OPEN);
		loginAs("13996100015", "报名者J8D");
		EventJoinActivity form = open(EventJoinActivity.class, new Intent().putExtra("eid", tea.getString("id")));
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.dynamicLayout);
		assertTrue(waitFor(() -> rows.getChildCount() == 2 && form.findViewById(R.id.create).isShown()));
		((RadioButton) ((RadioGroup) rows.getChildAt(0).findViewById(R.id.radioGroup)).getChildAt(1)).setChecked(true);
		((EditText) rows.getChildAt(1).findViewById(R.id.edit)).setText("韩梅梅");
		form.findViewById(R.id.create).performClick();
		assertTrue(waitFor(form::isFinishing));
		JSONArray list = JSON.parseArray(api("GET", "/api/v1/events/" + tea.getString("id") + "/members", null, owner.token));
		assertEquals(JSON.parseObject("{\"性别\":\"女\",\"姓名\":\"韩梅梅\"}"), JSON.parseObject(list.getJSONObject(list.size() - 1).getString("questions")));
	}

	@Test
	public void aJoinNeedingApprovalWaitsAndABlankAnswerIsRefused() {
		User owner = register("13996100008", "活动主J8B");
		// The same single question on both events; the first is created with Y and ends with a
		// pending join, the second with N.
		JSONObject checked = event(owner, "J8B需审核", 0, "31", 2, 411, "3", "Y", "1", OPEN);
		JSONObject open = event(owner, "J8B要填写", 0, "31", 2, 411, "3", "N", "1", OPEN);
		User user = loginAs("13996100009", "报名者J8B");

		EventJoinActivity form = open(EventJoinActivity.class, new Intent().putExtra("eid", checked.getString("id")));
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.dynamicLayout);
		assertTrue(waitFor(() -> rows.getChildCount() == 1));
		((EditText) rows.getChildAt(0).findViewById(R.id.edit)).setText("李四");
		form.findViewById(R.id.create).performClick();
		assertTrue(waitFor(form::isFinishing));
		assertTrue(toasts().contains("已提交申请，请等待审核"));
		// The join is waiting for approval, so the flag stays N; the owner's filtered list below
		// holds exactly this one applicant.
		assertEquals("N", isVerify(checked, user));
		assertEquals(1, JSON.parseArray(api("GET", "/api/v1/events/" + checked.getString("id") + "/members?isVerify=N", null, owner.token)).size());

		EventJoinActivity blank = open(EventJoinActivity.class, new Intent().putExtra("eid", open.getString("id")));
		ViewGroup blankRows = (ViewGroup) blank.findViewById(R.id.dynamicLayout);
		assertTrue(waitFor(() -> blankRows.getChildCount() == 1));
		((EditText) blankRows.getChildAt(0).findViewById(R.id.edit)).setText(" ");
		blank.findViewById(R.id.create).performClick();
		assertTrue(waitFor(() -> String.join(" ", toasts()).contains("请填写姓名")));
		assertFalse(blank.isFinishing());
		// The member count stays at one, so the refused form created no membership.
		assertEquals(1, JSON.parseArray(api("GET", "/api/v1/events/" + open.getString("id") + "/members", null, owner.token)).size());

		// a select question with no options yet: it can't be answered, and the server says so; a 爱好 with
		// boxes opens though the user's earlier 爱好 was a text
		join(user, open, Map.of("姓名", "李四", "爱好", "爬山"));
		// A select question created without a data list, so it has no options to pick.
		String slot = JSON.parseObject(api("POST", "/api/v1/questions", "{\"title\":\"J8B场次\",\"widgetType\":\"select\"}", owner.token)).getString("id");
		String hobby = JSON.parseObject(api("POST", "/api/v1/questions", "{\"title\":\"爱好\",\"widgetType\":\"checkbox\",\"data\":[\"爬山\"]}",
				owner.token)).getString("id");
		JSONObject noOptions = event(owner, "J8B选场次", 0, "31", 2, 411, "3", "N", slot + "," + hobby, OPEN);
		EventJoinActivity select = open(EventJoinActivity.class, new Intent().putExtra("eid", noOptions.getString("id")));
		// The form opening at all shows that the text answer for 爱好 did not block the checkbox
		// row.
		assertTrue(waitFor(() -> select.findViewById(R.id.create).isShown()));
		// Submitting with the select unanswered gets a toast that names the question, and the form
		// stays open.
		select.findViewById(R.id.create).performClick();
		assertTrue(waitFor(() -> String.join(" ", toasts()).contains("请填写J8B场次")));
		assertFalse(select.isFinishing());
	}

	@Test
	public void leaveWithAReasonAndTheJoinButtonComesBack() {
		User owner = register("13996100010", "活动主J10");
		JSONObject party = event(owner, "J10周五聚餐", 0, "31", 2, 412, "3", "N", "", OPEN);
		User member = loginAs("13996100011", "成员J10");
		// The member joins before the page opens, so the page loads in its member state.
		join(member, party, Map.of());
		EventActivity page = page(party);
		assertTrue(waitFor(() -> page.findViewById(R.id.manager).isShown()));
		assertEquals(View.GONE, page.findViewById(R.id.joinWrap).getVisibility());
		// Opens the panel that holds the exit button, whose label is checked next.
		page.findViewById(R.id.manger).performClick();
		assertEquals("退出活动", text(page, R.id.exit));
		EventLeaveActivity leave = open(EventLeaveActivity.class, click(page, R.id.exit));
		((EditText) leave.findViewById(R.id.leaveReason)).setText("临时有事");
		leave.findViewById(R.id.make_sure).performClick();
		assertTrue(waitFor(leave::isFinishing));
		assertTrue(toasts().contains("退出成功"));
		// The page that opened the leave screen updates in place after the leave, without being
		// rebuilt.
		assertEquals(View.VISIBLE, page.findViewById(R.id.joinWrap).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.manager).getVisibility());
		// After leaving, the user's membership reads N.
		assertEquals("N", isVerify(party, member));
	}

	@Test
	public void aMemberRatesAndSeesTheRatingListed() {
		User owner = register("13996100012", "活动主J11");
		JSONObject walk = event(owner, "J11古城夜游", 0, "31", 2, 411, "6", "N", "", OPEN);
		User member = loginAs("13996100013", "成员J11");
		join(member, walk, Map.of());
		EventActivity page = page(walk);
		assertTrue(waitFor(() -> page.findViewById(R.id.manager).isShown()));
		// another event's page opened since: the ratings stay this event's
		EventActivity other = page(event(owner, "J11另一场", 0, "31", 2, 411, "6", "N", "", OPEN));
		// The second page is fully shown before the first page's rating row is tapped.
		assertTrue(waitFor(() -> other.findViewById(R.id.joinWrap).isShown()));
		Intent toPraise = click(page, R.id.appraise_wrap);
		// The rating screen learns through the extra bundle that the viewer is a member.
		assertEquals("Y", toPraise.getBundleExtra("extra").getString("isMember"));
		EventPraiseActivity praise = open(EventPraiseActivity.class, toPraise);
		// No ratings yet: the empty layout and the rate button both show.
		assertTrue(waitFor(() -> praise.findViewById(R.id.emptyLayout).isShown()));
		assertTrue(praise.findViewById(R.id.appraiseBtn).isShown());
		// the list's end shown once
		assertEquals(1, ((ListView) praise.findViewById(R.id.appraiseList)).getFooterViewsCount());

		Intent toScore = click(praise, R.id.event_praise_btn);
		// The rate button finishes the list screen as it starts the scoring screen.
		assertTrue(praise.isFinishing());
		EventScoreActivity score = open(EventScoreActivity.class, toScore);
		((RatingBar) score.findViewById(R.id.rating)).setRating(4);
		((EditText) score.findViewById(R.id.content)).setText("夜景很美，路线合理");
		((CheckBox) score.findViewById(R.id.checkBox)).setChecked(true);
		// Submitting the rating starts a fresh list screen, whose intent is kept to open it below.
		Intent again = click(score, R.id.event_praise_btn2);
		assertTrue(toasts().contains("感谢您的评价~"));
		assertTrue(score.isFinishing());
		// Ratings are read without a token; this event has only the one just saved.
		JSONObject saved = JSON.parseArray(api("GET", "/api/v1/events/" + walk.getString("id") + "/appraises", null, null)).getJSONObject(0);
		assertEquals(4, saved.getIntValue("point"));
		assertEquals("Y", saved.getString("isAnonymity"));
		assertEquals("夜景很美，路线合理", saved.getString("comment"));

		EventPraiseActivity listed = open(EventPraiseActivity.class, again);
		ListView list = (ListView) listed.findViewById(R.id.appraiseList);
		assertTrue(waitFor(() -> texts(listed.getWindow().getDecorView()).contains("夜景很美，路线合理")
				&& text(listed, R.id.appraiseNum).equals("评价人数 1人")));
		assertEquals("综合评价 4.0分", text(listed, R.id.score));
		// A null view is enough here, because the item listener is given the position.
		list.performItemClick(null, 0, 0);
		AppraiseDetailActivity detail = open(AppraiseDetailActivity.class, waitForStartedActivity(listed));
		assertEquals("夜景很美，路线合理", text(detail, R.id.content));
	}

	@Test
	public void refreshedRatingsAreListedEachWithItsOwnStars() {
		User owner = register("13996100016", "活动主J11R");
		JSONObject bbq = event(owner, "J11R湖边烧烤", 0, "31", 2, 411, "3", "N", "", OPEN);
		User first = register("13996100017", "成员甲J11R"), second = register("13996100018", "成员乙J11R");
		join(first, bbq, Map.of());
		join(second, bbq, Map.of());
		String appraises = "/api/v1/events/" + bbq.getString("id") + "/appraises";
		// The first rating exists before the screen opens; the second is added after it has
		// loaded.
		api("POST", appraises, JSON.toJSONString(Map.of("point", 5, "comment", "J11R炭火正好", "isAnonymity", "Y")), first.token);
		Bundle extra = new Bundle();
		extra.putString("eid", bbq.getString("id"));
		// The screen takes the event id inside a bundle under the key "extra", not as a top-level
		// extra.
		EventPraiseActivity praise = open(EventPraiseActivity.class, new Intent().putExtra("extra", extra));
		ListView list = (ListView) praise.findViewById(R.id.appraiseList);
		assertTrue(waitFor(() -> texts(praise.getWindow().getDecorView()).contains("J11R炭火正好")));

		// a rating added meanwhile shows after a refresh, and its row opens it
		api("POST", appraises, JSON.toJSONString(Map.of("point", 2, "comment", "J11R人太多", "isAnonymity", "Y")), second.token);
		// Calls the refresh handler directly, as a pull on the list would.
		praise.onRefresh();
		assertTrue(waitFor(() -> texts(praise.getWindow().getDecorView()).contains("J11R人太多")));
		// The newer rating is the second row, so position 1 must open it.
		list.performItemClick(null, 1, 1);
		assertEquals("J11R人太多", waitForStartedActivity(praise).getStringExtra("eventAppraise"));

		// the five stars' row reused for the two stars' rating
		android.widget.ListAdapter rows = list.getAdapter();
		// Row 0's view is passed as convertView for row 1, so the adapter gets a view that already
		// shows five stars. Exactly two filled stars prove that the adapter resets the stars
		// beyond the rating.
		ViewGroup stars = (ViewGroup) rows.getView(1, rows.getView(0, null, list), list).findViewById(R.id.rating);
		int filled = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			android.graphics.drawable.Drawable star = ((android.widget.ImageView) stars.getChildAt(i)).getDrawable();
			filled += shadowOf(star).getCreatedFromResId() == R.drawable.rating_yes ? 1 : 0;
		}
		assertEquals(2, filled);
	}
}
