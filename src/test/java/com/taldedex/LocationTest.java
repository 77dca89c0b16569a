package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldedex.activity.ChooseAreaActivity;
import com.taldedex.activity.ChooseTypeActivity;
import com.taldedex.activity.MainActivity;
import com.taldedex.activity.SplashActivity;
import com.taldedex.activity.group.ChooseGroupAreaActivity;
import com.taldedex.activity.group.CreateGroupActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.config.AppPaths;
import com.taldedex.domain.User;
import com.taldedex.fragment.EventFragment;
import com.taldedex.location.LocationManager;
import com.taldedex.prefs.AppPrefs;
import com.taldedex.utils.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: the current city from the position the location stand-in reports, choosing a city in the
 * events and groups tabs, and choosing a school or area for a new group.
 */
public class LocationTest extends AppTest {
	/**
	 * Kept as strings because they go verbatim into system properties and into the JSON body sent
	 * to the server.
	 */
	static final String NANJING_LAT = "32.07", NANJING_LNG = "118.79";

	YiqiApp app;

	@Before
	public void located() {
		// the stand-in reads the position when its first fix runs on the main looper, which has
		// not run since the application started
		System.setProperty("location.latitude", NANJING_LAT);
		System.setProperty("location.longitude", NANJING_LNG);
		app = YiqiApp.getAppInstance();
	}

