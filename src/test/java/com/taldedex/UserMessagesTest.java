/*
 * Robolectric tests cover another user's profile page, the grid and list screens opened from it,
 * and the message center. api calls set up the users, groups, events, posts and actions behind
 * them, which in turn leave messages. Static helpers create a group or event with a fixed city,
 * type and society, pull ids out of replies, read view text, and count list rows without footers.
 * assertEventsOpen and inTheirs are shared between tests. Screens are reached either through a
 * Router path, whose started Intent is then built into the activity, or by building an activity
 * with explicit extras. The message tests check the counts on the main screen's messages tab, the
 * order and read state of the list, paging and emptying on refresh, and that every message name
 * routes to its screen with the right id.
 */
package com.taldedex;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.event.EventActivity;
import com.taldedex.activity.event.EventInquiryListActivity;
import com.taldedex.activity.event.EventManageActivity;
import com.taldedex.activity.event.UzerEventDetailActivity;
import com.taldedex.activity.group.GroupInquiryListActivity;
import com.taldedex.activity.group.GroupManagerActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.activity.group.VerifyGroupMemberActivity;
import com.taldedex.activity.message.MessageListActivity;
import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.activity.quan.SingleQuanActivity;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.activity.user.UserEventActivity;
import com.taldedex.activity.user.UserGroupActivity;
import com.taldedex.adapter.MessageListAdapter;
import com.taldedex.domain.Event;
import com.taldedex.domain.User;
import com.taldedex.domain.message.MessageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cn.salesuite.saf.route.Router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's page with their groups and events (J22) and the message center (J24).
 */
public class UserMessagesTest extends AppTest {

	/** A group of the owner's; isVerify "Y" makes joining wait for approval. */
	static String group(User owner, String name, String isVerify) {
		// The reply's id field is the new group's id. name and isVerify go into the JSON text as
		// they are, so they must not contain quote characters.
		return JSON.parseObject(api("POST", "/api/v1/groups", "{\"name\":\"" + name + "\",\"cityId\":\"29\",\"typeId\":2,\"societyId\":301,"
				+ "\"isVerify\":\"" + isVerify + "\",\"intro\":\"介绍\"}", owner.token)).getString("id");
	}

	/** An event open for enrolment until endIn seconds from now, when it also ends. */
	static String event(User owner, String title, String gid, String isVerify, int endIn) {
		JSONObject f = new JSONObject();
		f.put("title", title);
		f.put("groupId", gid);
		// Times are ISO local date-times without nanoseconds. Enrolment opened a day ago and
		// closes endIn-2 seconds from now, and the event starts at endIn-1 and ends at endIn. For
		// example, endIn 4 closes enrolment in 2 s, starts in 3 s and ends in 4 s.
		f.put("enterStartTime", LocalDateTime.now().minusDays(1).withNano(0).toString());
		f.put("enterEndTime", LocalDateTime.now().plusSeconds(endIn - 2).withNano(0).toString());
		f.put("startTime", LocalDateTime.now().plusSeconds(endIn - 1).withNano(0).toString());
		f.put("endTime", LocalDateTime.now().plusSeconds(endIn).withNano(0).toString());
		f.put("cityId", "29");
		f.put("typeId", 2);
		f.put("societyId", 301);
		f.put("endAddress", "集合点");
		f.put("isVerify", isVerify);
		// /e/create answers with a page, not JSON. Because the leading .* is greedy, the regex
		// keeps the digits of the last href="/e/N" on the page; if nothing matches, the whole page
		// comes back unchanged.
		return api("POST", "/e/create", f.toJSONString(), owner.token).replaceAll("(?s).*href=\"/e/(\\d+)\".*", "$1");
	}

