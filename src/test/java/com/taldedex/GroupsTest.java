/*
 * Drives the group screens under Robolectric against the server reached through api. Each test
 * first creates users, groups, posts or questions over HTTP, then opens the groups tab or builds
 * an activity, and compares what the views show with what the server returns. The shared helpers
 * do two jobs: group, join and membership talk to the server, while shown and posts read the list
 * adapters, and showsServer waits until the list equals the server's answer. openGroupsTab lets
 * the fragment's first load end before any filter is applied. Tests read private fields such as
 * hasGetGroupCalled, isCompleted and isAdmin to tell when a load has ended.
 */
package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.event.AppraiseDetailActivity;
import com.taldedex.activity.group.GroupInquiryListActivity;
import com.taldedex.activity.group.GroupJoinActivity;
import com.taldedex.activity.group.GroupManageNotAdminActivity;
import com.taldedex.activity.group.GroupManagerActivity;
import com.taldedex.activity.group.GroupMemberActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.activity.quan.QuanPostActivity;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.activity.user.UserEventActivity;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Group;
import com.taldedex.domain.User;
import com.taldedex.domain.user.Quan;
import com.taldedex.fragment.GroupFragment;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.Md5Utils;
import com.taldedex.view.FooterListView;
import com.taldedex.view.GroupDetailHeaderMemberView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups: browse and filter (J15), a group's page (J16), join by its form (J17), members and
 * leaving (J20).
 */
public class GroupsTest extends AppTest {

	/** Creates a group as the owner: typeId 1 with a school, 2 with a district. */
	static JSONObject group(User owner, String name, String cityId, int typeId, int areaId, String tagIds, String isVerify, String questions) {
		JSONObject body = new JSONObject();
		body.put("name", name);
		body.put("cityId", cityId);
		body.put("typeId", typeId);
		// Any typeId other than 1 stores the area under societyId, so typeId 2 with areaId 301
		// sends societyId 301.
		body.put(typeId == 1 ? "schoolId" : "societyId", areaId);
		body.put("tagIds", tagIds);
		body.put("isVerify", isVerify);
		body.put("intro", name + "的介绍");
		body.put("questions", questions);
		// Returns the server's answer parsed as an object; callers mostly read its id.
		return JSON.parseObject(api("POST", "/api/v1/groups", body.toJSONString(), owner.token));
	}

	/**
	 * The answers string is sent as the raw request body, a JSON object keyed by question title,
	 * or "{}" for none; the server's answer comes back unparsed.
	 */
	static String join(User user, String gid, String answers) {
		return api("POST", "/api/v1/groups/" + gid + "/members", answers, user.token);
	}

	/** The user's membership as the server keeps it. */
	static JSONObject membership(String gid, String uid) {
		// Asked with no token. Tests read the id key to tell whether the membership exists, and
		// isVerify for its approval state.
		return JSON.parseObject(api("GET", "/api/v1/groups/" + gid + "/members/" + uid, null, null));
	}

	static String toastText() {
		// Null when no toast has been shown at all.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A toast with a custom view keeps its text in tv_toast_content; a plain toast's text is
		// read through ShadowToast.
		return view != null ? ((TextView) view.findViewById(R.id.tv_toast_content)).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T open(Class<T> activity, Intent intent) {
		assertNotNull(intent);
		// Checks the intent targets exactly this activity before building it, so a wrong target
		// fails here rather than as an odd screen later.
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the returned activity is
		// already showing.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	// ------------------------------------------------------------------ J15

	static GroupFragment openGroupsTab() {
		// the splash screen warms the labels' cache
		ApiClient.getCachedJson(ApiUrls.groupLabelsUrl, null, 3, null);
		// The condition holds once the session stores an entry under the MD5 of the labels URL.
		waitFor(() -> YiqiApp.getAppInstance().session.get(Md5Utils.md5(ApiUrls.groupLabelsUrl)) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the bottom tab shows the fragment under the tag "2"; the cast fails if another
		// fragment is there.
		main.findViewById(R.id.tabBottomGroup).performClick();
		GroupFragment fragment = (GroupFragment) main.getSupportFragmentManager().findFragmentByTag("2");
		idle(1000);
		// the first load ends before a filter's: its answer would replace the filter's
		assertTrue(waitFor(() -> !(Boolean) field(fragment, "hasGetGroupCalled")));
		return fragment;
	}

	static ListView groupList(GroupFragment fragment) {
		// The pull-to-refresh widget wraps a real ListView, and the adapter, headers and scrolling
		// all belong to that inner list.
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.groupList)).getRefreshableView();
	}

	/** The groups the list shows, by id. */
	static List<String> shown(GroupFragment fragment) {
		List<String> ids = new ArrayList<>();
		Adapter adapter = groupList(fragment).getAdapter();
		// A null adapter gives an empty list rather than an error.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getAdapter returns the header-wrapping adapter, whose header rows are not Group
			// items, so only the groups are collected.
			if (adapter.getItem(i) instanceof Group) {
				ids.add(((Group) adapter.getItem(i)).id);
			}
		}
		return ids;
	}

