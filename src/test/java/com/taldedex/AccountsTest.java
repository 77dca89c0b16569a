/*
 * Robolectric tests that drive the account screens as a user would, then check the outcome both on
 * screen and on the test server through AppTest's api helper. Most jobs start from meTab, which
 * builds MainActivity and waits for the view of page 0's fragment. open and next then follow each
 * started Intent by building the activity it names with that same Intent, so extras travel as on a
 * device. register, loginAs, server.lastCode, waitFor and idle come from AppTest. The rules
 * section builds single screens directly or calls JsonUtils to pin down edge cases.
 */
package com.taldedex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.SignUpOneActivity;
import com.taldedex.activity.SignUpTwoActivity;
import com.taldedex.activity.WebviewActivity;
import com.taldedex.activity.user.GetPswActivity;
import com.taldedex.activity.user.MemberInfoModifyActivity;
import com.taldedex.activity.user.MemberPrivateModifyActivity;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.activity.user.UserSettingActivity;
import com.taldedex.adapter.HomeAdapter;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.domain.User;
import com.taldedex.utils.JsonUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Map;

import cn.salesuite.mlogcat.activity.LogcatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts: sign up, log in, reset the password, profile, privacy and settings, each reached from
 * the me tab; and the rules they rest on.
 */
public class AccountsTest extends AppTest {

	/**
	 * Set by every meTab call and read by open and the tests to fetch the intents MainActivity
	 * starts.
	 */
	MainActivity main;

