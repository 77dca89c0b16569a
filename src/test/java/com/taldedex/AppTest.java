package com.taldedex;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldedex.activity.MainActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.domain.User;
import com.taldedex.http.ApiClient;
import com.taldedex.location.LocationManager;
import com.taldedex.utils.EventBusHolder;

import cn.salesuite.saf.eventbus.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.conn.params.ConnRoutePNames;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend stand-in for the run, a fresh login state per test, and
 * waits that let the main looper and the network calls run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		// before the application starts, so that its first calls reach the backend
		if (server == null) {
			server = BackendServer.start(8090);
		}
	}

	/**
	 * All tests run in one process: what lives in static fields is cleared here, as a new process
	 * would have it.
	 */
	@Before
	public void resetSession() throws Exception {
		Field current = User.class.getDeclaredField("currentUser");
		current.setAccessible(true);
		current.set(null, null);
		// earlier tests' screens are never destroyed, so they would stay on the bus
		Field subscribers = EventBus.class.getDeclaredField("subscribers");
		subscribers.setAccessible(true);
		((List<?>) subscribers.get(EventBusHolder.getBus())).clear();
		MainActivity.viewPager = null;
		// a manager left by an earlier test's application (its fix never ran) keeps this one from locating
		if (LocationManager.instance != null && LocationManager.instance.context != YiqiApp.getAppInstance()) {
			LocationManager.stop();
			LocationManager.getInstance(YiqiApp.getAppInstance());
		}
		// below target SDK 30 a file:// camera target is first scanned by the media provider
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
	}

	/** The media provider's file scan; its uri for the file is the file's own, which the camera writes. */
	public static class MediaScan extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The texts shown under a view. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Calls the backend stand-in directly, as another user or a test's setup would. */
	static String api(String method, String path, String json, String token) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
			http.setRequestMethod(method);
			if (token != null) {
				http.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (json != null) {
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the steps with every call the app makes answered 503, as when its server can't be reached; they wait for the answers. */
	static void offline(Steps steps) throws Exception {
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		Field field = ApiClient.class.getDeclaredField("client");
		field.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) field.get(null);
		try {
			client.setProxy("127.0.0.1", down.getAddress().getPort());
			steps.run();
		} finally {
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			down.stop(0);
		}
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Registers a user through the sign-up calls and returns its login (uid, token, expire). */
	static User register(String mobile, String nickName) {
		api("POST", "/api/mobiles/code", JSON.toJSONString(Map.of("mobile", mobile)), null);
		api("POST", "/api/v1/users", JSON.toJSONString(Map.of("mobile", mobile, "mobileCode", server.lastCode(mobile),
				"nickName", nickName, "password", "secret")), null);
		return JSON.parseObject(api("POST", "/api/token", JSON.toJSONString(Map.of("mobile", mobile, "password", "secret")), null), User.class);
	}

	/** Registers a user and logs the app in as it. */
	static User loginAs(String mobile, String nickName) {
		User user = register(mobile, nickName);
		User.currentUser().login(user);
		return user;
	}

	/** A field of the app's own object that no view shows, such as a load still in flight. */
	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (advancing its clock) for about ms milliseconds of real time. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(10);
		}
		return false;
	}

	/** The next activity that activity or the application (Router) starts, waiting for it. */
	static Intent waitForStartedActivity(Activity activity) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = nextStarted(activity)) != null);
		return found[0];
	}

	static Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