	/** The ids of the groups the server gives for the query (its first page unless it asks for a size). */
	static List<String> server(String query) {
		List<String> ids = new ArrayList<>();
		// The paging arguments are always appended, and the ids keep the server's order.
		for (Object g : JSON.parseArray(api("GET", "/api/v1/groups?" + query + "&from=0&size=20", null, null))) {
			ids.add(((JSONObject) g).getString("id"));
		}
		return ids;
	}

	static boolean showsServer(GroupFragment fragment, String query) {
		// List equality checks order as well as ids. The condition re-reads both the list and the
		// server each time it is evaluated.
		return waitFor(() -> shown(fragment).equals(server(query)));
	}

	static void pick(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are compared with equals, so they must be Strings equal to the text. With no
			// break, the last match wins; with no match the selection is left unchanged.
			if (text.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// Gives the selection listener time to run before the caller checks the list.
		idle(500);
	}

	/** Scrolls the list to its end and lets it come to rest, as a user's fling does. */
	static void scrollToEnd(ListView list) throws Exception {
		// Scrolls one list height at a time until the last row is visible. The 50-step bound ends
		// the loop if the list cannot move.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
			idle(100);
		}
		// Reads AbsListView's private listener field and tells that listener the list came to
		// rest, so whatever it does when scrolling stops runs now. With no listener set, the cast
		// call throws a NullPointerException.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pages the list on until it holds the group: other tests' groups of the city come first. */
	static boolean pagesTo(GroupFragment fragment, String gid) throws Exception {
		// At most ten pages are asked for.
		for (int i = 0; i < 10 && !shown(fragment).contains(gid); i++) {
			int before = shown(fragment).size();
			scrollToEnd(groupList(fragment));
			// A scroll that adds no rows ends the search: either the list is at its end or the
			// load failed.
			if (!waitFor(() -> shown(fragment).size() > before)) {
				break;
			}
		}
		return shown(fragment).contains(gid);
	}

	@Test
	public void browseGroupsAndOpenOne() throws Exception {
		User owner = register("13912000001", "群主一");
		JSONObject school = group(owner, "复旦读书会J15", "29", 1, 667, "5", "N", "");
		JSONObject society = group(owner, "黄浦跑团J15", "29", 2, 301, "4", "N", "");
		JSONObject nanjing = group(owner, "南京跑团J15", "30", 2, 401, "4", "N", "");
		GroupFragment fragment = openGroupsTab();
		View root = fragment.getView();
		// With no filter tapped, the tab shows the first page of city 29.
		assertTrue(showsServer(fragment, "cityId=29"));
		// The district group may lie past the first page, so the list is paged on until it
		// appears.
		assertTrue(pagesTo(fragment, society.getString("id")));
		assertTrue(shown(fragment).contains(school.getString("id")));
		// A group of city 30 must never appear while city 29 is shown.
		assertFalse(shown(fragment).contains(nanjing.getString("id")));

		// The school tab narrows the query to typeId=1.
		root.findViewById(R.id.schoolGroup).performClick();
		assertTrue(showsServer(fragment, "cityId=29&typeId=1"));
		assertTrue(pagesTo(fragment, school.getString("id")));
		assertFalse(shown(fragment).contains(society.getString("id")));

		ListView list = groupList(fragment);
		// shown skips header rows, so the header count is added back to turn the group's index
		// into a list position.
		int row = shown(fragment).indexOf(school.getString("id")) + list.getHeaderViewsCount();
		list.performItemClick(null, row, row);
		Intent next = waitForStartedActivity(fragment.getActivity());
		assertEquals(UserGroupDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail page gets the group's id and name as extras.
		assertEquals(school.getString("id"), next.getStringExtra("gid"));
		assertEquals("复旦读书会J15", next.getStringExtra("name"));
	}

	@Test
	public void filtersAskForSchoolDistrictLabelAndCity() {
		User owner = register("13912000002", "群主二");
		JSONObject fudan = group(owner, "复旦棋社J15", "29", 1, 667, "1", "N", "");
		JSONObject tongji = group(owner, "同济棋社J15", "29", 1, 668, "1", "N", "");
		JSONObject xuhui = group(owner, "徐汇书友J15", "29", 2, 302, "5", "N", "");
		JSONObject nanjing = group(owner, "南大书友J15", "30", 1, 501, "5", "N", "");
		GroupFragment fragment = openGroupsTab();
		View root = fragment.getView();

		root.findViewById(R.id.schoolGroup).performClick();
		idle(1000);
		// The test expects this pick to send schoolId=668.
		pick((Spinner) root.findViewById(R.id.schools), "同济大学");
		assertTrue(showsServer(fragment, "cityId=29&typeId=1&schoolId=668"));
		assertTrue(shown(fragment).contains(tongji.getString("id")));
		assertFalse(shown(fragment).contains(fudan.getString("id")));
		// The filter's caption joins the city and the chosen school.
		assertTrue(texts(root).contains("上海 同济大学"));

		root.findViewById(R.id.societyGroup).performClick();
		idle(1000);
		pick((Spinner) root.findViewById(R.id.areas), "徐汇区");
		assertTrue(showsServer(fragment, "cityId=29&typeId=2&societyId=302"));
		assertTrue(shown(fragment).contains(xuhui.getString("id")));

		root.findViewById(R.id.allGroup).performClick();
		idle(1000);
		LinearLayout labels = root.findViewById(R.id.typesWrap);
		for (int i = 0; i < labels.getChildCount(); i++) {
			// getText returns a CharSequence, hence contentEquals rather than equals.
			if ("读书".contentEquals(((TextView) labels.getChildAt(i)).getText())) {
				labels.getChildAt(i).performClick();
			}
		}
		// After the all tab, a label filter sends labelId with the city and no typeId.
		assertTrue(showsServer(fragment, "cityId=29&labelId=5"));
		assertTrue(shown(fragment).contains(xuhui.getString("id")));
		assertFalse(shown(fragment).contains(fudan.getString("id")));

		// back from the city chooser
		fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("item", "南京").putExtra("id", "30"));
		// The city chosen through the result replaces cityId in the query and the caption.
		assertTrue(showsServer(fragment, "cityId=30"));
		assertTrue(shown(fragment).contains(nanjing.getString("id")));
		assertEquals("南京", ((TextView) root.findViewById(R.id.left)).getText().toString());
	}

	/** On the groups and the events tab, a swipe left turns to the next tab; a tap after it, that never moves, turns none. */
	@Test
	public void aSwipeTurnsTheTabAndALaterTapDoesNot() {
		for (BaseInjectedFragment fragment : new BaseInjectedFragment[] {openGroupsTab(), EventsTest.openEventsTab("30", "南京")}) {
			// the view the fragment made, which its getView wraps
			View root = ((ViewGroup) fragment.getView()).getChildAt(0);
			// A 200-pixel leftward travel: down and move at x 300, up at x 100.
			touch(root, MotionEvent.ACTION_DOWN, 300);
			touch(root, MotionEvent.ACTION_MOVE, 300);
			touch(root, MotionEvent.ACTION_UP, 100);
			// One swipe left moves the fragment from its current page to page 2.
			assertEquals(2, field(fragment, "currentPage"));
			// A fresh down and up at the same x with no move between must not be measured against
			// the earlier swipe's start.
			touch(root, MotionEvent.ACTION_DOWN, 400);
			touch(root, MotionEvent.ACTION_UP, 400);
			assertEquals(2, field(fragment, "currentPage"));
		}
	}

	static void touch(View root, int action, int x) {
		// Calls the root's touch listener directly through its shadow, so no child view can take
		// the event. The y position is fixed at 100.
		shadowOf(root).getOnTouchListener().onTouch(root, MotionEvent.obtain(0, 0, action, x, 100, 0));
	}

	@Test
	public void pagesAndRefreshes() throws Exception {
		User owner = register("13912000003", "群主三");
		// Twenty-one groups: one more than a page of 20, so a second page exists.
		for (int i = 0; i < 21; i++) {
			group(owner, "北京群" + i + "J15", "2", 2, 101, "2", "N", "");
		}
		GroupFragment fragment = openGroupsTab();
		fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("item", "北京").putExtra("id", "2"));
		assertTrue(showsServer(fragment, "cityId=2"));
		// The first answer fills exactly one page.
		assertEquals(20, shown(fragment).size());

		// a tap on the tab already shown keeps its list and where it pages on from
		fragment.getView().findViewById(R.id.allGroup).performClick();
		scrollToEnd(groupList(fragment));
		// One scroll to the end appends the second page, matching the server's first 40.
		assertTrue(showsServer(fragment, "cityId=2&size=40"));
		assertTrue(shown(fragment).size() > 20);

		String added = group(owner, "北京新群J15", "2", 2, 102, "2", "N", "").getString("id");
		// A refresh starts again from the first page: the list shrinks back to what cityId=2 alone
		// returns.
		fragment.onRefresh(null);
		assertTrue(showsServer(fragment, "cityId=2"));
		scrollToEnd(groupList(fragment));
		assertTrue(showsServer(fragment, "cityId=2&size=40"));
		// The group added before the refresh shows up once the list is paged on again.
		assertTrue(shown(fragment).contains(added));
	}