	/** Spinners tell their listener after layout, with the selected row's view, as on a device. */
	@BeforeClass
	public static void realSpinners() {
		// Set before any activity of the class is built, so every spinner here behaves this way.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		// Cleared so later test classes get the default spinner shadows again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The app started, showing the me tab (UserFragment, page 0). */
	View meTab() {
		// setup runs create, start and resume, but the me fragment's view may still be missing, so
		// the method polls until it exists.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> meView() != null);
		return meView();
	}

	View meView() {
		// viewPager is static on MainActivity, so this reads the pager of the MainActivity built
		// last.
		return ((HomeAdapter) MainActivity.viewPager.getAdapter()).getFragments().get(0).getView();
	}

	/** Clicks a view of the me tab and builds the screen it opens. */
	<T extends Activity> T open(int id, Class<T> cls) {
		// meTab rebuilds main, so each open starts from a fresh MainActivity.
		meTab().findViewById(id).performClick();
		Intent intent = waitForStartedActivity(main);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built with the started Intent so the screen gets the same extras the click gave it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the screen that from started, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = waitForStartedActivity(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when no toast has been shown in the current test; the assertNull checks rest on
	 * that.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger tap at the view's centre, through the window, as a user makes it. */
	static void tap(Activity a, View v) {
		// Window coordinates of the view's top-left corner; a view at 100,200 sized 80×40 is
		// tapped at 140,220.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down event. The whole tap goes through touch
		// dispatch, so a disabled view ignores it, unlike performClick.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the click and anything it posts time to run.
		idle(300);
	}

	static JSONObject me(User u) {
		// Reads the stored user record with the user's own token.
		return JSON.parseObject(api("GET", "/api/v1/users/" + u.uid, null, u.token));
	}

	/** The uid a login with these gives, or null when the server refuses it. */
	static String uidFor(String mobile, String password) {
		// getString gives null when the reply has no uid, which is how a refused login shows.
		return JSON.parseObject(api("POST", "/api/token", JSON.toJSONString(Map.of("mobile", mobile, "password", password)), null)).getString("uid");
	}

	/** The user's push channels (deleting a type nobody has only lists them). */
	static String channels(User u) {
		return api("DELETE", "/api/v1/users/" + u.uid + "/channels/none", null, u.token);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void signUpFromTheMeTab() {
		// Sign up runs as a user would: from the login screen to step one, then step two with the
		// code the server issued.
		LoginActivity login = open(R.id.userLogin, LoginActivity.class);
		login.findViewById(R.id.reg_btn).performClick();
		SignUpOneActivity one = next(login, SignUpOneActivity.class);
		type(one, R.id.mobile, "13970070001");
		one.findViewById(R.id.verify).performClick();
		SignUpTwoActivity two = next(one, SignUpTwoActivity.class);
		assertEquals("13970070001", text(two.getWindow().getDecorView(), R.id.verifySended));
		// server.lastCode reads the code the test server sent to this number.
		type(two, R.id.verifyCode, server.lastCode("13970070001"));
		type(two, R.id.regNickName, "小新");
		type(two, R.id.regPassword, "pw1");
		two.findViewById(R.id.signUp).performClick();
		assertTrue(waitFor(two::isFinishing));
		User user = User.currentUser();
		// Push-channel registration finishes after sign-up, so it is polled.
		assertTrue(waitFor(() -> channels(user).contains("leanCloudAndroid")));
		assertEquals("小新", me(user).getString("nickName"));
		// Logging in with the new password must give the same uid.
		assertEquals(user.uid, uidFor("13970070001", "pw1"));
		assertTrue(waitFor(() -> "小新".equals(text(meView(), R.id.nickName))));
	}

	@Test
	public void logInFromTheMeTab() {
		// register's password is "secret", as the retry below relies on.
		User user = register("13970070002", "阿登");
		LoginActivity login = open(R.id.userLogin, LoginActivity.class);
		type(login, R.id.mobile, "13970070002");
		type(login, R.id.password, "wrong");
		tap(login, login.findViewById(R.id.loginIn));
		// A wrong password only toasts and leaves the user logged out.
		assertTrue(waitFor(() -> "手机号或密码不正确".equals(toast())));
		assertFalse(User.currentUser().isLoggedIn());

		type(login, R.id.password, "secret");
		tap(login, login.findViewById(R.id.loginIn));
		assertTrue(waitFor(login::isFinishing));
		assertEquals(user.uid, User.currentUser().uid);
		// A successful login also stores the Member in the session under member_info.
		assertEquals("阿登", ((Member) YiqiApp.getAppInstance().session.get("member_info")).nickName);
		assertTrue(waitFor(() -> channels(user).contains("leanCloudAndroid")));
		assertEquals("阿登", text(meView(), R.id.nickName));
	}

	@Test
	public void resetThePassword() {
		User user = register("13970070003", "忘了");
		LoginActivity login = open(R.id.userLogin, LoginActivity.class);
		login.findViewById(R.id.forget_btn).performClick();
		GetPswActivity psw = next(login, GetPswActivity.class);
		// its feedback link goes to the app's own feedback page
		psw.findViewById(R.id.user_question).performClick();
		assertTrue(waitForStartedActivity(psw).getStringExtra("url").startsWith(ApiUrls.feedbackWebUrl));
		type(psw, R.id.findMobile, "13970070003");
		psw.findViewById(R.id.codeBtn).performClick();
		// The test waits for chWrap to show before typing, so the server has issued a code for
		// lastCode to read.
		assertTrue(waitFor(() -> psw.findViewById(R.id.chWrap).getVisibility() == View.VISIBLE));
		type(psw, R.id.findVerifyNum, server.lastCode("13970070003"));
		type(psw, R.id.newPassword, "newpw");
		psw.findViewById(R.id.rePswBtn).performClick();
		// A reset logs the user in as the same account; finishing is checked only after that wait.
		assertTrue(waitFor(() -> user.uid.equals(User.currentUser().uid)));
		assertTrue(psw.isFinishing());
		assertEquals(user.uid, uidFor("13970070003", "newpw"));
		// The old password is refused afterwards.
		assertNull(uidFor("13970070003", "secret"));
	}

	@Test
	public void editMyProfile() throws Exception {
		User user = loginAs("13970070004", "旧名");
		MemberInfoModifyActivity edit = open(R.id.userInfo, MemberInfoModifyActivity.class);
		assertTrue(waitFor(() -> "旧名".equals(text(edit.getWindow().getDecorView(), R.id.nickName))));
		type(edit, R.id.nickName, "新名");
		((Spinner) edit.findViewById(R.id.gender)).setSelection(1);
		((Spinner) edit.findViewById(R.id.feeling)).setSelection(1);
		type(edit, R.id.company, "塔德");
		type(edit, R.id.school, "一中");
		type(edit, R.id.signature, "你好");
		edit.findViewById(R.id.birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 2 is March and the field reads 1991-03-07.
		picker.updateDate(1991, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("1991-03-07", text(edit.getWindow().getDecorView(), R.id.birthday));

		// portrait: the camera writes its picture where the app asked (on the SD card), then the upload runs
		Intent camera = takePhoto(edit);
		// Delivers RESULT_OK for the camera intent to onActivityResult under the request code it
		// was started with.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		String before = text(edit.getWindow().getDecorView(), R.id.headPath);
		// headPath starts with some value, so a snapshot is compared until the upload changes it.
		assertTrue(waitFor(() -> !before.equals(text(edit.getWindow().getDecorView(), R.id.headPath))));

		edit.findViewById(R.id.edit).performClick();
		assertTrue(waitFor(edit::isFinishing));
		JSONObject saved = me(user);
		assertEquals("新名", saved.getString("nickName"));
		// Spinner position 1 is stored as 女 for gender and 恋爱中 for feeling.
		assertEquals("女", saved.getString("gender"));
		assertEquals("恋爱中", saved.getString("feelingStatus"));
		assertEquals("塔德", saved.getString("company"));
		assertEquals("1991-03-07", saved.getString("birthday"));
		// The portrait must no longer point at the default image.
		assertFalse(saved.getString("portrait").contains("default.png"));
		assertTrue(waitFor(() -> "新名".equals(text(meView(), R.id.nickName))));

		// Built with only the uid extra, the public profile page must show the saved school and
		// signature.
		UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent().putExtra("uid", user.uid)).setup().get();
		assertTrue(waitFor(() -> "新名".equals(text(page.getWindow().getDecorView(), R.id.nickName))));
		assertEquals("一中", text(page.getWindow().getDecorView(), R.id.school));
		assertEquals("你好", text(page.getWindow().getDecorView(), R.id.signature));
	}

	/** Asks the profile screen for the camera, and writes the camera's picture where it asked. */
	static Intent takePhoto(MemberInfoModifyActivity edit) throws Exception {
		// Mounted storage lets the screen take its SD-card branch for the photo path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Menu item 1 asks for the camera.
		edit.onMenuItemClick(new RoboMenuItem(1));
		// Takes the camera intent the screen started for a result.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The path comes from EXTRA_OUTPUT, so the test writes exactly where the app will look.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// Any decodable JPEG will do; 40×40 keeps it small.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return camera;
	}

	/**
	 * No birthday ("0") opens the picker; a picked photo with no file is dropped; the camera's shot
	 * reaches a screen recreated meanwhile.
	 */
	@Test
	public void profileWithoutBirthdayAndCameraAcrossRecreate() throws Exception {
		User user = loginAs("13970079001", "无生日");
		// Stores "0" as the birthday through the API, bypassing the screen.
		api("PUT", "/api/v1/users/" + user.uid, "{\"birthday\":\"0\"}", user.token);
		meTab().findViewById(R.id.userInfo).performClick();
		// Kept as a controller so the same screen can be recreated later.
		ActivityController<MemberInfoModifyActivity> screen = Robolectric.buildActivity(MemberInfoModifyActivity.class,
				waitForStartedActivity(main)).setup();
		assertTrue(waitFor(() -> "0".equals(text(screen.get().getWindow().getDecorView(), R.id.birthday))));
		screen.get().findViewById(R.id.birthday).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		// Menu item 2 runs inside PostsTest.pickUnlisted.
		PostsTest.pickUnlisted(screen.get(), () -> screen.get().onMenuItemClick(new RoboMenuItem(2)));

		Intent camera = takePhoto(screen.get());
		// recreate destroys and rebuilds the screen; the result then reaches the new instance, so
		// the test passes only if that instance still knows where the shot was written.
		MemberInfoModifyActivity again = screen.recreate().get();
		assertTrue(waitFor(() -> "0".equals(text(again.getWindow().getDecorView(), R.id.birthday))));
		String before = text(again.getWindow().getDecorView(), R.id.headPath);
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> !before.equals(text(again.getWindow().getDecorView(), R.id.headPath))));
	}

	/** A code request the server refuses after the countdown leaves the send button to try again. */
	@Test
	public void resendRefusedShowsSendAgain() {
		// An empty mobile makes the server refuse the code request.
		Bundle extra = new Bundle();
		extra.putString("mobile", "");
		SignUpTwoActivity two = Robolectric.buildActivity(SignUpTwoActivity.class, new Intent().putExtra("extra", extra)).setup().get();
		View send = two.findViewById(R.id.sendBtn);
		// the countdown's 60 seconds tick by, and one more shows the send button
		Chronometer countdown = two.findViewById(R.id.chronometer);
		// Runs 61 ticks, seconds 0 through 60.
		for (int second = 0; second <= 60; second++) {
			countdown.getOnChronometerTickListener().onChronometerTick(countdown);
		}
		assertEquals(View.VISIBLE, send.getVisibility());
		two.findViewById(R.id.btn_send_verify).performClick();
		// The send button hides at once on click; after the refusal it comes back while chWrap
		// stays gone.
		assertEquals(View.GONE, send.getVisibility());
		assertTrue(waitFor(() -> send.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, two.findViewById(R.id.chWrap).getVisibility());
	}

	@Test
	public void hideFieldsInPrivacy() {
		User user = loginAs("13970070005", "隐私");
		// School, QQ and company are filled in through the API so the privacy spinners have values
		// to hide.
		api("PUT", "/api/v1/users/" + user.uid, "{\"school\":\"二中\",\"qq\":\"12345\",\"company\":\"塔德\"}", user.token);
		meTab();
		// The test waits for the me tab to load member_info into the session before opening
		// privacy.
		assertTrue(waitFor(() -> YiqiApp.getAppInstance().session.get("member_info") != null));
		MemberPrivateModifyActivity privacy = open(R.id.userPrivate, MemberPrivateModifyActivity.class);
		((Spinner) privacy.findViewById(R.id.schoolSpinner)).setSelection(1);
		((Spinner) privacy.findViewById(R.id.qqSpinner)).setSelection(1);
		privacy.findViewById(R.id.edit).performClick();
		// The hidden fields are stored comma-joined, school before qq.
		assertTrue(waitFor(() -> "school,qq".equals(((Member) YiqiApp.getAppInstance().session.get("member_info")).hiddenArray)));
		assertEquals("school,qq", me(user).getString("hiddenArray"));
		// The summary is fetched without a token: hidden fields come back empty while company is
		// still shown.
		JSONObject seen = JSON.parseObject(api("GET", "/api/v1/users/" + user.uid + "/summary", null, null));
		assertEquals("", seen.getString("school"));
		assertEquals("", seen.getString("qq"));
		assertEquals("塔德", seen.getString("company"));

		// A fresh screen with no intent must restore the selections from the stored hidden list.
		MemberPrivateModifyActivity again = Robolectric.buildActivity(MemberPrivateModifyActivity.class).setup().get();
		idle(200);
		assertEquals(1, ((Spinner) again.findViewById(R.id.qqSpinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) again.findViewById(R.id.companySpinner)).getSelectedItemPosition());
	}

	@Test
	public void settingsPagesCacheLogcatAndLogOut() throws Exception {
		User user = loginAs("13970070006", "设置");
		// A device channel is registered so its removal on logout can be seen.
		api("POST", "/api/v1/users/" + user.uid + "/channels", "{\"type\":\"leanCloudAndroid\",\"token\":\"dev\"}", user.token);
		meTab();
		assertTrue(waitFor(() -> YiqiApp.getAppInstance().session.get("member_info") != null));
		// Adds 5000 bytes to the cache directory so the shown size is not zero.
		new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk")).write(new byte[5000]);
		UserSettingActivity settings = open(R.id.userSetting, UserSettingActivity.class);
		View root = settings.getWindow().getDecorView();
		idle(200);
		assertEquals("1.0", text(root, R.id.version_name));
		String before = text(root, R.id.quanNum);
		long bytes = Files.walk(settings.getCacheDir().toPath()).filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
		// The expected text is the cache size in KB to two decimals; 5000 bytes alone would give
		// 4.88K.
		assertEquals(new DecimalFormat("0.00").format(bytes / 1024.0) + "K", before);
		root.findViewById(R.id.user_setting_clear_cookies).performClick();
		idle(200);
		// Clearing empties the cache directory and changes the shown size.
		assertEquals(0, settings.getCacheDir().listFiles().length);
		assertFalse(before.equals(text(root, R.id.quanNum)));

		root.findViewById(R.id.user_setting_thresks).performClick();
		Intent thanks = waitForStartedActivity(settings);
		assertEquals(WebviewActivity.class.getName(), thanks.getComponent().getClassName());
		// Both web pages get the user's token appended to their url.
		assertTrue(thanks.getStringExtra("url").endsWith("_token=" + user.token));
		root.findViewById(R.id.user_question).performClick();
		assertTrue(waitForStartedActivity(settings).getStringExtra("url").endsWith("_token=" + user.token));

		// Five taps on the title open LogcatActivity and turn logcat on; five more turn it off.
		for (int i = 0; i < 5; i++) {
			root.findViewById(R.id.user_setting_title).performClick();
		}
		assertEquals(LogcatActivity.class.getName(), waitForStartedActivity(settings).getComponent().getClassName());
		assertTrue(YiqiApp.getAppInstance().appPrefs.isLogcatEnabled());
		for (int i = 0; i < 5; i++) {
			root.findViewById(R.id.user_setting_title).performClick();
		}
		assertFalse(YiqiApp.getAppInstance().appPrefs.isLogcatEnabled());

		// Logout opens the login screen, finishes settings, logs out, drops the push channel and
		// leaves the me tab empty.
		root.findViewById(R.id.user_setting_logout).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStartedActivity(settings).getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertFalse(User.currentUser().isLoggedIn());
		assertTrue(waitFor(() -> !channels(user).contains("leanCloudAndroid")));
		assertEquals(View.VISIBLE, meTab().findViewById(R.id.emptyLayout).getVisibility());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void blankFieldsAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mobile, "13970070007");
		// The login button stays disabled until both mobile and password are filled.
		assertFalse(login.findViewById(R.id.loginIn).isEnabled());
		// A touch on the disabled button does nothing, so no toast appears.
		tap(login, login.findViewById(R.id.loginIn));
		assertNull(toast());
		type(login, R.id.password, "x");
		assertTrue(login.findViewById(R.id.loginIn).isEnabled());

		SignUpOneActivity one = Robolectric.buildActivity(SignUpOneActivity.class).setup().get();
		tap(one, one.findViewById(R.id.verify));
		// With an empty mobile the verify tap starts no screen and shows no message.
		assertNull(nextStarted(one));
		assertNull(toast());

		Intent intent = new Intent().putExtra("extra", new Bundle());
		intent.getBundleExtra("extra").putString("mobile", "13970070007");
		SignUpTwoActivity two = Robolectric.buildActivity(SignUpTwoActivity.class, intent).setup().get();
		type(two, R.id.verifyCode, "123456");
		assertFalse(two.findViewById(R.id.signUp).isEnabled());
		type(two, R.id.regPassword, "pw");
		tap(two, two.findViewById(R.id.signUp));
		// With code and password filled the button is enabled, but an empty nickname is refused
		// with a toast.
		assertEquals("昵称不能为空", toast());
		// No code was ever requested for this number, not even when step two was set up.
		assertNull(server.lastCode("13970070007"));
	}

	@Test
	public void registeredNumberResetsItsPasswordAndLogsIn() {
		User user = register("13970070008", "老用户");
		// The code is requested through the API, skipping step one.
		api("POST", "/api/mobiles/code", "{\"mobile\":\"13970070008\"}", null);
		Intent intent = new Intent().putExtra("extra", new Bundle());
		intent.getBundleExtra("extra").putString("mobile", "13970070008");
		SignUpTwoActivity two = Robolectric.buildActivity(SignUpTwoActivity.class, intent).setup().get();
		type(two, R.id.verifyCode, server.lastCode("13970070008"));
		type(two, R.id.regNickName, "又来了");
		type(two, R.id.regPassword, "again");
		two.findViewById(R.id.signUp).performClick();
		// Signing up with a registered number logs in to the existing account and sets the new
		// password, while the nickname stays as it was.
		assertTrue(waitFor(() -> user.uid.equals(User.currentUser().uid)));
		assertEquals(user.uid, uidFor("13970070008", "again"));
		assertEquals("老用户", me(user).getString("nickName"));
	}

	@Test
	public void loginIsValidUntilFiveMinutesBeforeExpiry() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// With nobody logged in the check fails silently, without a toast.
		assertFalse(JsonUtils.isLoginValid(a));
		assertNull(toast());
		long now = System.currentTimeMillis() / 1000;
		// expire is in epoch seconds; 310 s ahead is still valid and 290 s ahead is not, so the
		// cut-off lies between them.
		User.currentUser().login(JSON.parseObject("{\"uid\":\"7\",\"token\":\"t\",\"expire\":\"" + (now + 310) + "\"}", User.class));
		assertTrue(JsonUtils.isLoginValid(a));
		User.currentUser().login(JSON.parseObject("{\"uid\":\"7\",\"token\":\"t\",\"expire\":\"" + (now + 290) + "\"}", User.class));
		assertFalse(JsonUtils.isLoginValid(a));
		// An expiring login is reported with the token_expire toast.
		assertEquals(a.getString(R.string.token_expire), toast());
	}

	@Test
	public void responseMessageShowsDescriptionAndErrors() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		JsonUtils.showResponseMessage(a, "{\"description\":\"出错了\",\"errors\":{\"mobile\":\"已注册\",\"zip\":\"不对\"}}".getBytes());
		// errors are looked up as local strings by key, else shown under the key itself
		assertTrue(toast().startsWith("出错了\n"));
		assertTrue(toast().contains("\n" + a.getString(R.string.mobile) + " 已注册"));
		assertTrue(toast().contains("\nzip 不对"));
		// A null body shows the generic error_message.
		JsonUtils.showResponseMessage(a, null);
		assertEquals(a.getString(R.string.error_message), toast());
	}
}