	static String id(String json) {
		return JSON.parseObject(json).getString("id");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Seconds in a day, 86400; 3 * DAY keeps test events open for three days.
	 */
	static final int DAY = 24 * 3600;

	// ---------------------------------------------------------------- J22

	@Test
	public void userPageWithGroupsAndEvents() {
		User owner = register("13932000001", "组织者");
		User target = register("13932000002", "小明");
		loginAs("13932000003", "访客");
		// hiddenArray "qq" hides that field on the page, which qqWrap being GONE confirms below.
		api("PUT", "/api/v1/users/" + target.uid, "{\"company\":\"塔德\",\"school\":\"复旦\",\"qq\":\"12345\",\"gender\":\"男\","
				+ "\"hiddenArray\":\"qq\"}", target.token);
		String gid = group(owner, "徒步群J22", "N");
		api("POST", "/api/v1/groups/" + gid + "/members", "{}", target.token);
		// groupId "0" makes an event outside any group; groupEventsOpenEachEvent relies on such an
		// event being left out of a group's list.
		String eid = event(owner, "J22夜爬", "0", "N", 3 * DAY);
		api("POST", "/api/v1/events/" + eid + "/members", "{}", target.token);
		// Two posts in the group make the grid cell's new-posts badge read "2".
		api("POST", "/api/v1/groups/" + gid + "/quans", "{\"content\":\"一\"}", owner.token);
		api("POST", "/api/v1/groups/" + gid + "/quans", "{\"content\":\"二\"}", owner.token);

		// Router starts from the application, so the Intent is taken from the application's shadow
		// and fed to buildActivity.
		Router.getInstance().open("uid/" + target.uid);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
		View root = page.getWindow().getDecorView();
		// The profile loads after setup, so the test waits for the nickname and then checks the
		// other fields right away.
		assertTrue(waitFor(() -> "小明".equals(text(root, R.id.nickName))));
		assertEquals("塔德", text(root, R.id.company));
		assertEquals("复旦", text(root, R.id.school));
		assertEquals(View.VISIBLE, root.findViewById(R.id.companyWrap).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.qqWrap).getVisibility());
		// Gender "男" shows as the ic_male drawable.
		assertEquals(R.drawable.ic_male, shadowOf(((android.widget.ImageView) root.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
		assertEquals("1", text(root, R.id.eventNum));
		assertEquals("1", text(root, R.id.groupNum));

		// their groups: a grid with the new posts' badge, pull to refresh, a cell opens the group
		root.findViewById(R.id.enter_groups_layout).performClick();
		Intent groupsIntent = shadowOf(page).getNextStartedActivity();
		UserGroupActivity groups = Robolectric.buildActivity(UserGroupActivity.class, groupsIntent).setup().get();
		PullToRefreshGridView pull = groups.findViewById(R.id.userGroupGrid);
		GridView grid = pull.getRefreshableView();
		// The adapter can still be null before the first load, hence the null check.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("徒步群J22", text(cell, R.id.groupname));
		assertEquals("2", text(cell, R.id.newfeedsNum));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.newfeedsNum).getVisibility());
		String gid2 = group(owner, "读书群J22", "N");
		api("POST", "/api/v1/groups/" + gid2 + "/members", "{}", target.token);
		// Calling onRefresh directly stands in for a pull. The second group was joined just
		// before, so the count must reach 2.
		groups.onRefresh(pull);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
		// Position 0 must still be the first group, so the newer group does not push it down.
		grid.performItemClick(null, 0, 0);
		Intent groupPage = shadowOf(groups).getNextStartedActivity();
		assertEquals(UserGroupDetailActivity.class.getName(), groupPage.getComponent().getClassName());
		assertEquals(gid, groupPage.getStringExtra("gid"));
		assertEquals("徒步群J22", groupPage.getStringExtra("name"));

		// their events: a row opens the event
		root.findViewById(R.id.enter_events_layout).performClick();
		Intent eventsIntent = nextStarted(page);
		// The events screen opened from a user's page carries type "1".
		assertEquals("1", eventsIntent.getStringExtra("type"));
		assertEventsOpen(eventsIntent, "Ta的活动", eid, "J22夜爬");
	}

	/** The events screen lists exactly the one event, and its row opens the event's page. */
	static void assertEventsOpen(Intent intent, String title, String eid, String eventTitle) {
		UserEventActivity events = Robolectric.buildActivity(UserEventActivity.class, intent).setup().get();
		ListView list = events.findViewById(R.id.userEventList);
		assertEquals(title, text(events.getWindow().getDecorView(), R.id.title));
		assertTrue(waitFor(() -> rows(list) == 1));
		assertEquals(eventTitle, ((Event) list.getAdapter().getItem(0)).title);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(events).getNextStartedActivity();
		assertEquals(UzerEventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(eid, detail.getStringExtra("eid"));
		assertEquals(eventTitle, detail.getStringExtra("eventTitle"));
	}

	/** Their rows open from a page whose summary failed; a pull on an empty groups grid completes. */
	@Test
	public void userPageRowsWithoutSummary() {
		// uid 999999 belongs to no user, so the summary load fails and a toast appears. The rows
		// below must still pass the uid on: as the String "uid" to events, and as the int "userid"
		// to groups.
		UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("uid", "999999")).setup().get();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		page.findViewById(R.id.enter_events_layout).performClick();
		assertEquals("999999", nextStarted(page).getStringExtra("uid"));
		page.findViewById(R.id.enter_groups_layout).performClick();
		assertEquals(999999, nextStarted(page).getIntExtra("userid", 0));

		User target = register("13932009001", "无群组");
		UserGroupActivity groups = Robolectric.buildActivity(UserGroupActivity.class,
				new Intent().putExtra("userid", Integer.parseInt(target.uid))).setup().get();
		assertTrue(waitFor(() -> groups.findViewById(R.id.userEmptyLayout).getVisibility() == View.VISIBLE));
		PullToRefreshGridView pull = groups.findViewById(R.id.userGroupGrid);
		// a pull: the grid shows it refreshing and tells the screen
		pull.setRefreshing(false);
		groups.onRefresh(pull);
		// On an empty grid the refresh must still end; otherwise the grid would stay refreshing.
		assertTrue(waitFor(() -> !pull.isRefreshing()));
	}

	@Test
	public void groupEventsOpenEachEvent() {
		User owner = loginAs("13932000011", "群主J22");
		String gid = group(owner, "活动群J22", "N");
		String eid = event(owner, "J22群活动", gid, "N", 3 * DAY);
		event(owner, "J22个人活动", "0", "N", 3 * DAY);
		// The path carries type 2, the group id, and the literal text "null" as uid. Only the
		// group's event may be listed, since assertEventsOpen requires exactly one row.
		Router.getInstance().open("type/2/gid/" + gid + "/uid/null");
		assertEventsOpen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "群组活动", eid, "J22群活动");
	}