	@Test
	public void anotherDistrictPagesOnAndAFailedLoadEnds() throws Exception {
		User owner = register("13912000004", "群主四");
		// One group in district 301 and a full page and more in 303, so 301 gives a short list and
		// 303 gives one that pages.
		group(owner, "黄浦群J15", "29", 2, 301, "3", "N", "");
		for (int i = 0; i < 21; i++) {
			group(owner, "浦东群" + i + "J15", "29", 2, 303, "3", "N", "");
		}
		GroupFragment fragment = openGroupsTab();
		View root = fragment.getView();
		Spinner areas = root.findViewById(R.id.areas);
		root.findViewById(R.id.societyGroup).performClick();
		idle(1000);
		pick(areas, "黄浦区");
		assertTrue(showsServer(fragment, "cityId=29&typeId=2&societyId=301"));
		// Waits for the district's first load to end before paging.
		assertTrue(waitFor(() -> !(Boolean) field(fragment, "hasGetGroupCalled")));
		// paged to its end, as other tests' groups may fill 黄浦区 beyond a page
		for (int i = 0; i < 10 && !(Boolean) field(fragment, "isCompleted"); i++) {
			scrollToEnd(groupList(fragment));
			// Each step waits until the page load ends or the list reports it is complete.
			assertTrue(waitFor(() -> !(Boolean) field(fragment, "hasGetMoreCalled") || (Boolean) field(fragment, "isCompleted")));
		}
		assertTrue((Boolean) field(fragment, "isCompleted"));
		// a district with a full page picked after that short list, the list at its end before the
		// answer: the scroll asks for no page meanwhile, and the new list pages on
		scrollToEnd(groupList(fragment));
		// Picked while the list sits at its end.
		areas.setSelection(3); // 浦东新区
		scrollToEnd(groupList(fragment));
		// Both the new district's load and any page load must have ended.
		assertTrue(waitFor(() -> !(Boolean) field(fragment, "hasGetGroupCalled") && !(Boolean) field(fragment, "hasGetMoreCalled")));
		// Exactly the first page: the scroll made while the answer was pending appended nothing.
		assertEquals(server("cityId=29&typeId=2&societyId=303"), shown(fragment));
		scrollToEnd(groupList(fragment));
		assertTrue(showsServer(fragment, "cityId=29&typeId=2&societyId=303&size=40"));

		// offline: the pull fails and ends, and the next pick loads
		PullToRefreshListView pull = root.findViewById(R.id.groupList);
		offline(() -> {
			// what the list does when a pull is let go
			pull.setRefreshing(false);
			// The refresh runs inside offline, so its load cannot reach the server.
			fragment.onRefresh(pull);
			// The failed refresh leaves the list empty.
			assertTrue(waitFor(() -> shown(fragment).isEmpty()));
		});
		// The refresh indicator is off after the failure, so the pull has ended.
		assertFalse(pull.isRefreshing());
		pick(areas, "黄浦区");
		// The next pick loads normally, so the failure left no load marked as running.
		assertTrue(showsServer(fragment, "cityId=29&typeId=2&societyId=301"));
	}