	@After
	public void noPosition() {
		// Also called from inside a test, so clearing properties that are already cleared must be
		// harmless.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	@Test
	public void theTabsShowAndListTheCityFoundForThePosition() {
		// Each test registers its own phone number, since users and their data share one server
		// across tests.
		User user = register("13955010001", "定位一");
		event(user.token, "南京的活动5001", "30", "401");
		event(user.token, "上海的活动5001", "29", "301");
		group(user.token, "南京的群组5001", "30", "401");

		MainActivity main = start();
		Fragment events = tab(main, R.id.tabBottomActivity, "3");
		assertEquals("南京", label(events));
		assertTrue(waitFor(() -> lists(events, "南京的活动5001")));
		// The 上海 event (city 29) must not be listed alongside the 南京 one.
		assertFalse(lists(events, "上海的活动5001"));
		Fragment groups = tab(main, R.id.tabBottomGroup, "2");
		assertEquals("南京", label(groups));
		assertTrue(waitFor(() -> lists(groups, "南京的群组5001")));
		// the server's answer for that position, also kept for the next start
		assertEquals("南京", JSON.parseObject(api("POST", "/api/v1/areas/location",
				"{\"latitude\":" + NANJING_LAT + ",\"longitude\":" + NANJING_LNG + "}", null)).getString("name"));
		// The city id kept in preferences is 30, the id the server answered for 南京.
		assertEquals("30", AppPrefs.create(app).getCurCity().id);
		// the fix itself, read by MainActivity
		assertEquals(32.07, ((BDLocation) app.session.get("gps_cur_location")).getLatitude(), 0);
	}

	@Test
	public void aCityChosenInTheEventsTabIsListedAndSurvivesARestart() {
		User user = register("13955010002", "定位二");
		event(user.token, "苏州的活动5002", "31", "411");

		MainActivity main = start();
		Fragment events = tab(main, R.id.tabBottomActivity, "3");
		chooseCity(main, events, "江苏", "苏州");
		assertEquals("苏州", label(events));
		assertTrue(waitFor(() -> lists(events, "苏州的活动5002")));

		restart();
		Fragment again = tab(start(), R.id.tabBottomActivity, "3");
		assertEquals("苏州", label(again));
		assertTrue(waitFor(() -> lists(again, "苏州的活动5002")));
	}

	@Test
	public void theGroupsTabListsAProvincesCityOrTheLocatedOne() {
		User user = register("13955010003", "定位三");
		group(user.token, "苏州的群组5003", "31", "411");
		group(user.token, "南京的群组5003", "30", "402");

		MainActivity main = start();
		Fragment groups = tab(main, R.id.tabBottomGroup, "2");
		chooseCity(main, groups, "江苏", "苏州");
		assertEquals("苏州", label(groups));
		assertTrue(waitFor(() -> lists(groups, "苏州的群组5003")));
		assertFalse(lists(groups, "南京的群组5003"));

		// the header shows the located city; tapping it lists that city and keeps it
		groups.getView().findViewById(R.id.left).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		ChooseAreaActivity area = Robolectric.buildActivity(ChooseAreaActivity.class, pick.intent).setup().get();
		TextView header = area.findViewById(R.id.cityText);
		assertTrue(waitFor(() -> "南京".equals(header.getText().toString())));
		area.findViewById(R.id.choosearea_header).performClick();
		handBack(main, pick, area);
		assertEquals("南京", label(groups));
		assertTrue(waitFor(() -> lists(groups, "南京的群组5003")));
		// The header's pick is kept under selected_cityid in the config preferences.
		assertEquals("30", app.getSharedPreferences("config", Activity.MODE_PRIVATE).getString("selected_cityid", null));
	}

	@Test
	public void aNewGroupGetsASchoolOrAnAreaOfTheCity() {
		loginAs("13955010004", "定位四");
		// The create screen's area lists belong to the current city, so the located city 30 must
		// be set first.
		assertTrue(waitFor(() -> "30".equals(app.session.get("cur_cityid"))));
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		TextView areaName = create.findViewById(R.id.areaName);

		// A school pick hands back id 501, and an area pick hands back district 402. The server
		// lists 402 among city 30's children.
		assertEquals("501", chooseType(create, R.id.with_school, "南京大学"));
		assertEquals("南京大学", areaName.getText().toString());
		assertEquals("402", chooseType(create, R.id.width_city, "鼓楼区"));
		assertEquals("鼓楼区", areaName.getText().toString());
		assertTrue(JSON.parseObject(api("GET", "/api/v1/areas/30", null, null)).getJSONArray("children")
				.contains(JSON.parseObject("{\"id\":402,\"name\":\"鼓楼区\"}")));
	}

	@Test
	public void withoutAnAnswerTheDefaultCityStandsOverTheKeptOne() {
		assertTrue(waitFor(() -> "南京".equals(app.session.get("cur_cityname"))));
		// The position is cleared before the restart, so the new fix gets no answer. The tab then
		// falls back to 上海 (29) over the kept 南京.
		noPosition();
		restart();
		// the city kept from the last start stands until the new fix is answered
		assertEquals("南京", app.session.get("cur_cityname"));
		Fragment events = tab(start(), R.id.tabBottomActivity, "3");
		assertEquals("上海", label(events));
		assertEquals("29", app.session.get("cur_cityid"));
	}

	/** The province list kept on disk longer than its 7 days is asked for again. */
	@Test
	public void aProvinceListKeptTooLongIsAskedForAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cache file is named by the MD5 of the areas URL, the same key the session holds the
		// list under.
		String key = Md5Utils.md5(ApiUrls.areasUrl);
		File kept = new File(AppPaths.CACHE_PATH, key);
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "[{\"id\":\"90\",\"name\":\"旧省\",\"children\":[]}]".getBytes());
		// Backdated 35 days, well past the 7 kept: 35 * 24 * 60 * 60 * 1000 = 3,024,000,000 ms.
		// That is above Integer.MAX_VALUE, hence the long literal.
		kept.setLastModified(System.currentTimeMillis() - 35L * 24 * 60 * 60 * 1000);
		// Drops the in-memory copy under the same key, so the screen can only read the backdated
		// file.
		app.session.remove(key);
		ChooseAreaActivity provinces = Robolectric.buildActivity(ChooseAreaActivity.class, new Intent().putExtra("getCity", "true")).setup().get();
		// The kept file lists only 旧省. 江苏 appears, and this tap succeeds, only if the list is
		// asked for again.
		tapRow(provinces.findViewById(R.id.cityList), R.id.city_item, "江苏");
	}

	/** A fix that the location service delivers empty is passed over, and the next one is used. */
	@Test
	public void anEmptyFixIsPassedOver() {
		// Cleared first, so the wait below proves that a later fix, not an earlier one, set the
		// city.
		app.session.remove("cur_cityid");
		// A null fix goes straight to the receiver. City 30 can then only come from the next fix.
		LocationManager.getInstance(app).receiver.onReceiveLocation(null);
		assertTrue(waitFor(() -> "30".equals(app.session.get("cur_cityid"))));
	}

	/** From SplashActivity to MainActivity, as the launcher starts the app. */
	static MainActivity start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// MainActivity is built from the intent the splash started, so it receives the splash's
		// extras.
		return Robolectric.buildActivity(MainActivity.class, waitForStartedActivity(splash)).setup().get();
	}

	/** A new process: the session is gone, the preferences stay, and the application starts again. */
	void restart() {
		// The session is cleared before onCreate, so only preferences carry over, as in a new
		// process.
		app.session.clear();
		app.onCreate();
	}

	static Fragment tab(MainActivity main, int bottomTab, String tag) {
		main.findViewById(bottomTab).performClick();
		// Lets the click's work run before the fragment is looked up by its tag.
		idle(300);
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static String label(Fragment tab) {
		return ((TextView) tab.getView().findViewById(R.id.left)).getText().toString();
	}

	/** Taps the tab's city label, then the province and the city, and hands the pick back to the tab. */
	static void chooseCity(MainActivity main, Fragment tab, String province, String city) {
		// the tab's first load ends first: the events tab skips a city picked while it runs, and a
		// late answer for the old city would replace the groups tab's new one
		assertTrue(waitFor(() -> !(Boolean) field(tab, tab instanceof EventFragment ? "hasFetchEventCalled" : "hasGetGroupCalled")));
		tab.getView().findViewById(R.id.left).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		ChooseAreaActivity provinces = Robolectric.buildActivity(ChooseAreaActivity.class, pick.intent).setup().get();
		tapRow(provinces.findViewById(R.id.cityList), R.id.city_item, province);
		ShadowActivity.IntentForResult pickCity = shadowOf(provinces).getNextStartedActivityForResult();
		ChooseAreaActivity cities = Robolectric.buildActivity(ChooseAreaActivity.class, pickCity.intent).setup().get();
		tapRow(cities.findViewById(R.id.cityList), R.id.city_item, city);
		// Each picker finishes on its tap. Results go back innermost first: cities to provinces,
		// then provinces to the tab.
		assertTrue(cities.isFinishing());
		handBack(provinces, pickCity, cities);
		assertTrue(provinces.isFinishing());
		handBack(main, pick, provinces);
	}

	/** The group type row, then the school or area; returns the id handed back to the new group. */
	static String chooseType(CreateGroupActivity create, int typeRow, String item) {
		create.findViewById(R.id.area_name_wrapper).performClick();
		ShadowActivity.IntentForResult pickType = shadowOf(create).getNextStartedActivityForResult();
		ChooseTypeActivity type = Robolectric.buildActivity(ChooseTypeActivity.class, pickType.intent).setup().get();
		type.findViewById(typeRow).performClick();
		handBack(create, pickType, type);
		ShadowActivity.IntentForResult pickArea = shadowOf(create).getNextStartedActivityForResult();
		ChooseGroupAreaActivity area = Robolectric.buildActivity(ChooseGroupAreaActivity.class, pickArea.intent).setup().get();
		tapRow(area.findViewById(R.id.areaList), R.id.area_choose, item);
		handBack(create, pickArea, area);
		return shadowOf(area).getResultIntent().getStringExtra("id");
	}

	/**
	 * Hands the picker's result to the activity (or fragment) that started it, by its request code:
	 * ShadowActivity.receiveResult finds the code by intent filter, which both ChooseAreaActivity
	 * screens share.
	 */
	static void handBack(Activity caller, ShadowActivity.IntentForResult pick, Activity picker) {
		shadowOf(caller).internalCallDispatchActivityResult(null, pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Waits for the list's rows and taps the one whose text view shows text. */
	static void tapRow(ListView list, int textId, String text) {
		assertTrue(text, waitFor(() -> {
			// The adapter is checked on every pass, since it may still be unset before the server
			// answers.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// Builds a fresh row for each position, so rows not scrolled into view are matched
				// too.
				View row = list.getAdapter().getView(i, null, list);
				if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
					// performItemClick is true only when a listener ran, so a list without one
					// keeps the wait polling.
					return list.performItemClick(row, i, i);
				}
			}
			return false;
		}));
	}

	/** Whether a row of the tab's list shows text, scrolled to or not: other tests' data shares the server. */
	static boolean lists(Fragment tab, String text) {
		View pull = tab.getView().findViewById(tab instanceof EventFragment ? R.id.eventList : R.id.groupList);
		ListView list = ((PullToRefreshListView) pull).getRefreshableView();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	static boolean shows(View view, String text) {
		// Matches on contains, so a title inside a longer row text still counts.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static void event(String token, String title, String cityId, String districtId) {
		// districtId is sent as societyId.
		api("POST", "/e/create", JSON.toJSONString(Map.of("title", title, "cityId", cityId, "typeId", "2", "societyId", districtId,
				"enterStartTime", "2030-01-01T10:00", "enterEndTime", "2030-01-02T10:00", "startTime", "2030-01-03T10:00",
				"endTime", "2030-01-03T12:00", "endAddress", "会场")), token);
	}

	static void group(String token, String name, String cityId, String districtId) {
		api("POST", "/api/v1/groups", JSON.toJSONString(Map.of("name", name, "cityId", cityId, "typeId", "2", "societyId", districtId)), token);
	}
}
