/*
 * Robolectric tests drive the launch screen and the main screen against the backend object shared
 * through AppTest. The launch screen either moves straight on to the main screen, or, when system
 * properties make the backend offer an update, first shows a dialog whose confirm button queues a
 * download. One test swaps the version-check route's handler by reflection to feed answers that
 * hold no update info. The main-screen tests cover tab switching and label colors, the double back
 * press that exits, the me tab logged in and out, and the message counts that another user's
 * action produces. Properties and the swapped handler are put back in finally blocks, so later
 * tests see the default backend.
 */
package com.taldedex;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.SplashActivity;
import com.taldedex.activity.message.MessageListActivity;
import com.taldedex.domain.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (SplashActivity to MainActivity, with and without an update) and the main screen's
 * four tabs: me (logged in and out) and messages with their counts.
 */
public class StartTest extends AppTest {

	@Test
	public void startWithoutUpdateOpensMain() {
		// setup() takes the activity through create, start and resume, so the version check starts
		// without further calls.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// waitForStartedActivity yields the Intent the splash screen launches next; its component
		// names the screen it hands over to.
		Intent next = waitForStartedActivity(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startWithUpdateAsksAndDownloads() {
		String link = "http://127.0.0.1:8090/uploads/taldedex-2.apk";
		// These properties make the version check offer an update at this link. They are cleared
		// in finally, so tests that run later get no update.
		System.setProperty("backend.needUpdate", "true");
		System.setProperty("backend.updateLink", link);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// The dialog only appears once the version check has answered, so the test waits for
			// ShadowAlertDialog to record it instead of reading it at once.
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本", shadowOf(dialog).getMessage().toString());
			// Confirming should queue the download; idle(100) lets work posted to the main looper
			// run before the request is looked up.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(100);

			// The download id is read back from the "config" preferences under update_download_id;
			// -1 is only the default when nothing was stored.
			long id = splash.getSharedPreferences("config", 0).getLong("update_download_id", -1);
			DownloadManager.Request request = shadowOf((DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
			assertEquals(link, shadowOf(request).getUri().toString());
			// Only the file-name suffix is pinned, and the storage root in front of it is left to
			// the environment.
			assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/taldedex.apk"));
			// Accepting the update still goes on to the main screen afterwards.
			assertEquals(MainActivity.class.getName(), waitForStartedActivity(splash).getComponent().getClassName());
		} finally {
			System.clearProperty("backend.needUpdate");
			System.clearProperty("backend.updateLink");
		}
	}

	/** The update dialog stays for a volume key and closes once on back, which goes on to the main screen once. */
	@Test
	public void updateDialogIsLeftOnceByBack() {
		System.setProperty("backend.needUpdate", "true");
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Volume-down comes first, so the isShowing check at the start of the next pass proves
			// that it left the dialog open. Each key is sent as a down and an up event, and
			// idle(1500) gives any delayed navigation time to run.
			for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_BACK}) {
				assertTrue(dialog.isShowing());
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
				idle(1500);
			}
			assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
			// A second null from nextStarted shows that back started the main screen exactly once.
			assertNull(nextStarted(splash));
		} finally {
			System.clearProperty("backend.needUpdate");
		}
	}

	/** A version check answered with no update info goes on to the main screen. */
	@Test
	public void startWithAnAnswerThatIsNoUpdateOpensMain() throws Exception {
		// Each route is an Object[] with the path at index 1 and the handler at index 2, as the
		// filter and the replacement use them; get() throws if the route is absent.
		Object[] latest = ((List<Object[]>) field(server, "routes")).stream().filter(r -> r[1].toString().equals("/api/versions/latest")).findFirst().get();
		Object handler = latest[2];
		// The (status, content type, body) constructor is private to the server class, hence
		// setAccessible.
		Constructor<?> resp = Class.forName("backend.BackendServer$Resp").getDeclaredConstructor(int.class, String.class, byte[].class);
		resp.setAccessible(true);
		try {
			// JSON that is no update info, and a page that is no JSON
			for (String body : new String[] {"null", "<html>登录</html>"}) {
				Object none = resp.newInstance(200, "application/json", body.getBytes(StandardCharsets.UTF_8));
				// The proxy implements the handler's interfaces and returns the fixed response for
				// every call, whatever the method and arguments.
				latest[2] = Proxy.newProxyInstance(handler.getClass().getClassLoader(), handler.getClass().getInterfaces(), (p, m, a) -> none);
				SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
				Intent next = waitForStartedActivity(splash);
				assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			}
		} finally {
			// Putting the real handler back keeps later tests on real version answers.
			latest[2] = handler;
		}
	}