	// ------------------------------------------------------------------ J16, J20

	static void createEvent(User owner, String gid, String title) {
		JSONObject e = new JSONObject();
		e.put("title", title);
		e.put("groupId", gid);
		// Each event goes to city 29 and society 302 whatever the group's own area.
		e.put("cityId", "29");
		e.put("typeId", "2");
		e.put("societyId", "302");
		e.put("endAddress", "徐家汇公园");
		// The sign-up window spans the time the tests run, and the event starts after it.
		e.put("enterStartTime", "2020-01-01T09:00");
		e.put("enterEndTime", "2040-01-01T09:00");
		e.put("startTime", "2040-05-01T10:00");
		e.put("endTime", "2040-05-01T16:00");
		// The server's answer is ignored.
		api("POST", "/e/create", e.toJSONString(), owner.token);
	}

	static UserGroupDetailActivity openGroupPage(String gid, String name) {
		UserGroupDetailActivity page = Robolectric.buildActivity(UserGroupDetailActivity.class,
				new Intent().putExtra("gid", gid).putExtra("name", name)).setup().get();
		// Header views are added to the feed once the group has loaded; the idle lets the
		// remaining answers arrive.
		waitFor(() -> ((ListView) page.findViewById(R.id.quanList)).getHeaderViewsCount() > 0);
		idle(1500);
		return page;
	}

