package com.taldedex;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.activity.CreateInquiryActivity;
import com.taldedex.activity.ReplyInquiryActivity;
import com.taldedex.activity.event.DealEventInquriyActivity;
import com.taldedex.activity.event.EventInquiryListActivity;
import com.taldedex.activity.event.EventManageActivity;
import com.taldedex.activity.group.DealwithInquiriesActivity;
import com.taldedex.activity.group.GroupInquiryListActivity;
import com.taldedex.domain.Event;
import com.taldedex.domain.Inquiry;
import com.taldedex.domain.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import cn.salesuite.saf.route.Router;

import static com.taldedex.EventAdminTest.event;
import static com.taldedex.EventAdminTest.open;
import static com.taldedex.EventAdminTest.openNext;
import static com.taldedex.EventAdminTest.tapRow;
import static com.taldedex.EventAdminTest.text;
import static com.taldedex.EventAdminTest.texts;
import static com.taldedex.EventAdminTest.touchRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Questions about an event or a group (J12): asked from its question list, answered by its admin.
 */
@Config(qualifiers = "h1200dp")
public class InquiryTest extends AppTest {

	@After
	public void closeScreens() {
		EventAdminTest.closeAll();
	}

	/** The screen the application's Router started last. */
	static Intent routed() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The inquiry as the server keeps it, found in the parent's list. */
	static JSONObject inquiry(String parent, String question) {
		for (Object i : JSON.parseArray(api("GET", "/api/v1/" + parent + "/inquiries", null, null))) {
			if (question.equals(((JSONObject) i).getString("question"))) {
				return (JSONObject) i;
			}
		}
		return null;
	}

	static boolean told(User user, String name) {
		return api("GET", "/api/v1/msg-center", null, user.token).contains("\"name\":\"" + name + "\"");
	}

	@Test
	public void askAndAnswerAboutAnEvent() {
		User owner = register("13952000101", "答疑主办");
		Event event = event(owner, "答疑活动J12", 0, "N", "");
		User asker = loginAs("13952000102", "提问者");
		EventInquiryListActivity questions = open(EventInquiryListActivity.class, new Intent().putExtra("eid", event.id));
		ListView list = questions.findViewById(R.id.inquiryList);
		assertTrue(waitFor(() -> questions.findViewById(R.id.emptyLayout).isShown()));
		questions.findViewById(R.id.right).performClick();
		CreateInquiryActivity ask = openNext(CreateInquiryActivity.class, questions);
		((EditText) ask.findViewById(R.id.edit)).setText("要带头盔吗");
		ask.findViewById(R.id.act_create_btn).performClick();
		assertTrue(waitFor(ask::isFinishing));
		assertTrue(waitFor(() -> texts(list).contains("要带头盔吗")));
		assertEquals("N", inquiry("events/" + event.id, "要带头盔吗").getString("isRevert"));

		User.currentUser().login(owner);
		EventManageActivity manage = open(EventManageActivity.class, new Intent().putExtra("event", event));
		manage.findViewById(R.id.dealWithWrap).performClick();
		DealEventInquriyActivity deal = openNext(DealEventInquriyActivity.class, manage);
		ListView unanswered = deal.findViewById(R.id.inquiryList);
		assertTrue(waitFor(() -> texts(unanswered).contains("要带头盔吗")));
		tapRow(unanswered, 0);
		ReplyInquiryActivity reply = openNext(ReplyInquiryActivity.class, deal);
		assertEquals("要带头盔吗", text(reply, R.id.question));
		((EditText) reply.findViewById(R.id.edit)).setText("要，自备");
		reply.findViewById(R.id.reply).performClick();
		assertTrue(waitFor(reply::isFinishing));
		// the answered tab shows it, and so does the event's list
		assertTrue(waitFor(() -> texts(unanswered).contains("要，自备") && texts(list).contains("要，自备")));
		// the answered tab tapped twice: both screens' reloads are in flight together, and each
		// list shows the question once
		deal.findViewById(R.id.replyed).performClick();
		deal.findViewById(R.id.replyed).performClick();
		idle(500);
		assertEquals(1, Collections.frequency(texts(unanswered), "要带头盔吗"));
		assertEquals(1, Collections.frequency(texts(list), "要带头盔吗"));
		JSONObject saved = inquiry("events/" + event.id, "要带头盔吗");
		assertEquals("Y", saved.getString("isRevert"));
		assertEquals("要，自备", saved.getString("revert"));
		assertTrue(told(asker, "event.inquiry.revert"));
	}

