/*
 * Drives the group admin screens under Robolectric against the local backend. groupWithForm logs
 * in an owner and creates a group that needs approval, and applicants are registered and join
 * through the API. Each test then opens a screen for that gid and checks its list, the intents its
 * rows start, and what the backend holds after an action. The helpers find rows by the nick name
 * or category name of the adapter's items, and collect visible badge texts or per-row texts from a
 * view tree. Several tests fire a reload or a tap while a request is still in flight, then idle
 * and check which rows remain shown.
 */
package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.taldedex.activity.CreateCategoryActivity;
import com.taldedex.activity.UpdateCategoryActivity;
import com.taldedex.activity.group.BarTwoActivity;
import com.taldedex.activity.group.CreateGroupActivity;
import com.taldedex.activity.group.DealwithInquiriesActivity;
import com.taldedex.activity.group.GroupCategoryListActivity;
import com.taldedex.activity.group.GroupImportMemberActivity;
import com.taldedex.activity.group.GroupManagerActivity;
import com.taldedex.activity.group.ManageGroupMemberActivity;
import com.taldedex.activity.group.VerifyDetailActivity;
import com.taldedex.activity.group.VerifyGroupMemberActivity;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.domain.Category;
import com.taldedex.domain.Member;
import com.taldedex.domain.User;
import com.taldedex.domain.event.group.UpdateGroupCategoryEvent;
import com.taldedex.domain.event.group.VerifyMemberEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.taldedex.GroupsTest.group;
import static com.taldedex.GroupsTest.join;
import static com.taldedex.GroupsTest.membership;
import static com.taldedex.GroupsTest.open;
import static com.taldedex.GroupsTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Running a group as its admin (J19): the manager's screen, approvals, members, categories and
 * import.
 */
public class GroupAdminTest extends AppTest {

	/**
	 * Set by groupWithForm. JUnit makes a new instance for every test, so each test must call
	 * groupWithForm before applicant or memberRow.
	 */
	User owner;
	String gid;

	/** A group that needs approval, with the form 姓名, 性别 and 情感状态, run by a logged-in owner. */
	void groupWithForm(String mobile) {
		// The nick name ends with the mobile's last four digits: "13914000021" gives "社长0021", the
		// name a later test looks for in the member list.
		owner = loginAs(mobile, "社长" + mobile.substring(7));
		gid = group(owner, "摄影社" + mobile, "29", 2, 302, "6", "Y", "1,11,7").getString("id");
	}

	/**
	 * The answers JSON is built by concatenation, so the name and the gender must not contain
	 * quotes.
	 */
	User applicant(String mobile, String name, String gender) {
		User user = register(mobile, name);
		join(user, gid, "{\"姓名\":\"" + name + "\",\"性别\":\"" + gender + "\"}");
		return user;
	}

	/** The member as the admin's list of the group's members shows it. */
	JSONObject memberRow(String uid) {
		// Uses the owner's token, which the admin's member list is read with.
		for (Object m : JSON.parseArray(api("GET", "/api/v1/groups/" + gid + "/members", null, owner.token))) {
			if (uid.equals(((JSONObject) m).getString("id"))) {
				return (JSONObject) m;
			}
		}
		// An empty object, not null, so getString returns null and a waitFor on the category id
		// keeps polling instead of throwing.
		return new JSONObject();
	}