	@Test
	public void groupPageForAMember() {
		User owner = register("13912000011", "徒步队长");
		JSONObject g = group(owner, "徐汇徒步J16", "29", 2, 302, "4", "N", "");
		String gid = g.getString("id");
		createEvent(owner, gid, "秋季徒步J16");
		JSONObject quan = JSON.parseObject(api("POST", "/api/v1/groups/" + gid + "/quans",
				"{\"title\":\"周末徒步J16\",\"content\":\"一起走\"}", owner.token));
		User member = loginAs("13912000012", "徒步队员");
		// The group needs no approval, so the member is accepted at once and counts in the total.
		join(member, gid, "{}");

		UserGroupDetailActivity page = openGroupPage(gid, "徐汇徒步J16");
		// the feed and the group's header views come from separate answers, in either order
		assertTrue(waitFor(() -> texts(page).containsAll(Arrays.asList("周末徒步J16", "徐汇徒步J16",
				"公开：2个成员", "2040-05-01 10:00 秋季徒步J16"))));
		// One portrait for each of the two members.
		assertTrue(waitFor(() -> ((ViewGroup) page.findViewById(R.id.memberlayout)).getChildCount() == 2));
		// Members see the manager icon and the post button.
		assertEquals(View.VISIBLE, page.findViewById(R.id.manager).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.post).getVisibility());

		// like the post: the server keeps it and the feed shows who liked it
		page.findViewById(R.id.zan_img).performClick();
		assertTrue(waitFor(() -> texts(page).contains("徒步队员  等赞过")));
		// The server's copy of the post names the member who liked it.
		assertTrue(api("GET", "/api/v1/quans/" + quan.getString("id"), null, null).contains("\"nickName\":\"徒步队员\""));

		ListView feed = page.findViewById(R.id.quanList);
		// The first row after the headers is the only post.
		int row = feed.getHeaderViewsCount();
		feed.performItemClick(feed.getChildAt(row), row, row);
		assertEquals(quan.getString("id"), open(QuanDetailsActivity.class, nextStarted(page)).getIntent().getStringExtra("quanId"));

		page.findViewById(R.id.post).performClick();
		assertEquals(gid, open(QuanPostActivity.class, nextStarted(page)).getIntent().getStringExtra("gid"));

		page.findViewById(R.id.eventWrap).performClick();
		UserEventActivity events = open(UserEventActivity.class, waitForStartedActivity(page));
		assertTrue(waitFor(() -> texts(events).contains("秋季徒步J16")));

