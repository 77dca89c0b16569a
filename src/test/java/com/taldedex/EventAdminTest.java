/*
 * Robolectric tests drive an event owner's admin screens against the server behind the api helper.
 * They cover approving and rejecting join requests, sorting members into categories, creating,
 * renaming and deleting categories, importing members from a group or through a hand-filled form,
 * and sending free SMS. Static helpers build server state through API calls (event, join,
 * category, question) and read it back (memberIds, smsTo). Every screen is opened through open or
 * openNext, which records its controller in opened so the @After hook can tear it down. Several
 * steps start two loads at once, or tap before an answer comes, and then check that the row or tab
 * on screen still matches what a tap opens.
 */
package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.taldedex.activity.CreateCategoryActivity;
import com.taldedex.activity.UpdateCategoryActivity;
import com.taldedex.activity.event.EventCategoryListActivity;
import com.taldedex.activity.event.EventImportGMemberActivity;
import com.taldedex.activity.event.EventImportMemberActivity;
import com.taldedex.activity.event.EventManageActivity;
import com.taldedex.activity.event.ImportMiddleActivity;
import com.taldedex.activity.event.ManageEventMemberActivity;
import com.taldedex.activity.event.SendFreeSmsActivity;
import com.taldedex.activity.event.SmsContentActivity;
import com.taldedex.activity.event.VerifyEventDetailActivity;
import com.taldedex.activity.event.VerifyEventMemberActivity;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.domain.Event;
import com.taldedex.domain.Member;
import com.taldedex.domain.User;
import com.taldedex.http.ApiClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Running an event as its owner (J13: members, verification, categories, import; J14: free SMS),
 * from the event's manage screen. A tall screen shows every member's row.
 */
@Config(qualifiers = "h1200dp")
public class EventAdminTest extends AppTest {

	/**
	 * Controllers of every screen built by open. The list is static, so it outlives a single test
	 * and is emptied only by closeAll.
	 */
	static final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void closeScreens() {
		// Runs after each test, so no screen built in one test is still alive in the next.
		closeAll();
	}

	/** Screens leave the shared event bus, so later tests' events do not reach them. */
	static void closeAll() {
		// setup() leaves each activity resumed, so the lifecycle is walked back in order: pause,
		// then stop, then destroy.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// Emptied so the next test's closeAll does not destroy these controllers a second time.
		opened.clear();
	}