	@Test
	public void replyToAQuestionNotYetAnsweredOfAnAskerWithoutPortrait() {
		// as a list's answer gives it: no revert yet, and no portrait stored for the asker
		Inquiry inquiry = JSON.parseObject("{\"id\":\"1\",\"question\":\"几点出发？\",\"isRevert\":\"N\",\"createdTime\":\"1700000000\","
				+ "\"user\":{\"id\":\"2\",\"nickName\":\"无头像者\"}}", Inquiry.class);
		ReplyInquiryActivity reply = open(ReplyInquiryActivity.class, new Intent().putExtra(ReplyInquiryActivity.INQUIRY, inquiry));
		assertEquals("几点出发？", text(reply, R.id.question));
		assertEquals("无头像者", text(reply, R.id.nickName));
		assertEquals("", text(reply, R.id.edit));
	}

	@Test
	public void askAndAnswerAboutAGroup() {
		User owner = register("13952000201", "答疑群主");
		String gid = JSON.parseObject(api("POST", "/api/v1/groups", JSON.toJSONString(Map.of("name", "答疑群J12", "cityId", "29",
				"typeId", 2, "societyId", 301, "isVerify", "N")), owner.token)).getString("id");
		User asker = loginAs("13952000202", "群提问者");
		// as the group's page opens it
		Router.getInstance().open("inquiries/" + gid);
		GroupInquiryListActivity questions = open(GroupInquiryListActivity.class, routed());
		ListView list = questions.findViewById(R.id.inquiryList);
		assertTrue(waitFor(() -> questions.findViewById(R.id.emptyLayout).isShown()));
		questions.findViewById(R.id.inquiry).performClick();
		CreateInquiryActivity ask = openNext(CreateInquiryActivity.class, questions);
		assertEquals("G", ask.getIntent().getStringExtra("type"));
		((EditText) ask.findViewById(R.id.edit)).setText("周末活动吗");
		ask.findViewById(R.id.act_create_btn).performClick();
		assertTrue(waitFor(ask::isFinishing));
		assertTrue(waitFor(() -> texts(list).contains("周末活动吗")));

		User.currentUser().login(owner);
		// as the group's admin menu opens it
		Router.getInstance().open("dealwithInquiries/" + gid);
		ActivityController<DealwithInquiriesActivity> deal = Robolectric.buildActivity(DealwithInquiriesActivity.class, routed()).setup();
		EventAdminTest.opened.add(deal);
		ListView unanswered = deal.get().findViewById(R.id.inquiryList);
		assertTrue(waitFor(() -> texts(unanswered).contains("周末活动吗")));
		tapRow(unanswered, 0);
		ReplyInquiryActivity reply = openNext(ReplyInquiryActivity.class, deal.get());
		((EditText) reply.findViewById(R.id.edit)).setText("每周六");
		reply.findViewById(R.id.reply).performClick();
		assertTrue(waitFor(reply::isFinishing));
		// back on the list: the unanswered tab is empty, the answered tab has it
		deal.pause().resume();
		assertTrue(waitFor(() -> deal.get().findViewById(R.id.emptyLayout).isShown()));
		deal.get().findViewById(R.id.replyed).performClick();
		// back again before the tab's list came: a second load of it in flight
		deal.pause().resume();
		assertTrue(waitFor(() -> texts(unanswered).contains("每周六")));
		idle(500);
		assertEquals(1, Collections.frequency(texts(unanswered), "周末活动吗"));
		assertEquals("每周六", inquiry("groups/" + gid, "周末活动吗").getString("revert"));
		assertTrue(told(asker, "group.inquiry.revert"));

		// back to the unanswered tab; the answered tab's list, asked for before, comes after it
		deal.get().findViewById(R.id.no_reply).performClick();
		assertTrue(waitFor(() -> deal.get().findViewById(R.id.emptyLayout).isShown()));
		deal.get().getReplyed();
		idle(500);
		assertTrue(deal.get().findViewById(R.id.emptyLayout).isShown());
		assertFalse(texts(unanswered).contains("周末活动吗"));
	}

