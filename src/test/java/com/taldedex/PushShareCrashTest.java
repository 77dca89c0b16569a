/*
 * Drives the app under Robolectric through four flows: push broadcasts that post a notification
 * and move MainActivity's pager, share buttons that start a chooser wrapping a SEND intent, the
 * crash handler that posts a log to the test server, and the download-complete broadcast that
 * opens the installer. The helpers push, share, enqueueUpdate, updateId and archive build the
 * inputs the tests need. enqueueUpdate must run before archive, because archive registers package
 * info at the path the enqueued request writes to. Shared state lives in the Robolectric
 * application, its "config" preferences, the static MainActivity.viewPager, and system properties
 * set only while enqueueUpdate runs.
 */
package com.taldedex;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.PushService;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.SplashActivity;
import com.taldedex.activity.event.EventActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.crash.CrashHandler;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications, sharing an event, a group and a post, crash reports, and the end of the
 * update download.
 */
public class PushShareCrashTest extends AppTest {

	@Test
	public void pushShowsNotificationOpeningMessagesTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// before any MainActivity, as when the push starts the app: the notification alone
		push(app, "活动 明天开始");
		// With no MainActivity alive, the notification is still posted under id 10086. The same id
		// is read after the second push, so each push replaces the one before it.
		assertEquals("活动 明天开始", shadowOf(shadowOf(notifications).getNotification(10086)).getContentText().toString());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		push(app, "新成员 加入了 核心群");

		// The push moves the static pager of the live MainActivity to index 1.
		assertEquals(1, MainActivity.viewPager.getCurrentItem());
		Notification notification = shadowOf(notifications).getNotification(10086);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals("新成员 加入了 核心群", shadowOf(notification).getContentText().toString());
		// Sending the content intent must start MainActivity, so tapping the notification reopens
		// the main screen.
		notification.contentIntent.send();
		assertEquals(MainActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());