	// ---------------------------------------------------------------- J24

	@Test
	public void messageCenterFromMessagesTab() {
		User me = loginAs("13932000021", "收信人");
		User other = register("13932000022", "发信人");
		// isVerify "Y" turns the other user's join into an application. The join and the inquiry
		// give two group messages, the enrolment gives one event message, and the comment gives
		// one post message.
		String gid = group(me, "消息群J24", "Y");
		String eid = event(me, "J24活动", "0", "N", 3 * DAY);
		String quanId = id(api("POST", "/api/v1/groups/" + gid + "/quans", "{\"content\":\"我的帖\"}", me.token));
		api("POST", "/api/v1/groups/" + gid + "/members", "{}", other.token);
		api("POST", "/api/v1/inquiries", "{\"type\":\"G\",\"parentId\":\"" + gid + "\",\"question\":\"几点?\"}", other.token);
		api("POST", "/api/v1/events/" + eid + "/members", "{}", other.token);
		api("POST", "/api/v1/quans/" + quanId + "/comments", "{\"comment\":\"顶\"}", other.token);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabBottomMessage).performClick();
		idle(300);
		// The messages tab's fragment is found by tag "1", and its counts are read from its own
		// view.
		View tab = main.getSupportFragmentManager().findFragmentByTag("1").getView();
		assertTrue(waitFor(() -> "2".equals(text(tab, R.id.tvGroupNum))));
		assertEquals("1", text(tab, R.id.tvEventNum));
		assertEquals("1", text(tab, R.id.tvQuanNum));