	/** The user scrolls to the list's end and stops there, times times before the list answers. */
	static void stopAtEnd(ListView list, int times) throws Exception {
		list.setSelection(list.getCount() - 1);
		assertTrue(waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1));
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		for (int n = 0; n < times; n++) {
			((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** The rows a list holds, shown or not, less its footers. */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void groupQuestionsPageByPage() throws Exception {
		User owner = register("13952000301", "翻页群主");
		String gid = JSON.parseObject(api("POST", "/api/v1/groups", JSON.toJSONString(Map.of("name", "翻页群J12", "cityId", "29",
				"typeId", 2, "societyId", 301, "isVerify", "N")), owner.token)).getString("id");
		User asker = loginAs("13952000302", "翻页提问者");
		for (int n = 1; n <= 25; n++) {
			api("POST", "/api/v1/inquiries", JSON.toJSONString(Map.of("type", "G", "parentId", gid, "question", "第" + n + "问")), asker.token);
		}
		GroupInquiryListActivity questions = open(GroupInquiryListActivity.class, new Intent().putExtra("gid", gid));
		ListView list = questions.findViewById(R.id.inquiryList);
		assertTrue(waitFor(() -> texts(list).contains("第1问")));
		// a reload while the rows show, and a finger on a row before it answers
		questions.onUpdateGroupInquiryEvent(null);
		touchRow(list, 0);
		idle(300);

		// stopping at the bottom twice before the next page answers: it comes once, then the end
		stopAtEnd(list, 2);
		assertTrue(waitFor(() -> list.getFooterViewsCount() > 0));
		idle(500);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(25, rows(list));

		reloadShowsTheEndOnlyAtItsEnd(list, () -> questions.onUpdateGroupInquiryEvent(null));
	}

	/** A reload of a list of 25 (a new question asked) shows no end while pages remain, and one when they end. */
	static void reloadShowsTheEndOnlyAtItsEnd(ListView list, Runnable reload) throws Exception {
		reload.run();
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(waitFor(() -> rows(list) == 20));
		stopAtEnd(list, 1);
		assertTrue(waitFor(() -> rows(list) == 25));
		idle(300);
		assertEquals(1, list.getFooterViewsCount());
	}

	/** 25 questions on an event: a page that fails offline comes at the next stop, and a reload shows the end only when the pages end again. */
	@Test
	public void eventQuestionsPageByPage() throws Exception {
		Event event = event(register("13952000401", "翻页主办"), "翻页活动J12", 0, "N", "");
		User asker = loginAs("13952000402", "活动翻页提问者");
		for (int n = 1; n <= 25; n++) {
			api("POST", "/api/v1/inquiries", JSON.toJSONString(Map.of("type", "E", "parentId", event.id, "question", "第" + n + "问")), asker.token);
		}
		EventInquiryListActivity questions = open(EventInquiryListActivity.class, new Intent().putExtra("eid", event.id));
		ListView list = questions.findViewById(R.id.inquiryList);
		assertTrue(waitFor(() -> rows(list) == 20));
		offline(() -> {
			stopAtEnd(list, 1);
			idle(1000);
		});
		stopAtEnd(list, 1);
		assertTrue(waitFor(() -> rows(list) == 25));
		idle(300);
		assertEquals(1, list.getFooterViewsCount());
		reloadShowsTheEndOnlyAtItsEnd(list, () -> questions.onUpdateGroupInquiryEvent(null));
	}
}
