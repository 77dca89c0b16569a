/*
 * Robolectric tests cover the events tab of MainActivity and the web page used to create events.
 * Events and groups are made through the server's form and API. openEventsTab then warms the label
 * cache, opens the tab, waits for its first load and picks a city through the chooser result.
 * Because a filter or city picked while hasFetchEventCalled is true is not loaded, the tests call
 * settled before each such change. They check city and filter results, pull-to-refresh, paging by
 * 20, tab filters kept or reset, the create page's file chooser in every answered case, and the
 * status backgrounds of the list and detail screens.
 */
package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.WebviewActivity;
import com.taldedex.activity.event.CreateEventActivity;
import com.taldedex.activity.event.EventActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.User;
import com.taldedex.fragment.EventFragment;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events: browse and filter (J6), create on the web page (J9), and the rules of the events tab
 * (paging, the filters' parameters, status to background).
 */
public class EventsTest extends AppTest {

	/** Enrolment open now, the event itself in two days. */
	static final int[] OPEN = {-1, 24, 48, 72};

	/** A group of the owner: typeId 1 with a school, 2 with a district. */
	static int group(User owner, String name, String cityId, int typeId, int areaId) {
		// typeId 1 places the group at a school, any other typeId at a society district. The same
		// rule picks the form key in eventForm.
		JSONObject body = new JSONObject();
		body.put("name", name);
		body.put("cityId", cityId);
		body.put("typeId", typeId);
		body.put(typeId == 1 ? "schoolId" : "societyId", areaId);
		body.put("tagIds", "1");
		body.put("intro", name + "的介绍");
		return JSON.parseObject(api("POST", "/api/v1/groups", body.toJSONString(), owner.token)).getIntValue("id");
	}

	/** Posts a form as the web page does, urlencoded, with the token in the query. */
	static String webForm(String path, Map<String, Object> fields) {
		// Keys are appended raw and values are URL-encoded as UTF-8, joined by "&". For example,
		// title=a b and groupId=0 give title=a+b&groupId=0.
		try {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, Object> f : fields.entrySet()) {
				b.append(b.length() == 0 ? "" : "&").append(f.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(f.getValue()), StandardCharsets.UTF_8));
			}
			HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			http.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
			// A status of 400 or more returns the error body instead of throwing, so the calling
			// assertion can print the page.
			return new String((http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The create form's fields; hours are from now for enrolment start/end and event start/end. */
	static Map<String, Object> eventForm(String title, int groupId, String cityId, int typeId, int areaId, String tagIds, String isVerify,
			String questions, int[] hours) {
		// A LinkedHashMap keeps the fields in insertion order in the posted body.
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("title", title);
		f.put("groupId", groupId);
		// hours must hold at least four entries, read in the order enrolment start, enrolment end,
		// start and end.
		f.put("enterStartTime", at(hours[0]));
		f.put("enterEndTime", at(hours[1]));
		f.put("startTime", at(hours[2]));
		f.put("endTime", at(hours[3]));
		f.put("cityId", cityId);
		f.put("typeId", typeId);
		f.put(typeId == 1 ? "schoolId" : "societyId", areaId);
		f.put("endAddress", title + "集合点");
		f.put("costType", "free");
		f.put("peopleType", 1);
		f.put("tagIds", tagIds);
		f.put("isVerify", isVerify);
		f.put("questions", questions);
		f.put("intro", title + "的介绍");
		return f;
	}

	/** Creates an event through the server's create page and returns it as the API shows it. */
	static JSONObject event(User owner, String title, int groupId, String cityId, int typeId, int areaId, String tagIds, String isVerify,
			String questions, int[] hours) {
		// The token rides in the query string, as the web page sends it.
		String page = webForm("/e/create/?_token=" + owner.token, eventForm(title, groupId, cityId, typeId, areaId, tagIds, isVerify, questions, hours));
		Matcher m = Pattern.compile("href=\"/e/(\\d+)\"").matcher(page);
		// The new event's link must appear on the returned page, and the page itself is the
		// failure message.
		assertTrue(page, m.find());
		// Fetched without a token.
		return JSON.parseObject(api("GET", "/api/v1/events/" + m.group(1), null, null));
	}

	static String at(int hours) {
		// at(-1) is an hour ago, truncated to the minute.
		return LocalDateTime.now().plusHours(hours).withSecond(0).withNano(0).toString();
	}

	/** The texts of the app's own toasts shown so far (their text is in a view), and of the latest plain one. */
	static List<String> toasts() {
		// Collects only toasts with a custom view, then always appends the latest toast's plain
		// text, which becomes "null" when there is none.
		List<String> out = new ArrayList<>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (toast.getView() != null) {
				out.add(((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString());
			}
		}
		out.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
		return out;
	}

	static ListView list(EventFragment fragment) {
		// The pull-to-refresh widget wraps the real ListView.
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.eventList)).getRefreshableView();
	}

	/** The titles of the list's rows, in order. */
	static List<String> titles(EventFragment fragment) {
		List<String> out = new ArrayList<>();
		ListView list = list(fragment);
		// Rows that are not Event objects are skipped. A missing adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Event) {
				out.add(((Event) item).title);
			}
		}
		return out;
	}

	static List<String> ids(EventFragment fragment) {
		List<String> out = new ArrayList<>();
		ListView list = list(fragment);
		// Requires the list to have an adapter already.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Event) {
				out.add(((Event) item).id);
			}
		}
		return out;
	}

	/** The events tab of a fresh MainActivity, with the city chosen on the city chooser it opens. */
	static EventFragment openEventsTab(String cityId, String cityName) {
		// the splash screen warms the labels' cache
		ApiClient.getCachedJson(ApiUrls.eventLabelsUrl, null, 3, null);
		// The labels' cache key is the MD5 of the labels URL in the session.
		waitFor(() -> YiqiApp.getAppInstance().session.get(Md5Utils.md5(ApiUrls.eventLabelsUrl)) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabBottomActivity).performClick();
		idle(300);
		// The events tab's fragment is found by the tag "3".
		EventFragment fragment = (EventFragment) main.getSupportFragmentManager().findFragmentByTag("3");
		// the tab's first load ends before the city changes, as a city picked while it runs isn't loaded
		assertTrue(settled(fragment));
		fragment.getView().findViewById(R.id.left).performClick();
		Intent chooser = waitForStartedActivity(main);
		// The city chooser is asked for a city by the "getCity" extra set to "true".
		assertEquals("true", chooser.getStringExtra("getCity"));
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id", cityId).putExtra("item", cityName));
		// Both the school list and the district list of the chosen city must be cached before the
		// spinners are used.
		waitFor(() -> YiqiApp.getAppInstance().session.get(Md5Utils.md5(String.format(ApiUrls.areaSchoolsUrl, cityId))) != null
				&& YiqiApp.getAppInstance().session.get(Md5Utils.md5(String.format(ApiUrls.areaUrl, cityId))) != null);
		return fragment;
	}

	/** Waits for the list's load in flight: a filter picked while one runs isn't loaded. */
	static boolean settled(EventFragment fragment) {
		// The flag is read reflectively, and it must read false before the next filter is picked.
		return waitFor(() -> !(Boolean) field(fragment, "hasFetchEventCalled"));
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(View view) {
		// Down at y 10, then moves every 30 px down to 600, then up after 700 ms, so the header is
		// dragged past its threshold and released.
		long t = System.currentTimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void browseTheCitysEventsRefreshAndOpenOne() {
		User owner = register("13996000001", "活动主J6");
		int hiking = group(owner, "J6园区户外群", "31", 2, 412);
		// One school event and one district event in city 31, plus a third in city 30 that must
		// not show.
		JSONObject talk = event(owner, "J6苏大讲座", group(owner, "J6苏大讲座群", "31", 1, 511), "31", 1, 511, "4", "N", "", OPEN);
		event(owner, "J6园区徒步", hiking, "31", 2, 412, "1", "N", "", OPEN);
		event(owner, "J6南京聚会", 0, "30", 2, 401, "3", "N", "", OPEN);
		EventFragment fragment = openEventsTab("31", "苏州");
		assertTrue(waitFor(() -> titles(fragment).contains("J6苏大讲座")));
		assertTrue(titles(fragment).contains("J6园区徒步"));
		assertFalse(titles(fragment).contains("J6南京聚会"));
		assertEquals("苏州", ((TextView) fragment.getView().findViewById(R.id.left)).getText().toString());

		// an event created meanwhile shows after pulling the list down
		event(owner, "J6姑苏聚会", 0, "31", 2, 411, "3", "N", "", OPEN);
		idle(300);
		pull(fragment.getView().findViewById(R.id.eventList));
		assertTrue(waitFor(() -> titles(fragment).contains("J6姑苏聚会")));
		// The refresh replaced the list, so an earlier event still appears once.
		assertEquals(1, titles(fragment).stream().filter("J6苏大讲座"::equals).count());

		ListView list = list(fragment);
		int row = -1;
		// Keeps the last row whose Event has this title.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			row = item instanceof Event && ((Event) item).title.equals("J6苏大讲座") ? i : row;
		}
		// A null view is passed, so only the position is used.
		list.performItemClick(null, row, row);
		Intent next = waitForStartedActivity(fragment.getActivity());
		assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the event id as "eid" and its title as "eventTitle".
		assertEquals(talk.getString("id"), next.getStringExtra("eid"));
		assertEquals("J6苏大讲座", next.getStringExtra("eventTitle"));
	}

	@Test
	public void filtersAskByLabelSchoolAndDistrict() {
		User owner = register("13996000002", "活动主J6F");
		event(owner, "J6F南大讲座", 0, "30", 1, 501, "4", "N", "", OPEN);
		event(owner, "J6F东大球赛", 0, "30", 1, 502, "2", "N", "", OPEN);
		event(owner, "J6F玄武徒步", 0, "30", 2, 401, "1", "N", "", OPEN);
		event(owner, "J6F鼓楼聚会", 0, "30", 2, 402, "3,1", "N", "", OPEN);
		List<String> mine = List.of("J6F南大讲座", "J6F东大球赛", "J6F玄武徒步", "J6F鼓楼聚会");
		EventFragment fragment = openEventsTab("30", "南京");
		View root = fragment.getView();
		assertTrue(waitFor(() -> titles(fragment).containsAll(mine)));

		// the label strip: "户外" (label 1)
		ViewGroup labels = (ViewGroup) root.findViewById(R.id.typesWrap);
		for (int i = 0; i < labels.getChildCount(); i++) {
			if (((TextView) labels.getChildAt(i)).getText().toString().equals("户外")) {
				labels.getChildAt(i).performClick();
			}
		}
		// Exactly two of this test's four events remain: the two tagged with label 1.
		assertTrue(waitFor(() -> mine.stream().filter(titles(fragment)::contains).count() == 2));
		assertTrue(titles(fragment).containsAll(List.of("J6F玄武徒步", "J6F鼓楼聚会")));

		// school events (typeId 1), then one school
		root.findViewById(R.id.schoolEvent).performClick();
		assertTrue(waitFor(() -> titles(fragment).containsAll(List.of("J6F南大讲座", "J6F东大球赛")) && !titles(fragment).contains("J6F玄武徒步")));
		idle(300);
		assertTrue(settled(fragment));
		Spinner schools = (Spinner) root.findViewById(R.id.schools);
		// The spinner's entry at position 2 is checked by its text before it is selected.
		assertEquals("东南大学", schools.getItemAtPosition(2));
		schools.setSelection(2);
		// Picking one school drops the other school's event.
		assertTrue(waitFor(() -> !titles(fragment).contains("J6F南大讲座")));
		assertTrue(titles(fragment).contains("J6F东大球赛"));

		// society events (typeId 2), then one district; a late answer of the school's list would overwrite them
		assertTrue(settled(fragment));
		root.findViewById(R.id.societyEvent).performClick();
		assertTrue(waitFor(() -> titles(fragment).containsAll(List.of("J6F玄武徒步", "J6F鼓楼聚会")) && !titles(fragment).contains("J6F东大球赛")));
		idle(300);
		assertTrue(settled(fragment));
		Spinner areas = (Spinner) root.findViewById(R.id.areas);
		assertEquals("鼓楼区", areas.getItemAtPosition(2));
		areas.setSelection(2);
		assertTrue(waitFor(() -> !titles(fragment).contains("J6F玄武徒步")));
		assertTrue(titles(fragment).contains("J6F鼓楼聚会"));
	}

	@Test
	public void theListsEndAsksForTheNextPage() {
		User owner = register("13996000003", "活动主J6P");
		for (int i = 1; i <= 23; i++) {
			event(owner, "J6P第" + i + "场", 0, "2", 2, 101, "5", "N", "", OPEN);
		}
		EventFragment fragment = openEventsTab("2", "北京");
		JSONArray firstPage = JSON.parseArray(api("GET", "/api/v1/events?cityId=2&typeId=0&from=0&size=20", null, null));
		assertTrue(waitFor(() -> ids(fragment).size() == 20));
		// The first 20 rows match, in order, the API's first page for the same city and type.
		assertEquals(firstPage.stream().map(e -> ((JSONObject) e).getString("id")).toList(), ids(fragment));

		// the list scrolled to its end and come to rest
		PullToRefreshListView pullList = (PullToRefreshListView) fragment.getView().findViewById(R.id.eventList);
		ListView list = pullList.getRefreshableView();
		// Reports the last three rows as visible, so the list has reached its end.
		pullList.onScroll(list, list.getCount() - 3, 3, list.getCount());
		pullList.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The full list must then equal the API's first 40 in order, so page two was appended
		// after page one and not mixed in.
		JSONArray both = JSON.parseArray(api("GET", "/api/v1/events?cityId=2&typeId=0&from=0&size=40", null, null));
		assertTrue(waitFor(() -> ids(fragment).size() > 20));
		idle(300);
		assertEquals(both.stream().map(e -> ((JSONObject) e).getString("id")).toList(), ids(fragment));
	}

	@Test
	public void theActiveTabKeepsItsFilterAndANewCityStartsUnfiltered() {
		User owner = register("13996000006", "活动主J6T");
		event(owner, "J6T北大讲座", 0, "2", 1, 201, "4", "N", "", OPEN);
		event(owner, "J6T清华讲座", 0, "2", 1, 202, "4", "N", "", OPEN);
		event(owner, "J6T玄武聚会", 0, "30", 2, 401, "3", "N", "", OPEN);
		EventFragment fragment = openEventsTab("2", "北京");
		View root = fragment.getView();
		assertTrue(settled(fragment));
		root.findViewById(R.id.schoolEvent).performClick();
		assertTrue(waitFor(() -> titles(fragment).containsAll(List.of("J6T北大讲座", "J6T清华讲座"))));
		idle(300);
		assertTrue(settled(fragment));
		((Spinner) root.findViewById(R.id.schools)).setSelection(1);
		assertTrue(waitFor(() -> !titles(fragment).contains("J6T清华讲座")));
		assertTrue(settled(fragment));

		// the school tab tapped again, then the list's end: the one school's list stays as it is
		root.findViewById(R.id.schoolEvent).performClick();
		PullToRefreshListView pullList = (PullToRefreshListView) root.findViewById(R.id.eventList);
		ListView list = pullList.getRefreshableView();
		pullList.onScroll(list, 0, list.getCount(), list.getCount());
		pullList.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle(500);
		// Only events of this test are compared, since other tests may share the city.
		assertEquals(List.of("J6T北大讲座"), titles(fragment).stream().filter(t -> t.startsWith("J6T")).toList());

		// a new city: the All tab lists its events without the school, and a swipe left goes on to school events
		root.findViewById(R.id.left).performClick();
		Intent chooser = waitForStartedActivity(fragment.getActivity());
		shadowOf(fragment.getActivity()).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id", "30").putExtra("item", "南京"));
		// The new city's All tab lists that city's events.
		assertTrue(waitFor(() -> titles(fragment).contains("J6T玄武聚会")));
		// Moving to page 1 shows the school tab, whose spinner appears.
		fragment.changePage(1);
		assertTrue(root.findViewById(R.id.schools).isShown());
	}

	@Test
	public void createAnEventOnTheServersPageAndFindItInTheTab() throws Exception {
		User me = loginAs("13996000004", "发起人J9");
		// the city lists an event already: an empty list is hidden, and can't be pulled
		event(me, "J9已有活动", 0, "30", 2, 402, "1", "N", "", OPEN);
		EventFragment fragment = openEventsTab("30", "南京");
		// The right button opens the create page in a WebView.
		fragment.getView().findViewById(R.id.right).performClick();
		Intent web = waitForStartedActivity(fragment.getActivity());
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("创建活动", web.getStringExtra("titleName"));
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The page URL is the create URL with the user's token appended.
		assertEquals(ApiUrls.createEventWebUrl + me.token, url);
		// the form's picture: its file input opens the chooser, and a gallery photo goes back to the page
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WebView webView = page.findViewById(R.id.webView);
		Uri[][] chosen = new Uri[1][];
		// onShowFileChooser must return true, so the page waits for the callback.
		assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null));
		// Item 1 of the dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Walk.JPG");
		photo.getParentFile().mkdirs();
		CreateGroupTest.writeJpeg(photo.getPath());
		// The picked photo's content Uri comes back as the result data.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PostsTest.listed(photo)));
		assertEquals(1, chosen[0].length);
		// The page gets one Uri that points at a non-empty file.
		assertTrue(new File(chosen[0][0].getPath()).length() > 0);

		// CreateEventActivity loads the same URL.
		CreateEventActivity twin = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
		assertEquals(url, shadowOf((android.webkit.WebView) twin.findViewById(R.id.webView)).getLastLoadedUrl());

		// the page the WebView shows, and its form sent as the user fills it in
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The form's action is taken from the served HTML, so the post goes where the page itself
		// would send it.
		Matcher action = Pattern.compile("<form method=\"post\" enctype=\"multipart/form-data\" action=\"([^\"]+)\"").matcher(html);
		assertTrue(html, action.find());
		// The form is posted urlencoded with group 0.
		assertTrue(webForm(action.group(1), eventForm("J9鼓楼写生", 0, "30", 2, 402, "1", "N", "", OPEN)).contains("活动已创建"));
		JSONObject made = JSON.parseArray(api("GET", "/api/v1/events?cityId=30&societyId=402", null, null)).stream().map(e -> (JSONObject) e)
				.filter(e -> e.getString("title").equals("J9鼓楼写生")).findFirst().get();
		assertEquals(me.uid, made.getString("ownerUserId"));
		// An event with group 0 is stored as type individual and owned by the poster.
		assertEquals("individual", made.getString("type"));

		// A pull-to-refresh brings the new event into the tab.
		pull(fragment.getView().findViewById(R.id.eventList));
		assertTrue(waitFor(() -> titles(fragment).contains("J9鼓楼写生")));
	}

	/** The page's chooser is answered with nothing without storage, when dismissed, when the camera is cancelled or a pick has no path or path column; only back leaves. */
	@Test
	public void thePagesFileChooserIsAnsweredWhenNothingIsChosen() {
		User me = loginAs("13996000007", "发起人J9C");
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent()
				.putExtra("titleName", "创建活动").putExtra("url", ApiUrls.createEventWebUrl + me.token)).setup().get();
		WebView webView = page.findViewById(R.id.webView);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		List<Uri[]> answers = new ArrayList<>();
		// First answer: no storage, so the chooser answers without a dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		chrome.onShowFileChooser(webView, answers::add, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chrome.onShowFileChooser(webView, answers::add, null);
		// Second answer: the dialog is dismissed.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle(100);
		chrome.onShowFileChooser(webView, answers::add, null);
		// Third answer: item 0, the camera, comes back cancelled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// a gallery pick whose provider gives no file path
		chrome.onShowFileChooser(webView, answers::add, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Uri unnamed = Uri.parse("content://picks/unnamed");
		// The cursor finds a row, but its path column yields null.
		shadowOf(page.getContentResolver()).setCursor(unnamed, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public int getColumnIndexOrThrow(String column) { return 0; }
			public String getString(int column) { return null; }
			public void close() { }
		});
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(unnamed));
		// A pick with no path shows this toast.
		assertEquals("上传的图片格式不正确", ShadowToast.getTextOfLatestToast());
		// and one whose provider has no path column
		chrome.onShowFileChooser(webView, answers::add, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Uri pathless = Uri.parse("content://picks/pathless");
		shadowOf(page.getContentResolver()).setCursor(pathless, PostsTest.pathless());
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(pathless));
		// Five openings were answered with null each, and none was left unanswered.
		assertEquals(Arrays.asList(null, null, null, null, null), answers);

		// Keys other than back leave the page open.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void eachStatusHasItsBackground() {
		User owner = register("13996000005", "活动主S");
		// Four windows in hours from now: enrolment open; enrolment starting in two hours; the
		// event running since an hour ago; the event ended an hour ago.
		int[][] hours = {OPEN, {2, 24, 48, 72}, {-72, -48, -1, 24}, {-72, -48, -24, -1}};
		for (int i = 0; i < hours.length; i++) {
			event(owner, "J6S状态" + (i + 1), 0, "30", 2, 401, "6", "N", "", hours[i]);
		}
		EventFragment fragment = openEventsTab("30", "南京");
		assertTrue(waitFor(() -> titles(fragment).containsAll(List.of("J6S状态1", "J6S状态2", "J6S状态3", "J6S状态4"))));
		int[] list = {R.drawable.h_event, R.drawable.h_event2, R.drawable.h_event3, R.drawable.h_event4};
		int[] page = {R.drawable.event1, R.drawable.event2, R.drawable.event3, R.drawable.event4};
		ListView rows = list(fragment);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof Event && ((Event) item).title.startsWith("J6S状态")) {
				Event e = (Event) item;
				// The title's prefix is five characters, so the suffix is the status number. For
				// example, J6S状态3 gives 3.
				int n = Integer.parseInt(e.title.substring(5));
				assertEquals(n, e.status);
				// Each row view is built straight from the adapter to read its status background.
				View row = rows.getAdapter().getView(i, null, rows);
				assertEquals(e.title, list[n - 1], shadowOf(row.findViewById(R.id.eventStatus).getBackground()).getCreatedFromResId());
				EventActivity detail = Robolectric.buildActivity(EventActivity.class,
						new Intent().putExtra("eid", e.id).putExtra("eventTitle", e.title)).setup().get();
				// The detail screen sets its background only after its data arrives.
				assertTrue(waitFor(() -> detail.findViewById(R.id.status).getBackground() != null));
				assertEquals(e.title, page[n - 1], shadowOf(detail.findViewById(R.id.status).getBackground()).getCreatedFromResId());
				// the join button only while enrolment is open
				assertEquals(e.title, n == 1 ? View.VISIBLE : View.GONE, detail.findViewById(R.id.joinWrap).getVisibility());
			}
		}
	}
}