		page.findViewById(R.id.right_share).performClick();
		// The share button starts a chooser, whose EXTRA_INTENT holds the actual send intent.
		Intent share = nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("徐汇徒步J16", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text links to the group's page by its id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/g/" + gid));

		// the members' portraits open the approved members; one opens the user's page
		page.findViewById(R.id.memberlayout).performClick();
		GroupMemberActivity members = open(GroupMemberActivity.class, waitForStartedActivity(page));
		assertTrue(waitFor(() -> texts(members).contains("徒步队员")));
		assertTrue(texts(members).contains("徒步队长"));
		ListView list = members.findViewById(R.id.memberList);
		// a pull to refresh empties the list until its answer; a tap on a row meanwhile does nothing
		members.onRefresh();
		// up to the reload's start, which empties the list, and not its answer
		for (int i = 0; i < 100 && list.getAdapter().getCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// A real down and up on the second row's place, sent through the list's own touch handling
		// while the list is empty.
		long now = SystemClock.uptimeMillis();
		float y = list.getChildAt(1).getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		// The reload ends with two rows, the member's among them.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 && texts(members).contains("徒步队员")));
		// Position 1 is the member's row, as the uid check below requires.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(member.uid, open(UserDetailActivity.class, waitForStartedActivity(members)).getIntent().getStringExtra("uid"));

		// the header given another group shows that group's members only
		GroupDetailHeaderMemberView header = (GroupDetailHeaderMemberView) field(page, "headerMemberView");
		header.setData(group(owner, "徐汇徒步二队J16", "29", 2, 302, "4", "N", "").toJavaObject(Group.class));
		header.refresh(page);
		// The header now shows that group's single member.
		assertTrue(waitFor(() -> ((ViewGroup) page.findViewById(R.id.memberlayout)).getChildCount() == 1));
	}

	static void post(User user, String gid, String title) {
		// The title is spliced into the JSON text as it is, so it must hold no quotes or
		// backslashes.
		api("POST", "/api/v1/groups/" + gid + "/quans", "{\"title\":\"" + title + "\",\"content\":\"内容\"}", user.token);
	}

	/** The titles of the posts the feed shows. */
	static List<String> posts(ListView feed) {
		List<String> titles = new ArrayList<>();
		Adapter adapter = feed.getAdapter();
		// As in shown, a null adapter gives no titles and header rows are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Quan) {
				titles.add(((Quan) adapter.getItem(i)).title);
			}
		}
		return titles;
	}

	@Test
	public void feedPagesAndRefreshes() throws Exception {
		User owner = register("13912000061", "街拍达人");
		String gid = group(owner, "街拍群J16", "29", 2, 303, "1", "N", "").getString("id");
		// Twenty-one posts: a full page of 20 and one more.
		for (int i = 1; i <= 21; i++) {
			post(owner, gid, "街拍" + i + "J16");
		}
		UserGroupDetailActivity page = openGroupPage(gid, "街拍群J16");
		ListView feed = page.findViewById(R.id.quanList);
		assertTrue(waitFor(() -> posts(feed).size() == 20));
		// The newest post comes first.
		assertEquals("街拍21J16", posts(feed).get(0));
		scrollToEnd(feed);
		assertTrue(waitFor(() -> posts(feed).size() == 21));
		// Once the last page has loaded, the list shows its footer.
		assertTrue(((FooterListView) feed).isFooterShowing());

		post(owner, gid, "街拍22J16");
		page.onRefresh();
		// A refresh replaces the list with the first 20, topped by the post made just before it.
		assertTrue(waitFor(() -> posts(feed).size() == 20 && "街拍22J16".equals(posts(feed).get(0))));
	}

	@Test
	public void memberLeavesAndReadsTheIntro() {
		User owner = register("13912000021", "书友会长");
		String gid = group(owner, "静安书友J20", "29", 2, 301, "5", "N", "").getString("id");
		User member = loginAs("13912000022", "书友甲");
		join(member, gid, "{}");
		UserGroupDetailActivity page = openGroupPage(gid, "静安书友J20");
		// Waits for the member's manager icon, then lets the page finish its loads.
		assertTrue(waitFor(() -> page.findViewById(R.id.manager).getVisibility() == View.VISIBLE));
		idle(1000);

		page.findViewById(R.id.manager).performClick();
		// A member who is not an admin gets the non-admin menu.
		GroupManageNotAdminActivity menu = open(GroupManageNotAdminActivity.class, nextStarted(page));
		menu.findViewById(R.id.intro).performClick();
		Intent intro = nextStarted(menu);
		assertEquals(AppraiseDetailActivity.class.getName(), intro.getComponent().getClassName());
		// The intro screen is handed the group's intro, which group builds from the name.
		assertEquals("静安书友J20的介绍", intro.getStringExtra("eventAppraise"));

		menu.findViewById(R.id.inquiry).performClick();
		assertEquals(gid, open(GroupInquiryListActivity.class, waitForStartedActivity(menu)).getIntent().getStringExtra("gid"));

		menu.findViewById(R.id.logout).performClick();
		// Leaving finishes the menu at once.
		assertTrue(menu.isFinishing());
		assertTrue(waitFor(() -> "已退出该群组".equals(ShadowToast.getTextOfLatestToast())));
		// The server no longer holds a membership for the user.
		assertFalse(membership(gid, member.uid).containsKey("id"));
	}

	@Test
	public void pageDependsOnMemberAndAdmin() throws Exception {
		User owner = register("13912000031", "棋社社长");
		// This group needs approval and asks one question.
		String gid = group(owner, "围棋社J16", "29", 1, 669, "1", "Y", "1").getString("id");

		// a visitor: the intro header with join, intro and inquire; no manager icon
		UserGroupDetailActivity visitor = openGroupPage(gid, "围棋社J16");
		assertTrue(waitFor(() -> texts(visitor).contains("围棋社J16的介绍")));
		assertNotEquals(View.VISIBLE, visitor.findViewById(R.id.manager).getVisibility());
		visitor.findViewById(R.id.all).performClick();
		// For a visitor, the join button leads to the login screen.
		assertEquals(LoginActivity.class.getName(), waitForStartedActivity(visitor).getComponent().getClassName());

		// a user who has not joined: the join button opens the group's form
		loginAs("13912000032", "围棋新手");
		UserGroupDetailActivity outsider = openGroupPage(gid, "围棋社J16");
		assertTrue(waitFor(() -> texts(outsider).contains("围棋社J16的介绍")));
		// A logged-in non-member gets the manager icon made INVISIBLE, which the visitor check
		// above does not pin down.
		assertEquals(View.INVISIBLE, outsider.findViewById(R.id.manager).getVisibility());
		// The post button is hidden from non-members.
		assertTrue(waitFor(() -> outsider.findViewById(R.id.post).getVisibility() == View.GONE));
		outsider.findViewById(R.id.appraise).performClick();
		assertEquals("围棋社J16的介绍", open(AppraiseDetailActivity.class, nextStarted(outsider)).getIntent().getStringExtra("eventAppraise"));
		outsider.findViewById(R.id.inquire).performClick();
		assertEquals(gid, open(GroupInquiryListActivity.class, waitForStartedActivity(outsider)).getIntent().getStringExtra("gid"));
		outsider.findViewById(R.id.all).performClick();
		Intent form = waitForStartedActivity(outsider);
		assertEquals(GroupJoinActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(gid, form.getStringExtra("gid"));

		// the owner: no intro header, and the manager icon opens the admin's screen
		User.currentUser().login(JSON.parseObject(api("POST", "/api/token", "{\"mobile\":\"13912000031\",\"password\":\"secret\"}", null), User.class));
		UserGroupDetailActivity admin = openGroupPage(gid, "围棋社J16");
		assertTrue(waitFor(() -> admin.findViewById(R.id.manager).getVisibility() == View.VISIBLE));
		// the admin check answers on its own
		assertTrue(waitFor(() -> (Boolean) field(admin, "isAdmin")));
		assertFalse(texts(admin).contains("围棋社J16的介绍"));
		admin.findViewById(R.id.manager).performClick();
		Intent manager = nextStarted(admin);
		assertEquals(GroupManagerActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals(gid, manager.getStringExtra("gid"));
		// the page's bar is clear over its header; the manager's blue bar keeps its colour
		assertEquals(0, admin.findViewById(R.id.top).getBackground().getAlpha());
		// The title's parent view is the manager screen's bar, whose background stays fully opaque
		// (alpha 255).
		View bar = (View) open(GroupManagerActivity.class, manager).findViewById(R.id.title).getParent();
		assertEquals(0xff, bar.getBackground().getAlpha());
	}

	// ------------------------------------------------------------------ J17

	@Test
	public void joinWithTheFormPrefilledFromSavedAnswers() {
		User owner = register("13912000041", "合唱团长");
		// 姓名 (input), 性别 (radio), 情感状态 (select), 爱好 (textarea); joining needs approval
		String gid = group(owner, "合唱团J17", "29", 2, 303, "1", "Y", "1,11,7,9").getString("id");
		// A second group whose join saves answers under the shared titles, which the form below
		// prefills from.
		String other = group(owner, "乐团J17", "29", 2, 303, "1", "N", "1,11").getString("id");
		User user = loginAs("13912000042", "王五");
		join(user, other, "{\"姓名\":\"王五\",\"性别\":\"女\"}");

		GroupJoinActivity form = Robolectric.buildActivity(GroupJoinActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		// The create button shows once the form's questions have loaded.
		assertTrue(waitFor(() -> form.findViewById(R.id.create).getVisibility() == View.VISIBLE));
		ViewGroup rows = form.findViewById(R.id.dynamicLayout);
		// One row for each of the four questions.
		assertEquals(4, rows.getChildCount());
		// Prefilled from the answer saved when joining the other group.
		assertEquals("王五", ((EditText) rows.getChildAt(0).findViewById(R.id.edit)).getText().toString());
		// The second radio button is the one prefilled from the saved answer.
		RadioButton female = (RadioButton) ((ViewGroup) rows.getChildAt(1).findViewById(R.id.radioGroup)).getChildAt(1);
		assertEquals("女", female.getText().toString());
		assertTrue(female.isChecked());
		((EditText) rows.getChildAt(3).findViewById(R.id.edit)).setText("唱歌");

		form.findViewById(R.id.create).performClick();
		// Submitting finishes the form once the server accepts it.
		assertTrue(waitFor(form::isFinishing));
		assertEquals(form.getString(R.string.tv_group_accepted), toastText());
		// The group needs approval, so the membership stays pending.
		assertEquals("N", membership(gid, user.uid).getString("isVerify"));
		// The owner reads the pending members; the only one is this user.
		JSONObject answers = JSON.parseObject(((JSONObject) JSON.parseArray(api("GET", "/api/v1/groups/" + gid + "/members?isVerify=N", null, owner.token))
				.get(0)).getString("questions"));
		// The select row, never touched by the test, still sends the value it shows.
		assertEquals(Map.of("姓名", "王五", "性别", "女", "情感状态", "单身", "爱好", "唱歌"), answers);
	}

	@Test
	public void eachAnswerGoesUnderItsOwnQuestion() {
		User owner = register("13913000061", "书法社长");
		// the owner's own 姓名 repeats a default's title (the form shows it once); his 场次 has no options yet;
		// his 爱好 has boxes where the default 爱好 has a text
		String name = JSON.parseObject(api("POST", "/api/v1/questions", "{\"title\":\"姓名\",\"widgetType\":\"textarea\"}", owner.token)).getString("id");
		String slot = JSON.parseObject(api("POST", "/api/v1/questions", "{\"title\":\"场次\",\"widgetType\":\"select\"}", owner.token)).getString("id");
		String hobby = JSON.parseObject(api("POST", "/api/v1/questions", "{\"title\":\"爱好\",\"widgetType\":\"checkbox\",\"data\":[\"楷书\",\"行书\"]}",
				owner.token)).getString("id");
		// Five question ids give four rows, because the owner's repeated title is shown once.
		String gid = group(owner, "书法社J17", "29", 2, 302, "1", "N", "1," + name + "," + slot + "," + hobby + ",11").getString("id");
		User user = loginAs("13913000062", "钱七");
		// The saved answer is a text for a title that this group asks with check boxes.
		join(user, group(owner, "读书会J17", "29", 2, 302, "1", "N", "9").getString("id"), "{\"爱好\":\"写字\"}");
		GroupJoinActivity form = Robolectric.buildActivity(GroupJoinActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		assertTrue(waitFor(() -> form.findViewById(R.id.create).getVisibility() == View.VISIBLE));
		ViewGroup rows = form.findViewById(R.id.dynamicLayout);
		// Rows in order: name, the optionless select, the boxes, and the radio question.
		assertEquals(4, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.edit)).setText("钱七");
		((CheckBox) ((ViewGroup) rows.getChildAt(2).findViewById(R.id.checkWrap)).getChildAt(1)).setChecked(true);
		((RadioButton) ((ViewGroup) rows.getChildAt(3).findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
		form.findViewById(R.id.create).performClick();
		assertTrue(waitFor(form::isFinishing));
		// The joiner's membership is the one that carries answers; the owner's has none.
		JSONObject member = (JSONObject) JSON.parseArray(api("GET", "/api/v1/groups/" + gid + "/members", null, owner.token)).stream()
				.filter(m -> ((JSONObject) m).getString("questions") != null).findFirst().get();
		// The optionless select is left out, the boxes send an array holding only the checked box,
		// and the saved text answer does not tick any box.
		assertEquals(JSON.parseObject("{\"姓名\":\"钱七\",\"爱好\":[\"行书\"],\"性别\":\"男\"}"), JSON.parseObject(member.getString("questions")));
	}

	@Test
	public void joinAnOpenGroupAndJoinLoggedOut() {
		User owner = register("13912000051", "跑团团长");
		String gid = group(owner, "晨跑团J17", "29", 2, 301, "4", "N", "1").getString("id");

		GroupJoinActivity loggedOut = Robolectric.buildActivity(GroupJoinActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		// Opened while logged out, the form finishes at once and starts the login screen.
		assertTrue(loggedOut.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(loggedOut).getComponent().getClassName());

		User user = loginAs("13912000052", "晨跑者");
		GroupJoinActivity form = Robolectric.buildActivity(GroupJoinActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		assertTrue(waitFor(() -> form.findViewById(R.id.create).getVisibility() == View.VISIBLE));
		((EditText) form.findViewById(R.id.edit)).setText("赵六");
		form.findViewById(R.id.create).performClick();
		assertTrue(waitFor(form::isFinishing));
		assertEquals(form.getString(R.string.tv_group_created), toastText());
		// The group needs no approval, so the membership is accepted at once.
		assertEquals("Y", membership(gid, user.uid).getString("isVerify"));
	}
}
