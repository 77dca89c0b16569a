package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldedex.activity.ChooseTypeActivity;
import com.taldedex.activity.CreateCustomerFormItemActivity;
import com.taldedex.activity.CreateFormActivity;
import com.taldedex.activity.CreateFormItemActivity;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.UpdateFormItemActivity;
import com.taldedex.activity.group.BarTwoActivity;
import com.taldedex.activity.group.ChooseGroupAreaActivity;
import com.taldedex.activity.group.CreateGroupActivity;
import com.taldedex.activity.group.GroupManagerActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.dialog.TagsDialog;
import com.taldedex.domain.Group;
import com.taldedex.domain.Question;
import com.taldedex.domain.User;
import com.taldedex.fragment.GroupFragment;
import com.taldedex.view.CustomerSelectItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: a group created from the groups tab with a logo, tags, an area and an application form,
 * edited from its manager screen, and its QR code; the create checks and the form's fields.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CreateGroupTest extends AppTest {

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void groupCreatedFromGroupsTabShowsThere() throws Exception {
		// loginAs registers through the API and makes this user the app's current login; its uid
		// is later compared with the stored owner.
		User owner = loginAs("13913000001", "建群者");
		// a city chosen earlier on the groups tab
		YiqiApp.getAppInstance().session.put("selected_cityid", "31");
		YiqiApp.getAppInstance().session.put("selected_cityname", "苏州");
		// setup() takes the activity through create, start and resume, so its views exist before
		// the tab is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabBottomGroup).performClick();
		// About 300 ms of looper time lets the tab's fragment attach and start its load before its
		// view is used.
		idle(300);
		GroupFragment tab = groupFragment(main);
		tab.getView().findViewById(R.id.right).performClick();
		// The create screen may be started by the activity or by the application, and
		// waitForStartedActivity checks both.
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, waitForStartedActivity(main)).setup().get();

		// logo from the camera: the camera app writes the photo where the activity asked
		create.onMenuItemClick(new RoboMenuItem(1));
		// This pops the camera intent; its EXTRA_OUTPUT uri is the file the screen will read, so
		// the photo is written there before the result arrives.
		Intent camera = shadowOf(create).getNextStartedActivity();
		writeJpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// RESULT_OK with no data, as a camera gives when it wrote to EXTRA_OUTPUT, so the screen
		// has to load the file itself.
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView head = create.findViewById(R.id.head);
		// The width 120 is writeJpeg's, so this passes only once the written photo is shown, not a
		// default image.
		assertTrue(waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 120));

		((EditText) create.findViewById(R.id.name)).setText("苏州读书会");
		((EditText) create.findViewById(R.id.introduction)).setText("每周读一本书");
		create.findViewById(R.id.groupJoin).performClick();
		chooseTags(create, 0, 4);
		// opened again and OK'd as it shows them: the tags stay
		chooseTags(create);
		// Opening the dialog again and pressing OK without ticking anything leaves the label
		// showing the tags as set.
		assertEquals("已设置", ((TextView) create.findViewById(R.id.tagsText)).getText().toString());
		chooseArea(create, "姑苏区");

		// the application form: two default fields and a custom radio field
		create.findViewById(R.id.createForm).performClick();
		// The form intent is kept so that relay can later return the form's result under the same
		// request.
		Intent formIntent = shadowOf(create).getNextStartedActivity();
		CreateFormActivity form = Robolectric.buildActivity(CreateFormActivity.class, formIntent).setup().get();
		// addDefault counts rows cumulatively: 1 after the name field, then 2 after the mobile
		// field.
		addDefault(form, R.id.name, 1);
		addDefault(form, R.id.mobile, 2);
		form.findViewById(R.id.addbtn).performClick();
		Intent chooserIntent = shadowOf(form).getNextStartedActivity();
		CreateFormItemActivity chooser = Robolectric.buildActivity(CreateFormItemActivity.class, chooserIntent).setup().get();
		ListView types = chooser.findViewById(R.id.typeList);
		// The row at position 2 leads to an item screen whose intent carries form_type 2, as the
		// next assertion checks.
		types.performItemClick(types.getChildAt(2), 2, 2);
		Intent itemIntent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(2, itemIntent.getIntExtra("form_type", -1));
		CreateCustomerFormItemActivity item = Robolectric.buildActivity(CreateCustomerFormItemActivity.class, itemIntent).setup().get();
		((EditText) item.findViewById(R.id.multiTitle)).setText("参加时间");
		// Each tap adds one option row at the end of dynamicLayout, so the last child is the row
		// just added and gets the text.
		for (String option : new String[] {"周末", "工作日"}) {
			item.findViewById(R.id.act_form_item_add).performClick();
			ViewGroup options = item.findViewById(R.id.dynamicLayout);
			((EditText) options.getChildAt(options.getChildCount() - 1).findViewById(R.id.editText)).setText(option);
		}
		item.findViewById(R.id.act_form_item_createinquiry_btn).performClick();
		// relay waits for the child to finish, so results are handed up from the innermost screen
		// first: item to chooser, then chooser to form.
		relay(chooser, itemIntent, item);
		relay(form, chooserIntent, chooser);
		// Two default fields plus the custom radio field give 3 rows.
		assertEquals(3, ((ViewGroup) form.findViewById(R.id.dynamicLayout)).getChildCount());
		form.findViewById(R.id.create).performClick();
		// relay returns the form's result intent, whose questions extra is what the create screen
		// received.
		List<Question> questions = (List<Question>) relay(create, formIntent, form).getSerializableExtra("questions");
		assertEquals(3, questions.size());

		create.findViewById(R.id.create).performClick();
		// The screen finishing is the sign that the save ended; the stored group is then looked
		// up.
		assertTrue(waitFor(create::isFinishing));
		JSONObject[] made = new JSONObject[1];
		// The backend is shared by all tests, so the group is found by city and name; findGroup
		// yields null until it exists.
		assertTrue(waitFor(() -> (made[0] = findGroup("31", "苏州读书会")) != null));
		assertEquals(owner.uid, made[0].getString("ownerUserId"));
		// The introduction is read through its own endpoint, not from the group record.
		assertEquals("每周读一本书", JSON.parseObject(api("GET", "/api/v1/groups/" + made[0].getString("id") + "/intro", null, null)).getString("text"));
		assertEquals("Y", made[0].getString("isVerify"));
		// The rows ticked at positions 0 and 4 come back from the server as these tag ids.
		assertEquals("1,5", made[0].getString("tagIds"));
		assertEquals(2, made[0].getIntValue("typeId"));
		assertEquals("411", made[0].getString("societyId"));
		// An uploads path in the logo shows the camera photo was sent to the server.
		assertTrue(made[0].getString("logo").contains("/uploads/"));
		JSONArray asked = JSON.parseArray(api("GET", "/api/v1/groups/" + made[0].getString("id") + "/questions", null, owner.token));
		// The questions come back in the order the fields were added: the two defaults, then the
		// custom one, whose options are in its data array.
		assertEquals(List.of("姓名", "手机", "参加时间"), asked.stream().map(q -> ((JSONObject) q).getString("title")).toList());
		assertEquals(List.of("周末", "工作日"), asked.getJSONObject(2).getJSONArray("data"));

		// back on the groups tab, refreshed: the group is listed and opens its page
		PullToRefreshListView groupList = tab.getView().findViewById(R.id.groupList);
		// Calling onRefresh directly reloads the list without a pull gesture.
		tab.onRefresh(groupList);
		ListView list = groupList.getRefreshableView();
		assertTrue(waitFor(() -> position(list, "苏州读书会") >= 0));
		// The position is read again after the wait, since waitFor gives only true or false.
		int at = position(list, "苏州读书会");
		// A null view is enough here; the list's click handler gets the position.
		list.performItemClick(null, at, at);
		Intent page = waitForStartedActivity(main);
		// The detail page is opened for the new group's id.
		assertEquals(made[0].getString("id"), page.getStringExtra("gid"));
		UserGroupDetailActivity detail = Robolectric.buildActivity(UserGroupDetailActivity.class, page).setup().get();
		assertTrue(waitFor(() -> "苏州读书会".equals(((TextView) detail.findViewById(R.id.title)).getText().toString())));
	}

	@Test
	public void groupEditedFromManagerShowsTheChange() {
		User owner = loginAs("13913000002", "群管理");
		// The group is made through the API, so only the edit path goes through the screens.
		String gid = newGroup(owner, "南京跑团");
		// the city chosen on the groups tab
		YiqiApp.getAppInstance().session.put("selected_cityid", "30");
		// The city id matches the one newGroup stores, so the area picker and the save work within
		// that city.
		GroupManagerActivity manager = Robolectric.buildActivity(GroupManagerActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		// waitText waits until the title is non-empty, since the manager screen fills it after
		// loading.
		assertEquals("群组管理", waitText(manager, R.id.title));
		manager.findViewById(R.id.edit_group).performClick();
		Intent edit = shadowOf(manager).getNextStartedActivity();
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, edit).setup().get();
		EditText name = create.findViewById(R.id.name), intro = create.findViewById(R.id.introduction);
		// The edit screen loads the group's name and intro from the backend after it starts, so
		// both are waited for; the intro is newGroup's fixed text.
		assertTrue(waitFor(() -> "南京跑团".equals(name.getText().toString()) && "周六早上跑步".equals(intro.getText().toString())));
		TextView area = create.findViewById(R.id.areaName);
		assertTrue(waitFor(() -> "玄武区".equals(area.getText().toString())));
		assertEquals("已设置", ((TextView) create.findViewById(R.id.tagsText)).getText().toString());
		idle(500); // its form's questions too
		name.setText("南京夜跑团");
		intro.setText("周三晚上跑步");
		create.findViewById(R.id.create).performClick();
		assertTrue(waitFor(create::isFinishing));
		// The name is polled on the server because the save is sent asynchronously.
		assertTrue(waitFor(() -> "南京夜跑团".equals(group(gid).getString("name"))));
		JSONObject g = group(gid);
		// Fields the edit left alone keep the values newGroup stored.
		assertEquals("4", g.getString("tagIds"));
		assertEquals("401", g.getString("societyId"));

		UserGroupDetailActivity detail = Robolectric.buildActivity(UserGroupDetailActivity.class,
				new Intent().putExtra("gid", gid).putExtra("name", "南京夜跑团")).setup().get();
		assertTrue(waitFor(() -> "南京夜跑团".equals(((TextView) detail.findViewById(R.id.title)).getText().toString())));
		assertEquals("周三晚上跑步", JSON.parseObject(api("GET", "/api/v1/groups/" + gid + "/intro", null, null)).getString("text"));
	}

	@Test
	public void qrCodeDecodesToTheGroupsShareUrl() throws Exception {
		User owner = loginAs("13913000003", "扫码人");
		String gid = newGroup(owner, "二维码群");
		// The group as the API returns it, including its link, is passed to the QR screen as an
		// extra.
		Group group = JSON.parseObject(api("GET", "/api/v1/groups/" + gid, null, null), Group.class);
		BarTwoActivity bar = Robolectric.buildActivity(BarTwoActivity.class, new Intent().putExtra("group", group)).setup().get();
		assertEquals("二维码群", ((TextView) bar.findViewById(R.id.groupName)).getText().toString());
		Bitmap bm = ((BitmapDrawable) ((ImageView) bar.findViewById(R.id.barCode)).getDrawable()).getBitmap();
		// The QR bitmap's pixels are read out and decoded with zxing, as a scanner would.
		int[] pixels = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels)))).getText();
		// The decoded text is the backend's base address, then /g/, then the group id.
		assertEquals("http://127.0.0.1:8090/g/" + gid, text);
		// It equals the group's link field, so the QR code encodes that field.
		assertEquals(group.link, text);
	}

	/** A save the server refuses (here for a login it no longer knows) shows why and keeps the form. */
	@Test
	public void refusedSaveKeepsTheForm() {
		User owner = loginAs("13913000063", "改群人");
		String gid = newGroup(owner, "无锡跑团");
		// The server no longer accepts this login; logging in again makes the app send this token.
		owner.token = "0"; // a login the server has since dropped
		User.currentUser().login(owner);
		YiqiApp.getAppInstance().session.put("selected_cityid", "30");
		// These extras open the create screen as the group's editor, loading the existing group.
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, new Intent()
				.putExtra(CreateGroupActivity.GROUP, gid).putExtra(CreateGroupActivity.IS_FROM_MANAGER_FLAG, true)).setup().get();
		EditText name = create.findViewById(R.id.name), intro = create.findViewById(R.id.introduction);
		// The intro and the questions must be loaded first, otherwise the save would be refused
		// for a missing field instead of the login.
		assertTrue(waitFor(() -> intro.length() > 0 && field(create, "questions") != null));
		name.setText("无锡夜跑团");
		// Clearing old toasts makes sure the toast checked next comes from this save.
		ShadowToast.reset();
		create.findViewById(R.id.create).performClick();
		assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
		// The screen stays open, and the stored name is unchanged.
		assertFalse(create.isFinishing());
		assertEquals("无锡跑团", group(gid).getString("name"));
	}

	/** A picked photo with no file is dropped; the camera app's photo becomes the logo even when the screen was recreated meanwhile. */
	@Test
	public void cameraPhotoReachesARecreatedScreen() throws Exception {
		loginAs("13913000064", "拍照人");
		ActivityController<CreateGroupActivity> controller = Robolectric.buildActivity(CreateGroupActivity.class).setup();
		// The picker path comes first; the shared helper covers a picked photo that has no file.
		PostsTest.pickUnlisted(controller.get(), () -> controller.get().onMenuItemClick(new RoboMenuItem(2)));
		controller.get().onMenuItemClick(new RoboMenuItem(1));
		// The result-request form keeps the request code, which the recreated screen needs in
		// order to route the result.
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		writeJpeg(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// recreate replaces the activity, so the photo shows only if the new instance still knows
		// where the camera wrote.
		CreateGroupActivity create = controller.recreate().get();
		// The result goes straight to the new instance with the camera's original request code.
		shadowOf(create).internalCallDispatchActivityResult(null, camera.requestCode, Activity.RESULT_OK, null);
		ImageView head = create.findViewById(R.id.head);
		assertTrue(waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 120));
	}

	/** Names with spaces, as a city's schools may have: each row keeps its own name and id. */
	@Test
	@SuppressWarnings("unchecked")
	public void schoolNamesWithSpacesKeepTheirIds() {
		// The backend's city map is changed directly to add a city whose school names contain
		// spaces; finally removes it so later tests don't see it.
		Map<String, JSONObject> cities = (Map<String, JSONObject>) field(server, "cities");
		cities.put("98", JSON.parseObject("{\"id\":98,\"name\":\"昆山\",\"latitude\":80,\"longitude\":0,\"districts\":[],"
				+ "\"schools\":[{\"id\":901,\"name\":\"Duke Kunshan University\"},{\"id\":902,\"name\":\"NYU Shanghai\"}]}"));
		try {
			// The getSchool extra asks the picker for the schools of city 98.
			ChooseGroupAreaActivity area = Robolectric.buildActivity(ChooseGroupAreaActivity.class, new Intent().putExtra("getSchool", "98")).setup().get();
			LocationTest.tapRow(area.findViewById(R.id.areaList), R.id.area_choose, "NYU Shanghai");
			// Two schools give exactly two rows, so no name was split at its spaces.
			assertEquals(2, ((ListView) area.findViewById(R.id.areaList)).getAdapter().getCount());
			// Tapping the second school returns its id, 902, not the first one's.
			assertEquals("902", shadowOf(area).getResultIntent().getStringExtra("id"));
		} finally {
			cities.remove("98");
		}
	}

	/** Each check refuses the create with its message while its field is missing, in order. */
	@Test
	public void createRefusesEachMissingField() {
		loginAs("13913000004", "缺字段");
		// The group count before the attempts; it must be the same at the end.
		int groups = allGroups().size();
		// no city: the start-up location has been looked up, and then there is none
		assertTrue(waitFor(() -> YiqiApp.getAppInstance().session.get("cur_cityid") != null));
		// The code waits for the start-up lookup to set the city first, so it can't put the city
		// back after this removal.
		YiqiApp.getAppInstance().session.remove("cur_cityid");
		CreateGroupActivity noCity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		((EditText) noCity.findViewById(R.id.name)).setText("没城市的群");
		((EditText) noCity.findViewById(R.id.introduction)).setText("介绍");
		chooseTags(noCity, 1);
		assertRefused(noCity, "请选择城市！");

		// With a city chosen, each refusal below is fixed by filling one more field, which shows
		// the order of the checks: name, introduction, tags, form, group type.
		YiqiApp.getAppInstance().session.put("selected_cityid", "29");
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		assertRefused(create, "请输入群组名称！");
		((EditText) create.findViewById(R.id.name)).setText("缺字段群");
		assertRefused(create, "请输入群组介绍！");
		((EditText) create.findViewById(R.id.introduction)).setText("介绍");
		assertRefused(create, "请选择活动类型！");
		chooseTags(create, 1);
		assertRefused(create, "请设置申请表单！");
		create.findViewById(R.id.createForm).performClick();
		Intent formIntent = shadowOf(create).getNextStartedActivity();
		CreateFormActivity form = Robolectric.buildActivity(CreateFormActivity.class, formIntent).setup().get();
		addDefault(form, R.id.reason, 1);
		form.findViewById(R.id.create).performClick();
		relay(create, formIntent, form);
		// The area was never chosen, so the last check still refuses.
		assertRefused(create, "请选择群组类型");
		assertEquals(groups, allGroups().size());
	}

	/** The form sends each field's title, widget and options; edited and removed ones go with the result. */
	@Test
	public void formFieldsGoToTheRequest() {
		loginAs("13913000005", "填表人");
		// A null questions extra starts an empty form.
		CreateFormActivity form = Robolectric.buildActivity(CreateFormActivity.class, new Intent().putExtra("questions", (Serializable) null)).setup().get();
		addDefault(form, R.id.gender, 1);
		addDefault(form, R.id.hobby, 2);
		addDefault(form, R.id.email, 3);
		ViewGroup rows = form.findViewById(R.id.dynamicLayout);
		// The gender field's row shows two radio options.
		assertEquals(2, ((ViewGroup) rows.getChildAt(0).findViewById(R.id.radioGroup)).getChildCount());

		// edit the hobby field: its title changes on the server and in its row
		rows.getChildAt(1).findViewById(R.id.setting).performClick();
		Intent editIntent = shadowOf(form).getNextStartedActivity();
		// The hobby field opens its editor with form_type 1.
		assertEquals(1, editIntent.getIntExtra("form_type", -1));
		UpdateFormItemActivity edit = Robolectric.buildActivity(UpdateFormItemActivity.class, editIntent).setup().get();
		EditText textarea = edit.findViewById(R.id.textarea);
		assertEquals("爱好", textarea.getText().toString());
		textarea.setText("业余爱好");
		edit.findViewById(R.id.create).performClick();
		relay(form, editIntent, edit);
		// The row shows the new title followed by a colon.
		assertEquals("业余爱好:", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());
		// a select field opens the select editor with its options
		addDefault(form, R.id.emotionalState, 4);
		// Row 3 is the fourth field added, the emotional-state field.
		rows.getChildAt(3).findViewById(R.id.setting).performClick();
		UpdateFormItemActivity select = Robolectric.buildActivity(UpdateFormItemActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		ViewGroup options = select.findViewById(R.id.dynamicLayout);
		// Its four options are shown as select items in the editor.
		assertEquals(4, options.getChildCount());
		assertTrue(options.getChildAt(0) instanceof CustomerSelectItem);
		rows.getChildAt(3).findViewById(R.id.trash).performClick();
		// remove the email field
		rows.getChildAt(2).findViewById(R.id.trash).performClick();
		// Four fields were added and two trashed, so gender and hobby remain.
		assertEquals(2, rows.getChildCount());

		form.findViewById(R.id.create).performClick();
		// The result intent carries the fields that remain, in their order.
		List<Question> questions = (List<Question>) shadowOf(form).getResultIntent().getSerializableExtra("questions");
		assertEquals(List.of("性别", "业余爱好"), questions.stream().map(q -> q.title).toList());
		// as the server stored and answered them
		Question gender = questions.get(0), hobby = questions.get(1);
		assertEquals(List.of("男", "女"), List.of(gender.data));
		assertEquals("radio", gender.widgetType);
		// The gender field keeps its channel type as the server answered it.
		assertEquals(2, gender.channelType);
		assertEquals("textarea", hobby.widgetType);
		// A textarea field has no options, so its data array is empty.
		assertEquals(0, hobby.data.length);
	}

	/** A title the form has already is refused, for a new field and for a field renamed to it. */
	@Test
	public void formRefusesATitleItHasAlready() {
		loginAs("13913000006", "重名人");
		CreateFormActivity form = Robolectric.buildActivity(CreateFormActivity.class, new Intent().putExtra("questions", (Serializable) null)).setup().get();
		addDefault(form, R.id.gender, 1);
		addDefault(form, R.id.hobby, 2);
		ViewGroup rows = form.findViewById(R.id.dynamicLayout);
		// The add button's chooser is skipped; a result is given to the form directly.
		form.findViewById(R.id.addbtn).performClick();
		Question same = new Question();
		same.id = "0";
		same.title = "性别";
		same.widgetType = "input";
		// A new field named like the existing gender field is handed back.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("question", same));
		assertEquals("已有该表单项", ShadowToast.getTextOfLatestToast());

		rows.getChildAt(1).findViewById(R.id.setting).performClick();
		Intent editIntent = shadowOf(form).getNextStartedActivity();
		UpdateFormItemActivity edit = Robolectric.buildActivity(UpdateFormItemActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.textarea)).setText("性别");
		edit.findViewById(R.id.create).performClick();
		relay(form, editIntent, edit);
		// Renaming hobby to gender is refused too: the form keeps two rows and the old title.
		assertEquals(2, rows.getChildCount());
		assertEquals("爱好:", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());

		form.findViewById(R.id.create).performClick();
		List<Question> questions = (List<Question>) shadowOf(form).getResultIntent().getSerializableExtra("questions");
		// Only the original two titles go with the result.
		assertEquals(List.of("性别", "爱好"), questions.stream().map(q -> q.title).toList());
	}

	// ---------------------------------------------------------------- steps

	static GroupFragment groupFragment(MainActivity main) {
		// HomeAdapter adds each tab's fragment under its position
		return (GroupFragment) main.getSupportFragmentManager().findFragmentByTag("2");
	}

	/** What a camera app does with EXTRA_OUTPUT: a 120x90 photo in that file. */
	static void writeJpeg(String path) throws Exception {
		// 120x90 pixels; the tests check the width of 120 to recognise this photo once it is
		// shown.
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			// JPEG at quality 90 into the EXTRA_OUTPUT file.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Waits for child to finish and hands its result to parent, which started it with started. */
	static Intent relay(Activity parent, Intent started, Activity child) {
		// The child must have finished, or it has no final result code and intent to pass on.
		assertTrue(waitFor(child::isFinishing));
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The intent is returned for callers that read extras from it.
		return shadowOf(child).getResultIntent();
	}

	/** Ticks the tag rows at positions in the tags dialog, then OK. */
	static void chooseTags(CreateGroupActivity create, int... positions) {
		create.findViewById(R.id.set_tags).performClick();
		TagsDialog dialog = (TagsDialog) ShadowDialog.getLatestDialog();
		// More than five rows means the tags have loaded from the backend; the positions must be
		// among the rows shown.
		assertTrue(waitFor(() -> dialog.typeList.getChildCount() > 5));
		for (int p : positions) {
			dialog.typeList.performItemClick(dialog.typeList.getChildAt(p), p, p);
			// the row's own, visible checkbox shows the choice
			assertTrue(((CheckBox) dialog.typeList.getChildAt(p).findViewById(R.id.group_type_item)).isChecked());
		}
		// With no positions given, OK keeps whatever the dialog already shows ticked.
		dialog.ok.performClick();
	}

	/** Type "area" (not school), then the named district of the city. */
	static void chooseArea(CreateGroupActivity create, String district) {
		create.findViewById(R.id.area_name_wrapper).performClick();
		Intent typeIntent = shadowOf(create).getNextStartedActivity();
		ChooseTypeActivity type = Robolectric.buildActivity(ChooseTypeActivity.class, typeIntent).setup().get();
		// This picks the "area" type; relaying its result makes the create screen start the area
		// picker.
		type.findViewById(R.id.width_city).performClick();
		relay(create, typeIntent, type);
		Intent areaIntent = shadowOf(create).getNextStartedActivity();
		ChooseGroupAreaActivity area = Robolectric.buildActivity(ChooseGroupAreaActivity.class, areaIntent).setup().get();
		ListView list = area.findViewById(R.id.areaList);
		// The districts load after the picker starts, so the rows are waited for.
		assertTrue(waitFor(() -> list.getChildCount() > 0));
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows whose text matches are clicked; if none matches, the assertion after the
			// relay fails.
			if (district.equals(((TextView) list.getChildAt(i).findViewById(R.id.area_choose)).getText().toString())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		relay(create, areaIntent, area);
		assertEquals(district, ((TextView) create.findViewById(R.id.areaName)).getText().toString());
	}

	/** Taps a default field's button (once the defaults are in) until the form has rows rows. */
	static void addDefault(CreateFormActivity form, int button, int rows) {
		ViewGroup layout = form.findViewById(R.id.dynamicLayout);
		// Each poll taps the button again until the count equals rows, since the tap may do
		// nothing until the defaults have loaded; rows must be one more than the current count.
		assertTrue(waitFor(() -> {
			form.findViewById(button).performClick();
			return layout.getChildCount() == rows;
		}));
	}

	static void assertRefused(CreateGroupActivity create, String message) {
		// Cleared first so that a toast from an earlier step can't satisfy the check.
		ShadowToast.reset();
		create.findViewById(R.id.create).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
	}

	static String waitText(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		// waitFor's result is not checked: after ten seconds the text is returned even if it is
		// still empty.
		waitFor(() -> view.getText().length() > 0);
		return view.getText().toString();
	}

	static int position(ListView list, String name) {
		// The adapter is checked on every pass because the list may not have one yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Group && name.equals(((Group) item).name)) {
				return i;
			}
		}
		// -1 means no Group item with that name is listed yet.
		return -1;
	}

	/** A society group of 南京 玄武区 with tag 4 and the name and mobile fields, made through the API. */
	static String newGroup(User owner, String name) {
		// Sent with the owner's token; the returned JSON's id is the new group's id.
		return JSON.parseObject(api("POST", "/api/v1/groups", JSON.toJSONString(Map.of("name", name, "intro", "周六早上跑步",
				"cityId", "30", "typeId", 2, "societyId", "401", "isVerify", "N", "tagIds", "4", "questions", "1,3")), owner.token)).getString("id");
	}

	static JSONObject group(String gid) {
		// Read without a token, as any visitor would read it.
		return JSON.parseObject(api("GET", "/api/v1/groups/" + gid, null, null));
	}

	static List<JSONObject> allGroups() {
		List<JSONObject> all = new ArrayList<>();
		// Every group on the backend, from every test so far.
		JSON.parseArray(api("GET", "/api/v1/groups", null, null)).forEach(g -> all.add((JSONObject) g));
		return all;
	}

	static JSONObject findGroup(String cityId, String name) {
		// The first group matching both the city and the name, or null when none exists yet.
		return allGroups().stream().filter(g -> cityId.equals(g.getString("cityId")) && name.equals(g.getString("name"))).findFirst().orElse(null);
	}
}