	/**
	 * setup() runs create, start and resume and makes the activity visible, so the returned screen
	 * is ready for clicks and findViewById.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Opens the screen the activity started last, as the system would. */
	static <T extends Activity> T openNext(Class<T> type, Activity from) {
		// Reuses the exact intent the previous screen started, extras included. The class-name
		// check fails the test at once if a tap led somewhere else.
		Intent next = waitForStartedActivity(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	/** An event of the owner, enrolling now; groupId 0 for a personal one, questions as form ids. */
	static Event event(User owner, String title, int groupId, String isVerify, String questions) {
		// Seconds and nanos are cut so the times serialize as whole minutes. A clock at 10:37:15.5
		// gives an enrolment window from 10:37 a day back to 10:37 a day ahead, so enrolment is
		// open now, and the event runs two to three days out.
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		JSONObject b = new JSONObject();
		b.put("title", title);
		b.put("groupId", groupId);
		b.put("enterStartTime", now.minusDays(1).toString());
		b.put("enterEndTime", now.plusDays(1).toString());
		b.put("startTime", now.plusDays(2).toString());
		b.put("endTime", now.plusDays(3).toString());
		b.put("cityId", "29");
		b.put("typeId", 2);
		b.put("societyId", "301");
		b.put("endAddress", "人民广场");
		b.put("isVerify", isVerify);
		b.put("questions", questions);
		// The create call's response is searched for "/e/" followed by digits, and the first match
		// is the new event's id. The event is then fetched as the owner and mapped onto Event.
		Matcher m = Pattern.compile("/e/(\\d+)").matcher(api("POST", "/e/create", b.toJSONString(), owner.token));
		assertTrue(m.find());
		return JSON.parseObject(api("GET", "/api/v1/events/" + m.group(1), null, owner.token), Event.class);
	}

	static void join(Event event, User user, String answers) {
		// The answers string is sent as the request body with the joining user's token, and the
		// response is ignored. "{}" joins with no answers.
		api("POST", "/api/v1/events/" + event.id + "/members", answers, user.token);
	}

	/**
	 * Type "E" with the event id as parent makes an event category. The id is returned as a string
	 * because later paths embed it.
	 */
	static String category(User owner, Event event, String name) {
		return JSON.parseObject(api("POST", "/api/v1/categories", JSON.toJSONString(Map.of("type", "E", "parentId", event.id, "name", name)),
				owner.token)).getString("id");
	}

	/** Users of the event's members, as the server lists them (query e.g. "?isVerify=Y"). */
	static List<String> memberIds(Event event, String query, User owner) {
		// The query is appended as is, so it must be empty or start with "?". Each listed object
		// contributes its "id" field.
		List<String> ids = new ArrayList<>();
		for (Object m : JSON.parseArray(api("GET", "/api/v1/events/" + event.id + "/members" + query, null, owner.token))) {
			ids.add(((JSONObject) m).getString("id"));
		}
		return ids;
	}

	/** The mobiles the server sent the event's SMS to, in order. */
	@SuppressWarnings("unchecked")
	static List<String> smsTo(Event event) throws Exception {
		// Reads the server object's private "sms" map by reflection. Entries are kept when their
		// eventId string equals event.id, and the mobiles come out in the map's own iteration
		// order.
		Field f = server.getClass().getDeclaredField("sms");
		f.setAccessible(true);
		List<String> out = new ArrayList<>();
		for (JSONObject s : ((Map<Integer, JSONObject>) f.get(server)).values()) {
			if (event.id.equals(s.getString("eventId"))) {
				out.add(s.getString("mobile"));
			}
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Text of the last toast, the app's own (view_toast) or a plain one. */
	static String toast() {
		// Null when no toast has been shown yet.
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// The app's toasts carry a custom view with tv_toast_content. A plain toast has no such
		// view, so its text comes from ShadowToast instead.
		View v = t.getView() == null ? null : t.getView().findViewById(R.id.tv_toast_content);
		return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Taps a row of the list as a user does, on its shown view. */
	static void tapRow(ListView list, int position) {
		// A ListView holds child views only for the rows on screen, so the child index is the
		// position minus the first visible position. For example, position 3 with first visible 1
		// is child 2. The position also stands in as the row id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** A finger's tap on a shown row, through the list's own touch handling. */
	static void touchRow(ListView list, int position) {
		// Coordinates are the row's centre in the list's own frame. Down and up come 50 ms apart
		// at the same point, well inside the long-press timeout, so the list's touch handling
		// treats them as a tap.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The manage screen takes the whole Event as the "event" extra.
	 */
	static EventManageActivity manage(Event event) {
		return open(EventManageActivity.class, new Intent().putExtra("event", event));
	}

	@Test
	public void verifyJoinRequests() {
		User owner = loginAs("13951000101", "审核主办");
		// isVerify "Y" makes each join a pending request that the owner must decide on.
		Event event = event(owner, "审核活动J13", 0, "Y", "");
		User a = register("13951000102", "申请甲"), b = register("13951000103", "申请乙");
		// One answer is a list. The detail screen later shows it as its values joined by a comma.
		join(event, a, "{\"申请理由\":\"想一起去\",\"集合\":\"8:00\",\"项目\":[\"骑行\",\"露营\"]}");
		join(event, b, "{}");

		EventManageActivity manage = manage(event);
		manage.findViewById(R.id.verifyWrap).performClick();
		// The verify wrap opens the pending-requests screen.
		VerifyEventMemberActivity verify = openNext(VerifyEventMemberActivity.class, manage);
		ListView list = verify.findViewById(R.id.memberList);
		assertTrue(waitFor(() -> texts(list).contains("申请甲") && texts(list).contains("申请乙")));

		tapRow(list, 0);
		VerifyEventDetailActivity detail = openNext(VerifyEventDetailActivity.class, verify);
		assertEquals("申请甲", text(detail, R.id.nickName));
		// Compared as a set, so the order in which the dynamic rows are laid out is not checked.
		assertEquals(Set.of("申请理由:想一起去", "集合:8:00", "项目:骑行,露营"), GroupAdminTest.rows(detail.findViewById(R.id.dynamicLayout)));
		detail.findViewById(R.id.pass).performClick();
		// Passing finishes the detail screen, and the toast is read only after that.
		assertTrue(waitFor(detail::isFinishing));
		assertEquals("通过审核成功", toast());
		// the pending list drops the passed one; the event counts it
		assertTrue(waitFor(() -> !texts(list).contains("申请甲") && texts(list).contains("申请乙")));
		assertTrue(memberIds(event, "?isVerify=Y", owner).contains(a.uid));
		// The count is read from the public event endpoint, without a token.
		assertEquals(2, JSON.parseObject(api("GET", "/api/v1/events/" + event.id, null, null)).getIntValue("applyVerifyUserNum"));

		// With the passed request gone, row 0 is now the second applicant.
		tapRow(list, 0);
		detail = openNext(VerifyEventDetailActivity.class, verify);
		assertEquals("申请乙", text(detail, R.id.nickName));
		detail.findViewById(R.id.fail).performClick();
		assertTrue(waitFor(detail::isFinishing));
		assertEquals("拒绝加入成功", toast());
		// the pending list's reload ends before the tab changes, or it would overwrite the rejected one
		assertTrue(waitFor(() -> !texts(list).contains("申请乙")));
		verify.findViewById(R.id.rejected).performClick();
		assertTrue(waitFor(() -> texts(list).contains("申请乙")));
		// A rejected member is listed only under isVerify=N with isDelete=Y, and exactly one such
		// user exists here.
		assertEquals(List.of(b.uid), memberIds(event, "?isVerify=N&isDelete=Y", owner));

		// both tabs' lists in flight together: whichever is shown, a tapped row opens the member it shows
		join(event, register("13951000104", "申请丙"), "{}");
		// Both tab clicks come back to back, so the pending and rejected loads are in flight
		// together.
		verify.findViewById(R.id.virifing).performClick();
		verify.findViewById(R.id.rejected).performClick();
		idle(500);
		// Whichever list ended up on screen decides which member the tap must open.
		String shown = texts(list).contains("申请丙") ? "申请丙" : "申请乙";
		tapRow(list, 0);
		assertEquals(shown, ((Member) waitForStartedActivity(verify).getSerializableExtra("member")).nickName);
	}

	@Test
	public void manageMembersIntoCategories() {
		User owner = loginAs("13951000201", "分组主办");
		// isVerify "N", so both joins are listed as members without an approval step.
		Event event = event(owner, "分组活动J13", 0, "N", "");
		User a = register("13951000202", "成员甲"), b = register("13951000203", "成员乙");
		join(event, a, "{}");
		join(event, b, "{}");
		String cid = category(owner, event, "骑行组");

		EventManageActivity manage = manage(event);
		manage.findViewById(R.id.memberWrap).performClick();
		ManageEventMemberActivity members = openNext(ManageEventMemberActivity.class, manage);
		ListView list = members.findViewById(R.id.memberList);
		LinearLayout tabs = members.findViewById(R.id.typesWrap);
		// Waits for both the member rows and the category tab strip, which arrive in separate
		// answers.
		assertTrue(waitFor(() -> texts(list).contains("成员甲") && texts(tabs).contains("骑行组")));
		assertTrue(texts(list).contains("成员乙"));

		// Row 1 is the first member, as the nickName check below confirms.
		tapRow(list, 1);
		VerifyEventDetailActivity detail = openNext(VerifyEventDetailActivity.class, members);
		assertEquals("成员甲", text(detail, R.id.nickName));
		// A new member starts in no category.
		assertEquals("未分组", text(detail, R.id.categoryName));

		// put into a category: the picker returns it and the server keeps it
		detail.findViewById(R.id.verifyWrap).performClick();
		// The picker is started for a result with type "V". Robolectric does not run it, so the
		// test opens it from the same intent.
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("V", pick.intent.getStringExtra("type"));
		EventCategoryListActivity picker = open(EventCategoryListActivity.class, pick.intent);
		ListView categories = picker.findViewById(R.id.categoryList);
		assertTrue(waitFor(() -> texts(categories).contains("骑行组")));
		tapRow(categories, 0);
		// Tapping a category finishes the picker at once, before any server answer is awaited.
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back to the detail screen, as the system would
		// on return.
		shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("骑行组", text(detail, R.id.categoryName));
		// The assignment must also reach the server's list of users in that category.
		assertTrue(waitFor(() -> api("GET", "/api/v1/categories/" + cid + "/users", null, owner.token).contains("成员甲")));
		// Tab 1 is the new category. The tap on row 2 right after comes before that tab's list
		// arrives, so it must still open the member shown in that row.
		tabs.getChildAt(1).performClick();
		// a row tapped before the category's list comes opens the member it shows
		tapRow(list, 2);
		assertEquals("成员乙", ((Member) waitForStartedActivity(members).getSerializableExtra("member")).nickName);
		// Once the category's answer lands, only the categorized member remains.
		assertTrue(waitFor(() -> !texts(list).contains("成员乙") && texts(list).contains("成员甲")));

		detail.findViewById(R.id.userInfo).performClick();
		// The user-info row starts UserDetailActivity with the member's uid as the "uid" extra.
		Intent user = waitForStartedActivity(detail);
		assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(a.uid, user.getStringExtra("uid"));

		detail.findViewById(R.id.delete).performClick();
		assertTrue(waitFor(detail::isFinishing));
		assertEquals("删除成功", toast());
		// After the delete, the list shows the other member again and no longer the deleted one.
		assertTrue(waitFor(() -> texts(list).contains("成员乙") && !texts(list).contains("成员甲")));
		assertFalse(memberIds(event, "", owner).contains(a.uid));
	}

	@Test
	public void createRenameDeleteCategories() {
		User owner = loginAs("13951000301", "类别主办");
		Event event = event(owner, "类别活动J13", 0, "N", "");
		EventManageActivity manage = manage(event);
		manage.findViewById(R.id.categoryWrap).performClick();
		EventCategoryListActivity list = openNext(EventCategoryListActivity.class, manage);
		ListView rows = list.findViewById(R.id.categoryList);
		// With no categories yet, the empty layout is what shows.
		assertTrue(waitFor(() -> list.findViewById(R.id.emptyLayout).isShown()));

		list.findViewById(R.id.right).performClick();
		// The right title button opens the create screen.
		CreateCategoryActivity create = openNext(CreateCategoryActivity.class, list);
		((EditText) create.findViewById(R.id.edit)).setText("摄影组");
		create.findViewById(R.id.create).performClick();
		assertTrue(waitFor(create::isFinishing));
		// The new category must show in the list and also be stored on the server. Index 0 is safe
		// because it is the only category.
		assertTrue(waitFor(() -> texts(rows).contains("摄影组")));
		JSONArray saved = JSON.parseArray(api("GET", "/api/v1/events/" + event.id + "/categories", null, null));
		assertEquals("摄影组", saved.getJSONObject(0).getString("name"));

		tapRow(rows, 0);
		// Tapping a row reveals the manage actions rather than opening another screen.
		assertTrue(list.findViewById(R.id.manageWrap).isShown());
		list.findViewById(R.id.edit).performClick();
		UpdateCategoryActivity update = openNext(UpdateCategoryActivity.class, list);
		EditText name = update.findViewById(R.id.edit);
		// The update screen starts prefilled with the current name.
		assertEquals("摄影组", name.getText().toString());
		name.setText("航拍组");
		update.findViewById(R.id.update).performClick();
		assertTrue(waitFor(update::isFinishing));
		assertTrue(waitFor(() -> texts(rows).contains("航拍组")));
		// The rename is checked on the server by the category's id.
		assertTrue(api("GET", "/api/v1/categories/" + saved.getJSONObject(0).getString("id"), null, null).contains("航拍组"));

		// two reloads in flight while the row shows, and a finger on it before they answer
		list.onUpdateGroupCategoryEvent(null);
		list.onUpdateGroupCategoryEvent(null);
		touchRow(rows, 0);
		assertTrue(waitFor(() -> list.findViewById(R.id.manageWrap).isShown()));
		idle(500);
		// After both reloads answer, the row appears exactly once, so the second answer replaced
		// the list rather than adding to it.
		assertEquals(1, Collections.frequency(texts(rows), "航拍组"));
		list.findViewById(R.id.delete).performClick();
		// Deleting the last category brings the empty layout back.
		assertTrue(waitFor(() -> list.findViewById(R.id.emptyLayout).isShown()));
		assertEquals("删除成功", toast());
		assertEquals("[]", api("GET", "/api/v1/events/" + event.id + "/categories", null, null));
	}

	@Test
	public void importMembersFromGroupAndByHand() {
		User owner = loginAs("13951000401", "导入主办");
		// Group isVerify "N", so the two joins below make them members without approval.
		JSONObject group = JSON.parseObject(api("POST", "/api/v1/groups", JSON.toJSONString(Map.of("name", "导入群J13", "cityId", "29",
				"typeId", 2, "societyId", 301, "isVerify", "N")), owner.token));
		User a = register("13951000402", "群员甲"), b = register("13951000403", "群员乙");
		api("POST", "/api/v1/groups/" + group.getString("id") + "/members", "{}", a.token);
		api("POST", "/api/v1/groups/" + group.getString("id") + "/members", "{}", b.token);
		// the event's own form: 情感状态 (select) and 性别 (radio)
		Event event = event(owner, "导入活动J13", group.getIntValue("id"), "N", "7,11");

		// Path: manage, then the import chooser, then import from the group.
		EventManageActivity manage = manage(event);
		manage.findViewById(R.id.addMemberWrap).performClick();
		ImportMiddleActivity middle = openNext(ImportMiddleActivity.class, manage);
		middle.findViewById(R.id.importGmWrap).performClick();
		EventImportGMemberActivity fromGroup = openNext(EventImportGMemberActivity.class, middle);
		ListView list = fromGroup.findViewById(R.id.memberList);
		assertTrue(waitFor(() -> texts(list).contains("群员甲") && texts(list).contains("群员乙")));
		// Rows 1 and 2 are tapped to select both group members, and addmember sends the selection.
		tapRow(list, 1);
		tapRow(list, 2);
		fromGroup.findViewById(R.id.addmember).performClick();
		assertTrue(waitFor(fromGroup::isFinishing));
		// Imported members count as approved.
		assertTrue(memberIds(event, "?isVerify=Y", owner).containsAll(List.of(a.uid, b.uid)));

		// The import chooser is still open, so the hand-entry screen starts from it.
		middle.findViewById(R.id.handleWrap).performClick();
		EventImportMemberActivity byHand = openNext(EventImportMemberActivity.class, middle);
		ViewGroup form = byHand.findViewById(R.id.dynamicLayout);
		// Two fixed rows, name and mobile, come first and are followed by the event's two
		// questions.
		assertTrue(waitFor(() -> form.getChildCount() == 4));
		assertEquals(List.of("姓名:", "手机:", "情感状态:", "性别:"), List.of(text(form, 0), text(form, 1), text(form, 2), text(form, 3)));
		((EditText) form.getChildAt(0).findViewById(R.id.edit)).setText("王五");
		((EditText) form.getChildAt(1).findViewById(R.id.edit)).setText("13951000404");
		((RadioGroup) form.getChildAt(3).findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		// Only the name, the mobile and the radio's second option are set. The select is left as
		// it first shows.
		byHand.findViewById(R.id.create).performClick();
		assertTrue(waitFor(byHand::isFinishing));
		// The last listed member with this nickName wins.
		JSONObject added = null;
		for (Object m : JSON.parseArray(api("GET", "/api/v1/events/" + event.id + "/members?isVerify=Y", null, null))) {
			if ("王五".equals(((JSONObject) m).getString("nickName"))) {
				added = (JSONObject) m;
			}
		}
		// The member's answers are stored as a JSON string under "questions" and are keyed by
		// question title.
		JSONObject answers = JSON.parseObject(added.getString("questions"));
		// The untouched select still yields a stored value.
		assertEquals("单身", answers.getString("情感状态"));
		assertEquals("女", answers.getString("性别"));
		assertEquals("13951000404", answers.getString("手机"));
	}

	/**
	 * Reads the title label of one row of a dynamic form.
	 */
	static String text(ViewGroup form, int row) {
		return ((TextView) form.getChildAt(row).findViewById(R.id.title)).getText().toString();
	}

	/** A form field of the owner's, which an event's questions can name by its id. */
	static String question(User owner, String title, String widgetType) {
		// Creates a question with the given title and widget type and returns its id as a string,
		// ready to join into a comma list.
		return JSON.parseObject(api("POST", "/api/v1/questions", JSON.toJSONString(Map.of("title", title, "widgetType", widgetType)),
				owner.token)).getString("id");
	}

	/** A field of unknown kind, a title twice and a select without options: each answer keeps its own title. */
	@Test
	public void importFormKeepsEachAnswerWithItsQuestion() {
		User owner = loginAs("13951080001", "表单主办");
		// Four ids: a date field, question 7, an input that reuses the title of question 7, and a
		// select with no options.
		String questions = question(owner, "出发日期", "date") + ",7," + question(owner, "情感状态", "input") + "," + question(owner, "血型", "select");
		Event event = event(owner, "表单活动J13", 0, "N", questions);
		// Opened directly with only the event id as the "eid" extra, with no manage screen before
		// it.
		EventImportMemberActivity byHand = open(EventImportMemberActivity.class, new Intent().putExtra("eid", event.id));
		ViewGroup form = byHand.findViewById(R.id.dynamicLayout);
		assertTrue(waitFor(() -> form.getChildCount() == 4));
		// Four rows: the date field gets no row, and the repeated title appears once.
		assertEquals(List.of("姓名:", "手机:", "情感状态:", "血型:"), List.of(text(form, 0), text(form, 1), text(form, 2), text(form, 3)));
		((EditText) form.getChildAt(0).findViewById(R.id.edit)).setText("赵六");
		((EditText) form.getChildAt(1).findViewById(R.id.edit)).setText("13951080002");
		byHand.findViewById(R.id.create).performClick();
		assertTrue(waitFor(byHand::isFinishing));
		JSONObject answers = null;
		for (Object m : JSON.parseArray(api("GET", "/api/v1/events/" + event.id + "/members?isVerify=Y", null, null))) {
			if ("赵六".equals(((JSONObject) m).getString("nickName"))) {
				answers = JSON.parseObject(((JSONObject) m).getString("questions"));
			}
		}
		// The answer under that title has the same value the untouched select gave in the import
		// test above.
		assertEquals("单身", answers.getString("情感状态"));
		// The field with no row leaves no key at all.
		assertFalse(answers.containsKey("出发日期"));
		// Passes whether the option-less select's key is missing or holds null.
		assertNull(answers.get("血型"));
	}

	/** Rows of a member list, its footer left out. */
	static int rows(ListView list) {
		// A ListView with footers reports a wrapping adapter whose count includes them, so footers
		// are subtracted. No adapter counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Brings the list to its bottom the given times, as the list tells its scroll listener, before any answer comes. */
	static void toBottom(ListView list, int times) throws Exception {
		// The scroll listener sits in AbsListView's private field, so it is read by reflection.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(list);
		for (int i = 0; i < times; i++) {
			// First visible 0 with visible equal to total tells the listener that the last row is
			// on screen. Each pass then reports the scroll as idle, and the passes run back to
			// back without waiting for any answer.
			listener.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
			listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** Runs the app's calls on the given threads and returns the ones they ran on. */
	static ExecutorService callsOn(ExecutorService pool) throws Exception {
		// ApiClient keeps its AsyncHttpClient in a static field, hence get(null).
		Field f = ApiClient.class.getDeclaredField("client");
		f.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) f.get(null);
		ExecutorService old = client.getThreadPool();
		client.setThreadPool(pool);
		// The old pool is returned so the caller can put it back. Without that, later tests would
		// keep using the swapped pool.
		return old;
	}

	/** 21 members: a second page is asked for once however often the list reaches its bottom, and goes to its own tab only. */
	@Test
	public void memberPagesComeOnceAndToTheirOwnTab() throws Exception {
		User owner = loginAs("13951070001", "翻页主办");
		JSONObject group = JSON.parseObject(api("POST", "/api/v1/groups", JSON.toJSONString(Map.of("name", "翻页群J13", "cityId", "29",
				"typeId", 2, "societyId", 301, "isVerify", "N")), owner.token));
		Event event = event(owner, "翻页活动J14", group.getIntValue("id"), "N", "");
		List<User> users = new ArrayList<>();
		for (int i = 1; i <= 20; i++) {
			// Mobiles end in 11 to 30. Each user joins the group and then the event.
			users.add(register("139510700" + (10 + i), "翻页" + i));
			api("POST", "/api/v1/groups/" + group.getString("id") + "/members", "{}", users.get(i - 1).token);
			join(event, users.get(i - 1), "{}");
		}
		String cid = category(owner, event, "翻页组");
		// Only the first user goes into the category.
		api("POST", "/api/v1/categories/" + cid + "/users/" + users.get(0).uid, null, owner.token);
		// Refetched so the Event passed to the screens carries the server's current fields.
		event = JSON.parseObject(api("GET", "/api/v1/events/" + event.id, null, null), Event.class);

		EventImportGMemberActivity fromGroup = open(EventImportGMemberActivity.class, new Intent().putExtra("event", event));
		ListView groupList = fromGroup.findViewById(R.id.memberList);
		// The first page holds 20 rows.
		assertTrue(waitFor(() -> rows(groupList) == 20));
		// the next page asked for offline: it fails, and is asked for again
		offline(() -> {
			toBottom(groupList, 1);
			// The failed load must clear isLoading, or the list could never ask again.
			assertTrue(waitFor(() -> !(Boolean) field(fromGroup, "isLoading")));
		});
		// Two bottoms in a row must still cost one request. current reads 20 right after, before
		// any answer.
		toBottom(groupList, 2);
		assertEquals(20, field(fromGroup, "current"));
		// The single extra row arrives and the list is marked complete.
		assertTrue(waitFor(() -> rows(groupList) == 21 && (Boolean) field(fromGroup, "isCompleted")));

		// one call at a time, answered in the order made, so an answer for a tab left comes before the next tab's
		ExecutorService inOrder = Executors.newSingleThreadExecutor(), pool = callsOn(inOrder);
		try {
			SendFreeSmsActivity sms = open(SendFreeSmsActivity.class, new Intent().putExtra("event", event));
			LinearLayout tabs = sms.findViewById(R.id.typesWrap);
			ListView list = sms.findViewById(R.id.memberList);
			// Two tabs, all and the one category, with the first page loaded.
			assertTrue(waitFor(() -> tabs.getChildCount() == 2 && rows(list) == 20));
			// sent before the category's members come: not to the whole event
			tabs.getChildAt(1).performClick();
			sms.findViewById(R.id.send_btn).performClick();
			assertEquals("请选择成员", toast());
			assertNull(nextStarted(sms));
			// back to all before the category's answers come: they are not the all tab's
			tabs.getChildAt(0).performClick();
			assertTrue(waitFor(() -> rows(list) == 20));
			// The all tab's count reads 21.
			assertEquals("21", field(sms, "memberNum"));
			// the category chosen while the all tab's next page is coming
			toBottom(list, 1);
			tabs.getChildAt(1).performClick();
			assertTrue(waitFor(() -> texts(list).contains("翻页1")));
			assertEquals(1, rows(list));
			tabs.getChildAt(0).performClick();
			assertTrue(waitFor(() -> rows(list) == 20));
			offline(() -> {
				toBottom(list, 1);
				// After the failed page, pending is cleared so the next bottom may ask again.
				assertTrue(waitFor(() -> field(sms, "pending") == null));
			});
			toBottom(list, 2);
			assertEquals(20, field(sms, "current"));
			// Again one request for two bottoms, ending with 21 rows and complete.
			assertTrue(waitFor(() -> rows(list) == 21 && (Boolean) field(sms, "isCompleted")));
		} finally {
			callsOn(pool);
			inOrder.shutdown();
		}
	}

	@Test
	public void sendFreeSmsToPickedMembers() throws Exception {
		User owner = loginAs("13951000501", "短信主办");
		// isVerify "Y". Each user joins and the owner then approves them through the members
		// endpoint.
		Event event = event(owner, "短信活动J14", 0, "Y", "");
		User a = register("13951000502", "收信甲"), b = register("13951000503", "收信乙"), c = register("13951000504", "收信丙");
		for (User u : List.of(a, b, c)) {
			join(event, u, "{}");
			api("POST", "/api/v1/events/" + event.id + "/members/" + u.uid, null, owner.token);
		}
		// an applicant not yet approved is no member to send to
		join(event, register("13951000505", "待审丁"), "{}");
		// The free SMS count is read up front so the decrease can be checked.
		int free = JSON.parseObject(api("GET", "/api/v1/events/" + event.id + "/sms-remain", null, owner.token)).getIntValue("freeCount");

		EventManageActivity manage = manage(event);
		manage.findViewById(R.id.sendSmsWrap).performClick();
		SendFreeSmsActivity sms = openNext(SendFreeSmsActivity.class, manage);
		// With 10 free messages, for example, the label must read 共有10条免费短信.
		assertTrue(waitFor(() -> text(sms, R.id.smsRemain).equals("共有" + free + "条免费短信")));
		ListView list = sms.findViewById(R.id.memberList);
		assertTrue(waitFor(() -> texts(list).contains("收信丙")));
		assertFalse(texts(list).contains("待审丁"));
		// Rows 1 and 3 select the first and third users, whose mobiles are checked at the end.
		tapRow(list, 1);
		tapRow(list, 3);
		assertEquals("给选中2人发短信", text(sms, R.id.sendBtn));
		sms.findViewById(R.id.send_btn).performClick();
		SmsContentActivity content = openNext(SmsContentActivity.class, sms);
		// The content screen takes over the picked count.
		assertEquals("发送给2人", text(content, R.id.sendBtn));
		((EditText) content.findViewById(R.id.smsContent)).setText("明早八点集合");
		content.findViewById(R.id.send_btn).performClick();
		assertTrue(waitFor(content::isFinishing));
		assertEquals("发送成功", toast());
		// Two sent messages use two free ones, so 10 would drop to 8.
		assertTrue(waitFor(() -> text(sms, R.id.smsRemain).equals("共有" + (free - 2) + "条免费短信")));
		// Only the picked users are messaged, and in the order checked.
		assertEquals(List.of("13951000502", "13951000504"), smsTo(event));
		assertEquals(String.valueOf(free - 2), JSON.parseObject(api("GET", "/api/v1/events/" + event.id + "/sms-remain", null, owner.token)).getString("freeCount"));
	}

	/** Nothing checked: a category tab sends to its members, the all tab to every member; an empty category is refused. */
	@Test
	public void smsGoesToTheCategoryOrEveryoneAndNeverToNoOne() throws Exception {
		User owner = loginAs("13951000601", "规则主办");
		Event event = event(owner, "规则活动J14", 0, "N", "");
		User a = register("13951000602", "规则甲"), b = register("13951000603", "规则乙");
		join(event, a, "{}");
		join(event, b, "{}");
		String cid = category(owner, event, "甲组");
		// A second category that stays empty.
		category(owner, event, "空组");
		api("POST", "/api/v1/categories/" + cid + "/users/" + a.uid, null, owner.token);
		// Refetched so the screen's Event knows the new categories.
		event = JSON.parseObject(api("GET", "/api/v1/events/" + event.id, null, null), Event.class);

		SendFreeSmsActivity sms = open(SendFreeSmsActivity.class, new Intent().putExtra("event", event));
		LinearLayout tabs = sms.findViewById(R.id.typesWrap);
		ListView list = sms.findViewById(R.id.memberList);
		// Three tabs: all, the filled category and the empty one.
		assertTrue(waitFor(() -> tabs.getChildCount() == 3 && texts(list).contains("规则乙")));

		// a category tab's count comes in its own answer, which must not land after the next tab
		tabs.getChildAt(2).performClick();
		// The empty tab shows its empty layout, and its member count from the server is "0".
		assertTrue(waitFor(() -> sms.findViewById(R.id.emptyLayout).isShown() && "0".equals(field(sms, "memberNum"))));
		sms.findViewById(R.id.send_btn).performClick();
		assertEquals("请选择成员", toast());
		// Waits so that a late start would be caught by the next check.
		idle(200);
		assertNull(nextStarted(sms));

		tabs.getChildAt(1).performClick();
		assertTrue(waitFor(() -> texts(list).contains("规则甲") && !texts(list).contains("规则乙") && "1".equals(field(sms, "memberNum"))));
		sms.findViewById(R.id.send_btn).performClick();
		// In a category tab with nothing checked, userIds holds that category's user ids, here
		// just one.
		assertEquals(a.uid, waitForStartedActivity(sms).getStringExtra("userIds"));

		tabs.getChildAt(0).performClick();
		assertTrue(waitFor(() -> texts(list).contains("规则乙")));
		sms.findViewById(R.id.send_btn).performClick();
		Intent all = waitForStartedActivity(sms);
		// In the all tab, no userIds extra is sent and memberNum is 3, the owner and the two
		// members.
		assertNull(all.getStringExtra("userIds"));
		assertEquals("3", all.getStringExtra("memberNum"));
		SmsContentActivity content = open(SmsContentActivity.class, all);
		((EditText) content.findViewById(R.id.smsContent)).setText("人人有份");
		content.findViewById(R.id.send_btn).performClick();
		assertTrue(waitFor(content::isFinishing));
		// Sending to everyone messages the owner's mobile as well as both members'.
		assertEquals(List.of("13951000601", "13951000602", "13951000603"), smsTo(event));
	}
}