		// at boot the push service is set up again
		PushService.channels.clear();
		// Clearing channels first makes the assertion prove that the boot receiver subscribed to
		// the public channel anew, mapped to SplashActivity.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		assertEquals(SplashActivity.class, PushService.channels.get("public"));
	}

	/** A push after the main screen is gone leaves that screen's pager alone, and still shows. */
	@Test
	public void pushAfterTheMainScreenIsGoneStillShows() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = main.get().findViewById(R.id.vp_main);
		// The pager is captured before destroy, so the assertion below can check that the push
		// left the destroyed screen's pager at its start index 0.
		main.pause().stop().destroy();
		push(app, "活动 后天开始");
		assertEquals(0, pager.getCurrentItem());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("活动 后天开始", shadowOf(shadowOf(notifications).getNotification(10086)).getContentText().toString());
	}

	/** Back from the main screen a notification opened, the first one's tabs and pushes move its own pager. */
	@Test
	public void tabsWorkAfterNotificationScreenIsClosed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		loginAs("13960020002", "回来者");
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		push(app, "活动 今天开始");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(notifications).getNotification(10086).contentIntent.send();
		Intent opened = waitForStartedActivity(first.get());
		// The first screen is only stopped, as when the notification opens a second MainActivity
		// on top of it.
		first.pause().stop();
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, opened).setup();
		second.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		second.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.get().isFinishing());
		// Pausing the second screen, then restarting and resuming the first, and only then
		// stopping and destroying the second, follows the order of going back: the first screen
		// resumes while the second still exists.
		second.pause();
		first.restart().resume();
		second.stop().destroy();

		ViewPager pager = first.get().findViewById(R.id.vp_main);
		// Clicking the group tab moves the first screen's own pager to index 2. The push
		// afterwards must move that same pager to 1.
		first.get().findViewById(R.id.tabBottomGroup).performClick();
		assertEquals(2, pager.getCurrentItem());
		push(app, "活动 明晚开始");
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Sends the broadcast the push receiver listens for. The alert becomes the notification text,
	 * and extend is itself a JSON string, hence the double escaping, naming a group join for group
	 * 1. The alert is inserted unescaped, so it must hold no quotes or backslashes.
	 */
	static void push(Application app, String alert) {
		app.sendBroadcast(new Intent("com.avos.UPDATE_STATUS").putExtra("com.avos.avoscloud.Data",
				"{\"alert\":\"" + alert + "\",\"extend\":\"{\\\"name\\\":\\\"group.user.join\\\",\\\"groupId\\\":\\\"1\\\"}\"}"));
		// Callers assert as soon as this returns, so the wait here has to cover the receiver
		// posting the notification.
		idle(300);
	}

	@Test
	public void shareEventGroupAndPost() throws Exception {
		User owner = loginAs("13960020001", "分享者");
		JSONObject group = JSON.parseObject(api("POST", "/api/v1/groups", "{\"name\":\"分享群\",\"cityId\":\"29\",\"intro\":\"一起爬山\"}", owner.token));
		String gid = group.getString("id");

		JSONObject ev = new JSONObject();
		ev.put("title", "周末爬山");
		ev.put("groupId", gid);
		ev.put("cityId", "29");
		ev.put("typeId", "2");
		ev.put("societyId", "301");
		// Enrollment opened a day ago and closes in a day, and the event runs two to three days
		// ahead, so signup is open now. Nanos are dropped so the ISO string has no fraction.
		ev.put("enterStartTime", LocalDateTime.now().minusDays(1).withNano(0).toString());
		ev.put("enterEndTime", LocalDateTime.now().plusDays(1).withNano(0).toString());
		ev.put("startTime", LocalDateTime.now().plusDays(2).withNano(0).toString());
		ev.put("endTime", LocalDateTime.now().plusDays(3).withNano(0).toString());
		ev.put("endAddress", "佘山");
		api("POST", "/e/create?_token=" + owner.token, ev.toJSONString(), owner.token);
		// The group was just created, so index 0 is its only event.
		JSONObject event = JSON.parseArray(api("GET", "/api/v1/groups/" + gid + "/events", null, owner.token)).getJSONObject(0);
		String eventShareText = JSON.parseObject(api("GET", "/api/v1/events/" + event.getString("id") + "/intro", null, owner.token)).getString("shareText");
		EventActivity eventScreen = Robolectric.buildActivity(EventActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)
				.putExtra("eid", event.getString("id")).putExtra("eventTitle", event.getString("title"))).setup().get();
		// The event screen is taken as loaded once its intro WebView has had data loaded, so the
		// share waits for that.
		Intent send = share(eventScreen, R.id.right,
				() -> shadowOf((WebView) eventScreen.findViewById(R.id.introduction)).getLastLoadDataWithBaseURL() != null);
		assertEquals("周末爬山", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the intro's shareText, the event link and the icon field from the logo
		// JSON, one per line.
		assertEquals(eventShareText + "\n" + event.getString("link") + "\n" + icon(event.getString("logo")), send.getStringExtra(Intent.EXTRA_TEXT));

		// the group's page offline: its share waits for the group, which doesn't come
		offline(() -> {
			UserGroupDetailActivity unloaded = Robolectric.buildActivity(UserGroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					UserGroupDetailActivity.class).putExtra("gid", gid).putExtra("name", "分享群")).setup().get();
			idle(500);
			unloaded.findViewById(R.id.right_share).performClick();
			// Offline the group never loads, so the click must start nothing.
			assertNull(nextStarted(unloaded));
		});
		UserGroupDetailActivity groupScreen = Robolectric.buildActivity(UserGroupDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserGroupDetailActivity.class)
				.putExtra("gid", gid).putExtra("name", "分享群")).setup().get();
		// The manager view being shown is the sign that the group has loaded.
		send = share(groupScreen, R.id.right_share, () -> groupScreen.findViewById(R.id.manager).isShown());
		assertEquals("分享群", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("一起爬山\n" + group.getString("link") + "\n" + icon(group.getString("logo")), send.getStringExtra(Intent.EXTRA_TEXT));

		JSONObject quan = JSON.parseObject(api("POST", "/api/v1/groups/" + gid + "/quans", "{\"title\":\"山顶合影\",\"content\":\"风很大\"}", owner.token));
		// Liking the post makes its zan count 1, which the share below uses as the sign that the
		// detail screen has loaded.
		api("POST", "/api/v1/quans/" + quan.getString("id") + "/zans", "{}", owner.token);
		QuanDetailsActivity quanScreen = Robolectric.buildActivity(QuanDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuanDetailsActivity.class)
				.putExtra("quanId", quan.getString("id"))).setup().get();
		send = share(quanScreen, R.id.title_right, () -> "1".equals(((TextView) quanScreen.findViewById(R.id.zan)).getText().toString()));
		assertEquals("山顶合影", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the text up to the link is compared; the icon part is not checked here.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("风很大\n" + quan.getString("link") + "\n"));
	}

	/** Clicks the share button once the screen has loaded and returns what goes to the share chooser. */
	static Intent share(Activity screen, int button, BooleanSupplier loaded) {
		// A screen that never loads fails here rather than at the click.
		assertTrue(waitFor(loaded));
		screen.findViewById(button).performClick();
		Intent chooser = waitForStartedActivity(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual SEND intent in EXTRA_INTENT. The assertions around it
		// fail the test if the button started anything else.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	static String icon(String logo) {
		// The logo field holds a Portrait as a JSON string, and its icon is what the share text
		// carries.
		return JSON.parseObject(logo, Portrait.class).icon;
	}

	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		// YiqiApp installs the handler as the application starts
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// uncaughtException then ends the process with System.exit(10), which would end this test
		// JVM too, so the test runs the handler up to the report it posts, on a thread without a
		// Looper, as an AsyncTask's worker crashes
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		// handleException is private, so reflection reaches it without the exit that
		// uncaughtException performs.
		handle.setAccessible(true);
		Thread worker = new Thread(() -> {
			try {
				// The message holds a marker that the log search below looks for.
				handle.invoke(handler, new IllegalStateException("core crash 13960020"));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		// A failure inside the worker is printed instead of lost; the test then fails on the log
		// wait.
		worker.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		worker.start();
		worker.join();

		JSONObject[] log = new JSONObject[1];
		// The report arrives asynchronously, so the server logs are polled until an entry holding
		// the marker appears. The one-element array lets the lambda hand that entry out.
		assertTrue(waitFor(() -> (log[0] = server.logs().stream()
				.filter(l -> String.valueOf(l.getString("logContent")).contains("core crash 13960020")).findFirst().orElse(null)) != null));
		assertEquals("crash", log[0].getString("logType"));
		assertEquals("Android", log[0].getString("osType"));
		assertEquals(Build.VERSION.RELEASE, log[0].getString("osVersion"));
		// logContent holds the stack trace, whose frame is this test's worker lambda.
		assertTrue(log[0].getString("logContent").contains("at com.taldedex.PushShareCrashTest.lambda$uncaughtExceptionIsReported"));
	}

	@Test
	public void finishedUpdateOpensInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String apk = enqueueUpdate(app);
		// Package info at the apk path must name this app and carry its signature for the
		// installer to open.
		archive(app, apk, app.getPackageName());
		// The id must equal the one saved under update_download_id.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, updateId(app)));
		idle(100);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void otherDownloadOrOtherPackageIsIgnored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String apk = enqueueUpdate(app);
		archive(app, apk, app.getPackageName());
		// An id one above the saved one stands for another download and must start nothing.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, updateId(app) + 1));
		idle(100);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Same file and signature but another package name must also start nothing.
		archive(app, apk, "com.example.other");
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, updateId(app)));
		idle(100);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Enqueues the update download as SplashActivity does and returns the file it goes to. */
	static String enqueueUpdate(Application app) {
		// These properties make the backend report a needed update with this link. They are
		// cleared in finally so later tests see no update even if an assertion fails.
		System.setProperty("backend.needUpdate", "true");
		System.setProperty("backend.updateLink", "http://127.0.0.1:8090/uploads/taldedex-2.apk");
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			// Confirming the dialog is what enqueues the download.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// on to MainActivity
			assertTrue(waitFor(() -> shadowOf(app).getNextStartedActivity() != null));
		} finally {
			System.clearProperty("backend.needUpdate");
			System.clearProperty("backend.updateLink");
		}
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request is found by the id the app saved, and its destination is the path archive
		// registers package info for.
		return shadowOf(shadowOf(manager).getRequest(updateId(app))).getDestination().getPath();
	}

	static long updateId(Application app) {
		// Returns -1 when no download id has been saved.
		return app.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("update_download_id", -1);
	}

	/** What the downloaded file holds: a package of this name, signed like the installed app. */
	static void archive(Application app, String path, String packageName) throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo installed = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
		// If the installed app has no signatures, a fixed one is installed so the archive below
		// has a signature to match.
		if (installed.signatures == null) {
			installed.signatures = new Signature[] {new Signature("0a1b2c3d")};
			shadowOf(pm).installPackage(installed);
		}
		PackageInfo apk = new PackageInfo();
		apk.packageName = packageName;
		// Reusing the installed array signs the archive exactly like the app, so only packageName
		// varies between calls.
		apk.signatures = installed.signatures;
		shadowOf(pm).setPackageArchiveInfo(path, apk);
	}
}