	@Test
	public void bottomBarSwitchesTabsAndBackTwiceLeaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = {R.id.tabBottomGroup, R.id.tabBottomActivity, R.id.tabBottomMessage, R.id.tabBottomSetting};
		int[] texts = {R.id.text_group, R.id.text_activity, R.id.text_message, R.id.text_setting};
		// Expected ViewPager index for each tab, in the order of tabs: group 2, activity 3,
		// message 1, setting 0, so the bar order is not the page order.
		int[] pages = {2, 3, 1, 0};
		int selected = main.getResources().getColor(R.color.main_color);
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle(200);
			assertEquals(pages[i], MainActivity.viewPager.getCurrentItem());
			for (int text : texts) {
				// Exactly the clicked tab's label carries main_color, and every other label must
				// not.
				assertEquals(text == texts[i], ((TextView) main.findViewById(text)).getCurrentTextColor() == selected);
			}
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A first press only arms the exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// more than two seconds pass: the next press is a first press again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Because the window has lapsed, this press counts as a first press again and the screen
		// stays.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		// A second press inside the two-second window finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void meTabLoggedInShowsMember() {
		User me = loginAs("13960010001", "核心用户");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The expected nickname comes from the backend, not from the name given at login, so the
		// check follows whatever the server stores.
		String name = JSON.parseObject(api("GET", "/api/v1/users/" + me.uid, null, me.token)).getString("nickName");
		TextView nickName = main.findViewById(R.id.nickName);
		assertTrue(waitFor(() -> name.equals(nickName.getText().toString())));
		assertEquals(View.VISIBLE, main.findViewById(R.id.userLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
	}

	@Test
	public void meTabLoggedOutOffersLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.userLayout).getVisibility());
		// Logged out, the login entry starts LoginActivity.
		main.findViewById(R.id.userLogin).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
	}

	@Test
	public void messagesTabCountsAnotherUsersAction() {
		User owner = register("13960010002", "群主");
		String gid = JSON.parseObject(api("POST", "/api/v1/groups", "{\"name\":\"核心群\",\"cityId\":\"29\"}", owner.token)).getString("id");
		User other = register("13960010003", "新成员");
		// The other user joining the owner's group is what leaves the owner one group message. The
		// owner is logged in only afterwards, so MainActivity loads the owner's counts.
		api("POST", "/api/v1/groups/" + gid + "/members", "{}", other.token);
		User.currentUser().login(owner);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabBottomMessage).performClick();
		TextView groupNum = main.findViewById(R.id.tvGroupNum);
		TextView footNum = main.findViewById(R.id.tvFootNum);
		assertTrue(waitFor(() -> groupNum.isShown() && "1".equals(groupNum.getText().toString())));
		// A zero event count is hidden, while the footer count shows the single message.
		assertEquals(View.GONE, main.findViewById(R.id.tvEventNum).getVisibility());
		assertEquals(View.VISIBLE, footNum.getVisibility());
		assertEquals("1", footNum.getText().toString());
		// The server still reports one unread group message, so showing the tab did not mark it
		// read.
		assertEquals(1, JSON.parseObject(api("GET", "/api/v1/msg-center/extra", null, owner.token)).getIntValue("msgGroupNum"));

		main.findViewById(R.id.rlGroup).performClick();
		Intent list = waitForStartedActivity(main);
		assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
		// The group row opens the message list with type 0.
		assertEquals(0, list.getIntExtra("type", -1));
	}
}