	/**
	 * Returns the adapter position of the first Member whose nick name matches, or of the first
	 * Category whose name matches; -1 when nothing matches or the list has no adapter yet.
	 */
	static int row(ListView list, String nickName) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Member && nickName.equals(((Member) item).nickName)
					|| item instanceof Category && nickName.equals(((Category) item).name)) {
				return i;
			}
		}
		return -1;
	}

	static boolean click(ListView list, String text) {
		if (!waitFor(() -> row(list, text) >= 0)) {
			return false;
		}
		int i = row(list, text);
		// Turns the adapter position into a child index through the first visible position. If the
		// row is off screen, getChildAt gives null and the item listener still gets the position.
		return list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
	}

	/**
	 * Walks the tree depth first, so the order of the returned texts follows the layout order of
	 * the badges.
	 */
	static List<String> badges(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof BadgeView && view.getVisibility() == View.VISIBLE) {
			out.add(((BadgeView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(badges(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Each row's texts joined, as the user reads a question and its answer. */
	static Set<String> rows(ViewGroup layout) {
		Set<String> out = new HashSet<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			out.add(String.join("", texts(layout.getChildAt(i))));
		}
		return out;
	}

	@Test
	public void managerShowsBadgesAndOpensItsRows() {
		groupWithForm("13914000001");
		applicant("13914000002", "申请甲", "男");
		applicant("13914000003", "申请乙", "女");
		User member = applicant("13914000004", "成员丙", "男");
		// Approving the third applicant leaves two pending; the owner and this member make the
		// member count of 2 asserted below.
		api("POST", "/api/v1/groups/" + gid + "/members/" + member.uid, null, owner.token);
		// An inquiry from the member; it gives the second badge, "1", after the pending count "2".
		api("POST", "/api/v1/inquiries", "{\"type\":\"G\",\"parentId\":\"" + gid + "\",\"question\":\"几点集合？\"}", member.token);

		// tapped before the group has come (its request is sent on resume): each row opens for the gid
		GroupManagerActivity early = Robolectric.buildActivity(GroupManagerActivity.class, new Intent().putExtra("gid", gid)).create().get();
		GroupManagerActivity manager = Robolectric.buildActivity(GroupManagerActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		View root = manager.getWindow().getDecorView();
		assertTrue(waitFor(() -> badges(root).size() == 2));
		assertEquals(List.of("2", "1"), badges(root));
		assertEquals("2", ((TextView) manager.findViewById(R.id.memberNum)).getText().toString());

		// Each view id with the screen it must start. Every row passes the gid, but the edit row
		// passes it under "group".
		Object[][] rows = {{R.id.verify_manager, VerifyGroupMemberActivity.class}, {R.id.group_category, GroupCategoryListActivity.class},
				{R.id.query_wrap, DealwithInquiriesActivity.class}, {R.id.add_member, GroupImportMemberActivity.class},
				{R.id.members, ManageGroupMemberActivity.class}, {R.id.edit_group, CreateGroupActivity.class}};
		for (GroupManagerActivity screen : List.of(early, manager)) {
			for (Object[] row : rows) {
				screen.findViewById((Integer) row[0]).performClick();
				Intent next = waitForStartedActivity(screen);
				assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
				assertEquals(gid, next.getStringExtra(row[1] == CreateGroupActivity.class ? "group" : "gid"));
			}
		}
		early.findViewById(R.id.bar_code).performClick();
		// Without the loaded group the code row starts nothing, which nextStarted reports at once
		// without waiting.
		assertEquals(null, nextStarted(early));
		manager.findViewById(R.id.bar_code).performClick();
		BarTwoActivity code = open(BarTwoActivity.class, waitForStartedActivity(manager));
		assertEquals("摄影社13914000001", ((TextView) code.findViewById(R.id.groupName)).getText().toString());
	}

	@Test
	public void approvalsPassRejectAndShowAnswers() {
		groupWithForm("13914000011");
		// answers holding ":" and a list answer
		User first = register("13914000012", "摄影甲");
		join(first, gid, "{\"姓名\":\"摄影甲\",\"性别\":\"男\",\"作品\":\"https://p.example/1\",\"时段\":[\"8:00\",\"9:30\"]}");
		User second = applicant("13914000013", "摄影乙", "女");
		VerifyGroupMemberActivity verify = Robolectric.buildActivity(VerifyGroupMemberActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		ListView list = verify.findViewById(R.id.memberList);

		assertTrue(click(list, "摄影甲"));
		VerifyDetailActivity detail = open(VerifyDetailActivity.class, nextStarted(verify));
		// The colon inside an answer is kept, and the list answer is shown with its items joined
		// by a comma.
		assertEquals(Set.of("姓名:摄影甲", "性别:男", "作品:https://p.example/1", "时段:8:00,9:30"), rows(detail.findViewById(R.id.dynamicLayout)));
		detail.findViewById(R.id.pass).performClick();
		assertTrue(waitFor(detail::isFinishing));
		assertEquals("通过审核成功", toastText());
		assertEquals("Y", membership(gid, first.uid).getString("isVerify"));
		// After passing, the applicant drops out of the pending list once it reloads.
		assertTrue(waitFor(() -> row(list, "摄影甲") < 0));

		assertTrue(click(list, "摄影乙"));
		VerifyDetailActivity detail2 = open(VerifyDetailActivity.class, nextStarted(verify));
		detail2.findViewById(R.id.fail).performClick();
		assertTrue(waitFor(detail2::isFinishing));
		// Rejecting marks the membership deleted instead of removing it, which is why the rejected
		// tab still lists this user.
		assertEquals("Y", membership(gid, second.uid).getString("isDelete"));
		assertTrue(waitFor(() -> texts(verify).contains("暂无等待审核用户")));

		verify.findViewById(R.id.rejected).performClick();
		assertTrue(click(list, "摄影乙"));
		VerifyDetailActivity rejected = open(VerifyDetailActivity.class, nextStarted(verify));
		// A rejected applicant's detail shows the deleted state and hides the approve controls.
		assertEquals(View.VISIBLE, rejected.findViewById(R.id.isDeleteWrap).getVisibility());
		assertEquals(View.GONE, rejected.findViewById(R.id.agreeWrap).getVisibility());
	}

	@Test
	public void notYetApprovedInACategoryAndListsReloadedTogether() {
		groupWithForm("13914000051");
		User pending = applicant("13914000052", "待审甲", "男");
		User rejected = applicant("13914000053", "已拒乙", "女");
		// Adds eight more applicants, from "13914000554" as 待审4 to "13914000561" as 待审11, so the
		// pending list is longer than the screen.
		for (int i = 4; i < 12; i++) {
			applicant("139140005" + (50 + i), "待审" + i, "女");
		}
		api("DELETE", "/api/v1/groups/" + gid + "/members/" + rejected.uid, null, owner.token);
		String cid = JSON.parseObject(api("POST", "/api/v1/categories", "{\"type\":\"G\",\"parentId\":\"" + gid + "\",\"name\":\"待定\"}", owner.token)).getString("id");
		// Both users are put into the category, though neither has been approved.
		for (User user : List.of(pending, rejected)) {
			api("POST", "/api/v1/categories/" + cid + "/users/" + user.uid, null, owner.token);
		}
		VerifyGroupMemberActivity verify = Robolectric.buildActivity(VerifyGroupMemberActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		ListView list = verify.findViewById(R.id.memberList);
		assertTrue(click(list, "待审甲"));
		VerifyDetailActivity detail = open(VerifyDetailActivity.class, nextStarted(verify));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.agreeWrap).getVisibility());
		// A pending member in a category gets the approve controls and no delete control.
		assertEquals(View.GONE, detail.findViewById(R.id.deleteWrap).getVisibility());
		// the rejected tab tapped and the long pending list scrolled before its answer
		verify.findViewById(R.id.rejected).performClick();
		// Scrolls the long pending list while the rejected tab's request is out; once the answer
		// arrives, the rejected user must be the first row.
		list.scrollListBy(600);
		assertTrue(waitFor(() -> row(list, "已拒乙") == 0));

		// the rejected tab tapped while a verify event's reload of the pending list is in flight:
		// a tapped row opens the member it shows
		verify.onVerifyMemberEvent(new VerifyMemberEvent(1));
		verify.findViewById(R.id.rejected).performClick();
		idle(500);
		// Whatever the list shows at position 0 after the idle, the tap must open that same
		// member.
		Member shown = (Member) list.getAdapter().getItem(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		VerifyDetailActivity opened = open(VerifyDetailActivity.class, nextStarted(verify));
		assertEquals(shown.nickName, ((TextView) opened.findViewById(R.id.nickName)).getText().toString());

		verify.findViewById(R.id.rejected).performClick();
		assertTrue(click(list, "已拒乙"));
		VerifyDetailActivity gone = open(VerifyDetailActivity.class, nextStarted(verify));
		assertEquals(View.VISIBLE, gone.findViewById(R.id.isDeleteWrap).getVisibility());
		assertEquals(View.GONE, gone.findViewById(R.id.agreeWrap).getVisibility());
		assertEquals(View.GONE, gone.findViewById(R.id.deleteWrap).getVisibility());
	}

	@Test
	public void membersPagedOnceAndShownWhileATabLoads() {
		groupWithForm("13914000061");
		// Twenty imported members plus the owner make 21, so the first page shows 20 and the
		// second page holds one row.
		for (int i = 10; i < 30; i++) {
			api("PUT", "/api/v1/groups/" + gid + "/members", "{\"手机\":\"139140007" + i + "\",\"姓名\":\"导入" + i + "\"}", owner.token);
		}
		ManageGroupMemberActivity screen = Robolectric.buildActivity(ManageGroupMemberActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		ListView list = screen.findViewById(R.id.memberList);
		// The screen's own list, read by reflection; the waits below poll this same object.
		List<?> members = (List<?>) field(screen, "members");
		assertTrue(waitFor(() -> members.size() == 20 && ((ViewGroup) screen.findViewById(R.id.typesWrap)).getChildCount() == 1));

		// at the bottom the list goes idle twice before the next page has come: it is asked for once
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// First visible 0, 21 visible, 21 in total: the list's last row is on screen.
		scroll.onScroll(list, 0, 21, 21);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> members.size() >= 21));
		idle(500);
		// After an idle the list still has 21 entries, so the second page was requested and
		// appended only once.
		assertEquals(21, members.size());

		// the 全部 tab tapped again, and the list scrolled before its answer: the rows shown stay
		((ViewGroup) screen.findViewById(R.id.typesWrap)).getChildAt(0).performClick();
		list.scrollListBy(600);
		assertEquals(21, members.size());
		// The reload's answer replaces the rows with the first page of 20.
		assertTrue(waitFor(() -> members.size() == 20));
	}

	@Test
	public void membersByCategoryPutIntoCategoryAndDelete() {
		groupWithForm("13914000021");
		User member = applicant("13914000022", "会员丁", "女");
		// Approves the applicant, so the member appears in the member list.
		api("POST", "/api/v1/groups/" + gid + "/members/" + member.uid, null, owner.token);
		String cid = JSON.parseObject(api("POST", "/api/v1/categories", "{\"type\":\"G\",\"parentId\":\"" + gid + "\",\"name\":\"骨干\"}", owner.token)).getString("id");

		ManageGroupMemberActivity members = Robolectric.buildActivity(ManageGroupMemberActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		ListView list = members.findViewById(R.id.memberList);
		assertTrue(click(list, "会员丁"));
		VerifyDetailActivity detail = open(VerifyDetailActivity.class, nextStarted(members));
		// The detail screen gets the group id from the member list screen.
		assertEquals(gid, detail.getIntent().getStringExtra("gid"));
		assertEquals("未分组", ((TextView) detail.findViewById(R.id.categoryName)).getText().toString());

		// put into a category: the list of the group's categories, picked by a tap
		detail.findViewById(R.id.verifyWrap).performClick();
		// Kept so the picker's result can be delivered against the same request below.
		Intent pick = nextStarted(detail);
		GroupCategoryListActivity categories = open(GroupCategoryListActivity.class, pick);
		assertTrue(click(categories.findViewById(R.id.categoryList), "骨干"));
		assertTrue(categories.isFinishing());
		// Picking a category saves it on the server; the wait polls the admin's member list until
		// the row carries the category id.
		assertTrue(waitFor(() -> cid.equals(memberRow(member.uid).getString("categoryId"))));
		// Robolectric does not pass results between activities built separately, so the picker's
		// result intent is handed to the detail screen by hand.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		assertEquals("骨干", ((TextView) detail.findViewById(R.id.categoryName)).getText().toString());

		// the category's tab lists its members
		ViewGroup tabs = members.findViewById(R.id.typesWrap);
		// The category tab appears after the 全部 tab once the categories have loaded.
		assertTrue(waitFor(() -> tabs.getChildCount() == 2));
		tabs.getChildAt(1).performClick();
		assertTrue(waitFor(() -> row(list, "会员丁") >= 0 && list.getAdapter().getCount() == 2));

		detail.findViewById(R.id.userInfo).performClick();
		// The user info row opens that member's profile, identified by uid.
		assertEquals(member.uid, open(UserDetailActivity.class, waitForStartedActivity(detail)).getIntent().getStringExtra("uid"));

		tabs.getChildAt(0).performClick();
		assertTrue(waitFor(() -> row(list, "会员丁") >= 0));
		detail.findViewById(R.id.delete).performClick();
		assertTrue(waitFor(detail::isFinishing));
		// Deleting removes the membership entirely: the lookup returns an object without an id.
		assertFalse(membership(gid, member.uid).containsKey("id"));
		// The reloaded list drops the member and still shows the owner, "社长0021".
		assertTrue(waitFor(() -> row(list, "会员丁") < 0 && row(list, "社长0021") >= 0));
	}

	@Test
	public void categoriesCreateRenameDelete() {
		groupWithForm("13914000031");
		GroupCategoryListActivity list = Robolectric.buildActivity(GroupCategoryListActivity.class,
				new Intent().putExtra("gid", gid).putExtra("type", "G")).setup().get();
		// A new group has no categories, so the empty layout shows once the list has loaded.
		assertTrue(waitFor(() -> list.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE));

		list.findViewById(R.id.right).performClick();
		CreateCategoryActivity create = open(CreateCategoryActivity.class, waitForStartedActivity(list));
		((EditText) create.findViewById(R.id.edit)).setText("新人");
		create.findViewById(R.id.create).performClick();
		assertTrue(waitFor(create::isFinishing));
		// The group's categories are read without a token.
		JSONArray saved = JSON.parseArray(api("GET", "/api/v1/groups/" + gid + "/categories", null, null));
		assertEquals("新人", saved.getJSONObject(0).getString("name"));
		ListView categories = list.findViewById(R.id.categoryList);
		assertTrue(click(categories, "新人"));
		// Tapping a category opens its manage panel with the edit and delete buttons.
		assertEquals(View.VISIBLE, list.findViewById(R.id.manageWrap).getVisibility());
		// two reloads at once (a pull and a delete): the rows stay until the answer, which replaces them
		list.onUpdateGroupCategoryEvent(new UpdateGroupCategoryEvent());
		list.onUpdateGroupCategoryEvent(new UpdateGroupCategoryEvent());
		assertEquals(1, categories.getAdapter().getCount());
		idle(500);
		// After the answers the list still holds the single category.
		assertEquals(1, categories.getAdapter().getCount());

		list.findViewById(R.id.edit).performClick();
		UpdateCategoryActivity update = open(UpdateCategoryActivity.class, nextStarted(list));
		((EditText) update.findViewById(R.id.edit)).setText("新成员");
		update.findViewById(R.id.update).performClick();
		assertTrue(waitFor(update::isFinishing));
		assertEquals("新成员", JSON.parseObject(api("GET", "/api/v1/categories/" + saved.getJSONObject(0).getString("id"), null, null)).getString("name"));
		assertTrue(click(categories, "新成员"));

		list.findViewById(R.id.delete).performClick();
		// Deleting the last category brings the empty layout back, and the server lists none.
		assertTrue(waitFor(() -> list.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE));
		assertEquals("[]", api("GET", "/api/v1/groups/" + gid + "/categories", null, null));
	}

	@Test
	public void importAMemberByTheGroupsForm() {
		groupWithForm("13914000041");
		// the form also has a second 性别 and a question of a type the screen doesn't know: neither makes a row
		String again = JSON.parseObject(api("POST", "/api/v1/questions", "{\"title\":\"性别\",\"widgetType\":\"input\"}", owner.token)).getString("id");
		String date = JSON.parseObject(api("POST", "/api/v1/questions", "{\"title\":\"入学日期\",\"widgetType\":\"date\"}", owner.token)).getString("id");
		// Sets the group's question list to five ids, including the duplicate 性别 and the date
		// question.
		api("PUT", "/api/v1/groups/" + gid, "{\"questions\":\"1,11," + again + "," + date + ",7\"}", owner.token);
		GroupImportMemberActivity form = Robolectric.buildActivity(GroupImportMemberActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		assertTrue(waitFor(() -> form.findViewById(R.id.done).getVisibility() == View.VISIBLE));
		ViewGroup rows = form.findViewById(R.id.dynamicLayout);
		// Only four labels end with a colon: a 手机 row comes before the group's questions, and the
		// duplicate and the date question add none.
		assertEquals(List.of("手机:", "姓名:", "性别:", "情感状态:"), texts(rows).stream().filter(t -> t.endsWith(":")).collect(Collectors.toList()));
		((EditText) rows.getChildAt(0).findViewById(R.id.edit)).setText("13914000042");
		((EditText) rows.getChildAt(1).findViewById(R.id.edit)).setText("导入者");
		((RadioButton) ((ViewGroup) rows.getChildAt(2).findViewById(R.id.radioGroup)).getChildAt(1)).setChecked(true);
		form.findViewById(R.id.done).performClick();
		assertTrue(waitFor(form::isFinishing));

		JSONObject imported = JSON.parseArray(api("GET", "/api/v1/groups/" + gid + "/members", null, owner.token)).stream()
				.map(m -> (JSONObject) m).filter(m -> "导入者".equals(m.getString("nickName"))).findFirst().get();
		// An imported member is approved at once, though the group needs approval for people who
		// apply.
		assertEquals("Y", imported.getString("isVerify"));
		assertEquals(Map.of("手机", "13914000042", "姓名", "导入者", "性别", "女", "情感状态", "单身"), JSON.parseObject(imported.getString("questions")));
	}
}