		tab.findViewById(R.id.rlGroup).performClick();
		Intent intent = nextStarted(main);
		assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
		MessageListActivity center = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
		ListView list = center.findViewById(R.id.lvGroupMessage);
		// The newest message comes first, so the inquiry, sent after the join, heads the list.
		assertTrue(waitFor(() -> rows(list) == 2));
		assertEquals("群组消息", text(center.getWindow().getDecorView(), R.id.title));
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("咨询了", text(newest, R.id.message_title));
		assertEquals("消息群J24", text(newest, R.id.message_body));
		assertEquals("发信人", text(newest, R.id.message_user));
		assertEquals("申请加入", text(list.getAdapter().getView(1, null, list), R.id.message_title));

		// read: the group count goes, the others stay
		assertTrue(waitFor(() -> tab.findViewById(R.id.tvGroupNum).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tvEventNum).getVisibility());
		assertEquals(0, JSON.parseObject(api("GET", "/api/v1/msg-center/extra", null, me.token)).getIntValue("msgGroupNum"));

		// pull to refresh brings a new message to the top
		api("DELETE", "/api/v1/groups/" + gid + "/members", null, other.token);
		center.onRefresh();
		assertTrue(waitFor(() -> rows(list) == 3));
		assertEquals("退出了", text(list.getAdapter().getView(0, null, list), R.id.message_title));
	}

	/**
	 * Paging runs again after a refresh, a refresh that finds nothing empties the list, and a
	 * sender without a portrait still gets a row.
	 */
	@Test
	public void messageCenterPagesAfterRefreshAndEmpties() {
		User me = loginAs("13932009011", "翻页收信人");
		User other = register("13932009012", "翻页发信人");
		String quanId = id(api("POST", "/api/v1/groups/" + group(me, "翻页群J24", "N") + "/quans", "{\"content\":\"帖\"}", me.token));
		// Twenty comments give exactly twenty rows on the first load; scrolling then finds no more
		// and sets isCompleted.
		for (int i = 0; i < 20; i++) {
			api("POST", "/api/v1/quans/" + quanId + "/comments", "{\"comment\":\"评" + i + "\"}", other.token);
		}
		// The raw reply is kept for the portrait-less row built at the end.
		String page = api("GET", "/api/v1/msg-center?type=quan", null, me.token);
		MessageListActivity center = Robolectric.buildActivity(MessageListActivity.class, new Intent().putExtra("type", 2)).setup().get();
		ListView list = center.findViewById(R.id.lvGroupMessage);
		assertTrue(waitFor(() -> rows(list) == 20));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports the last item as visible and the list as idle, which is what triggers loading
		// the next page.
		Runnable toBottom = () -> {
			scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		};
		toBottom.run();
		assertTrue(waitFor(() -> (boolean) field(center, "isCompleted")));

		api("POST", "/api/v1/quans/" + quanId + "/comments", "{\"comment\":\"第21条\"}", other.token);
		center.onRefresh();
		// The refresh must clear isCompleted and set current to 20 again, so the next scroll
		// fetches the 21st message.
		assertTrue(waitFor(() -> !(boolean) field(center, "isCompleted") && (int) field(center, "current") == 20));
		toBottom.run();
		assertTrue(waitFor(() -> rows(list) == 21));

		((Map<?, JSONObject>) field(server, "messages")).values().removeIf(m -> me.uid.equals(m.getString("toUserId")));
		// With the recipient's messages removed from the server's map, the refresh finds none: the
		// empty view shows, and the list count equal to the footer count means no rows remain.
		center.onRefresh();
		assertTrue(waitFor(() -> center.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE));
		idle(200);
		assertEquals(list.getFooterViewsCount(), list.getCount());

		JSONArray messages = JSON.parseArray(page);
		JSONObject sender = messages.getJSONObject(0).getJSONObject("user");
		sender.remove("portrait");
		// The sender goes back as a JSON string without portrait, and the adapter must still fill
		// in the name.
		messages.getJSONObject(0).put("user", sender.toJSONString());
		View row = new MessageListAdapter(center, JSON.parseArray(messages.toJSONString(), MessageBean.class), 2).getView(0, null, list);
		assertEquals("翻页发信人", text(row, R.id.message_user));
	}

	/** Rows of a list less its footers. */
	static int rows(ListView list) {
		// A null adapter counts as zero rows, so waits can start before the list has loaded.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}
	/** In their group or event (kind "groups" or "events", inquiry type G or E): approved, leaving, refused, imported by mobile, answered. */
	static void inTheirs(User me, String mobile, User other, String kind, String type, String id) {
		// me applies and other approves, me leaves, me applies again and other refuses (DELETE on
		// me's uid), other imports me by mobile, then me asks and other answers. For me this
		// yields approve, disapprove, import and inquiry-revert messages.
		String members = "/api/v1/" + kind + "/" + id + "/members";
		api("POST", members, "{}", me.token);
		api("POST", members + "/" + me.uid, null, other.token);
		api("DELETE", members, null, me.token);
		api("POST", members, "{}", me.token);
		api("DELETE", members + "/" + me.uid, null, other.token);
		api("PUT", members, "{\"手机\":\"" + mobile + "\"}", other.token);
		String inquiry = id(api("POST", "/api/v1/inquiries", "{\"type\":\"" + type + "\",\"parentId\":\"" + id + "\",\"question\":\"?\"}", me.token));
		api("PUT", "/api/v1/inquiries/" + inquiry, "{\"revert\":\"!\"}", other.token);
	}

	/**
	 * Other users' actions leave the recipient a message of every name; tapping each opens the
	 * screen its eventParams.name routes to, with the id it needs.
	 */
	@Test
	public void messagesRouteByName() {
		User me = loginAs("13932000031", "路由收信人");
		User other = register("13932000032", "路由发信人");
		String gx = group(me, "我的群J24", "Y"), gy = group(other, "他的群J24", "Y");
		String ex = event(me, "J24我的活动", "0", "Y", 3 * DAY), ey = event(other, "J24他的活动", "0", "Y", 3 * DAY);
		// group: joining, asking and leaving my group; approved, refused, imported and answered in theirs
		api("POST", "/api/v1/groups/" + gx + "/members", "{}", other.token);
		api("POST", "/api/v1/inquiries", "{\"type\":\"G\",\"parentId\":\"" + gx + "\",\"question\":\"?\"}", other.token);
		api("DELETE", "/api/v1/groups/" + gx + "/members", null, other.token);
		inTheirs(me, "13932000031", other, "groups", "G", gy);
		// event: the same on events, an event made in their group and one that ends
		api("POST", "/api/v1/events/" + ex + "/members", "{}", other.token);
		api("POST", "/api/v1/inquiries", "{\"type\":\"E\",\"parentId\":\"" + ex + "\",\"question\":\"?\"}", other.token);
		inTheirs(me, "13932000031", other, "events", "E", ey);
		String ec = event(other, "J24群里的活动", gy, "N", 3 * DAY);
		// endIn 4 makes this event end about four seconds from now; me enrols so that its finish
		// reaches me.
		String ef = event(other, "J24就要结束", "0", "N", 4);
		api("POST", "/api/v1/events/" + ef + "/members", "{}", me.token);
		// post: their new post, a like, a comment on mine and a reply to my comment
		String qy = id(api("POST", "/api/v1/groups/" + gy + "/quans", "{\"content\":\"他的帖\"}", other.token));
		String qx = id(api("POST", "/api/v1/groups/" + gy + "/quans", "{\"content\":\"我的帖\"}", me.token));
		api("POST", "/api/v1/quans/" + qx + "/zans", null, other.token);
		String reply = id(api("POST", "/api/v1/quans/" + qx + "/comments", "{\"comment\":\"评\"}", other.token));
		String myComment = id(api("POST", "/api/v1/quans/" + qy + "/comments", "{\"comment\":\"我评\"}", me.token));
		api("POST", "/api/v1/comments/" + myComment + "/comments", "{\"comment\":\"回\"}", other.token);
		// 4500 ms runs past that four-second end, so the finish message exists before the lists
		// load.
		idle(4500);

		// Maps each message name to {screen class, extra key, expected id}.
		Map<String, Object[]> routes = new HashMap<>();
		for (String name : new String[] {"group.user.approve", "group.user.import", "group.user.disapprove"}) {
			routes.put(name, new Object[] {UserGroupDetailActivity.class, "gid", gy});
		}
		routes.put("group.inquiry.post", new Object[] {GroupManagerActivity.class, "gid", gx});
		routes.put("group.user.quit", new Object[] {GroupManagerActivity.class, "gid", gx});
		routes.put("group.inquiry.revert", new Object[] {GroupInquiryListActivity.class, "gid", gy});
		routes.put("group.user.join", new Object[] {VerifyGroupMemberActivity.class, "gid", gx});
		for (String name : new String[] {"event.user.approve", "event.user.disapprove", "event.user.import"}) {
			routes.put(name, new Object[] {EventActivity.class, "eid", ey});
		}
		routes.put("event.create", new Object[] {EventActivity.class, "eid", ec});
		routes.put("event.finish", new Object[] {EventActivity.class, "eid", ef});
		routes.put("event.inquiry.post", new Object[] {EventManageActivity.class, "eid", ex});
		routes.put("event.user.join", new Object[] {EventManageActivity.class, "eid", ex});
		routes.put("event.inquiry.revert", new Object[] {EventInquiryListActivity.class, "eid", ey});
		routes.put("group.quan.create", new Object[] {QuanDetailsActivity.class, "quanId", qy});
		routes.put("group.quan.zan", new Object[] {QuanDetailsActivity.class, "quanId", qx});
		routes.put("group.quan.reply", new Object[] {SingleQuanActivity.class, "replyId", reply});
		routes.put("quan.comment.reply", new Object[] {SingleQuanActivity.class, "replyId", myComment});

		Set<String> seen = new HashSet<>();
		// Types 0 to 2 are the three lists; the other tests use 0 for groups and 2 for posts.
		for (int type = 0; type <= 2; type++) {
			MessageListActivity center = Robolectric.buildActivity(MessageListActivity.class, new Intent().putExtra("type", type)).setup().get();
			ListView list = center.findViewById(R.id.lvGroupMessage);
			assertTrue(waitFor(() -> rows(list) > 0));
			for (int pos = 0; pos < rows(list); pos++) {
				String name = ((MessageBean) list.getAdapter().getItem(pos)).getEventParams().getName();
				// A name missing from the map makes route null and fails the test at route[0].
				Object[] route = routes.get(name);
				list.performItemClick(null, pos, pos);
				Intent next = shadowOf(center).getNextStartedActivity();
				assertEquals(name, ((Class<?>) route[0]).getName(), next.getComponent().getClassName());
				assertEquals(name, route[2], next.getStringExtra((String) route[1]));
				// SingleQuanActivity also gets the post: the reply on my post carries qx, and the
				// reply to my comment carries qy.
				if (route[0] == SingleQuanActivity.class) {
					assertEquals(name.equals("group.quan.reply") ? qx : qy, next.getStringExtra("quanId"));
				}
				seen.add(name);
			}
		}
		// Equal sets mean every expected name appeared at least once and no other name did.
		assertEquals(routes.keySet(), seen);
	}
}
