/*
 * Shows a list of provinces, cities, areas or schools and returns the tapped row's id and name to
 * the caller as an activity result. initData picks one of three modes from the extras. A "data"
 * extra shows a ready "names#ids" list. A "getArea" or "getSchool" id fetches that node's
 * children. With neither, it loads the province list from the session cache or the network, fills
 * locationInfo, and asks the server for the current city from stored coordinates. The flags set in
 * initData decide what a row tap does, including opening a nested instance of this activity for
 * one province and passing its result back up.
 */
package com.taldedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.inject.annotation.OnItemClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.City;
import com.taldedex.domain.Local;
import com.taldedex.domain.Province;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseAreaActivity extends BaseActivity {

	/**
	 * Holds city names and ids as "names#ids", each space-separated, as built in
	 * fetchLocationData; initData reads both halves after splitting on '#', so a value without '#'
	 * fails there.
	 */
	@InjectExtra(key = "data")
	String data;

	/**
	 * Only checked for being non-blank; its value is also the id that fetchInfo formats into the
	 * area URL.
	 */
	@InjectExtra(key = "getArea")
	String getArea;

	@InjectExtra(key = "getCity")
	String getCity;

	@InjectExtra(key = "getSchool")
	String getSchool;

	@InjectView
	LinearLayout hiddenWrap;

	@InjectView
	TextView left;

	@InjectView
	TextView title;

	@InjectView
	ListView cityList;

	@InjectView
	TextView cityText;

	@InjectView
	ImageView animation;

	/**
	 * Set only in initData; itemClickCityList chooses its branch from the combination of these
	 * four flags.
	 */
	boolean isCity = false;
	boolean isGetArea = false;
	boolean isGetCity = false;
	boolean isGetSchool = false;

	// province name -> "city names#city ids", both lists space-separated
	HashMap<String, String> locationInfo = new HashMap<String, String>();

	/**
	 * Request code for the nested instance opened from a province row; onActivityResult handles no
	 * other code.
	 */
	private static final int GET_SPECIFIC_CITY = 101;

	/**
	 * initData sets exactly one of isGetArea or isGetSchool before calling this, and the school
	 * flag wins when choosing between areaSchoolsUrl and areaUrl.
	 */
	private void fetchInfo(String url) {

		String areaUrl = isGetArea ? String.format(ApiUrls.areaUrl, url) : "";

		ApiClient.sendGet(isGetSchool ? String.format(ApiUrls.areaSchoolsUrl, url) : areaUrl, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				JSONObject json = JSON.parseObject(JsonUtils.decodeUtf8(responseBody));
				// Each child's name and id is followed by a space, so children {A,1} and {B,2}
				// give "A B " and "1 2 ", which getItems turns into two rows; a reply without
				// "children" only shows a toast.
				if (json.get("children") != null) {
					JSONArray array = JSON.parseArray(json.get("children").toString());
					System.out.println("---->" + array);
					StringBuilder item = new StringBuilder();
					StringBuilder id = new StringBuilder();
					for (Object o : array) {
						item.append(((JSONObject) o).get("name").toString() + " ");
						id.append(((JSONObject) o).get("id").toString() + " ");
					}
					setListData(item.toString(), id.toString());
				} else {
					ChooseAreaActivity.this.toast(R.string.data_exp);
				}
			}
		});
	}

	private void fetchLocationData() {

		String url = ApiUrls.areasUrl;
		// The returned key is looked up in app.session; when JSON is stored under it, the province
		// list is built with no network call.
		String cacheKey = ApiClient.getCachedJson(url, null, 7, null);

		if (app.session.get(cacheKey) != null) {
			List<Province> array = JSONArray.parseArray((String) app.session.get(cacheKey), Province.class);
			// Both branches store the parsed province list in the session under "citylist.xml".
			app.session.put("citylist.xml", array);
			StringBuilder item = new StringBuilder();
			StringBuilder cityItem;
			StringBuilder cityId;
			for (Province p : array) {
				item.append(p.name);
				item.append(" ");
				cityItem = new StringBuilder();
				cityId = new StringBuilder();
				for (City c : p.children) {
					cityItem.append(c.name);
					cityItem.append(" ");
					cityId.append(c.id);
					cityId.append(" ");
				}
				// A province with cities X (id 10) and Y (id 11) maps to "X Y #10 11 ", the string
				// a province tap later passes as the "data" extra.
				locationInfo.put(p.name, cityItem.toString() + "#" + cityId.toString());
			}
			// Province rows carry no ids, so an empty id string makes getItems leave out the "id"
			// key.
			setListData(item.toString(), "");
		} else {
			ApiClient.sendGet(url, null, new BaseResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					ArrayList<Province> result = JsonUtils.parseArray(Province.class, responseBody);
					app.session.put("citylist.xml", result);
					StringBuilder item = new StringBuilder();
					StringBuilder cityItem;
					StringBuilder cityId;
					for (Province p : result) {
						item.append(p.name);
						item.append(" ");
						cityItem = new StringBuilder();
						cityId = new StringBuilder();
						for (City c : p.children) {
							cityItem.append(c.name);
							cityItem.append(" ");
							cityId.append(c.id);
							cityId.append(" ");
						}
						locationInfo.put(p.name, cityItem.toString() + "#" + cityId.toString());
					}
					setListData(item.toString(), "");
				}
			});
		}
	}

	/**
	 * Names and ids are split on single spaces and paired by index, so both strings need the same
	 * count and no name may contain a space. String.split drops the trailing empty piece, so "A B
	 * " gives two rows, while an empty item string still gives one row with empty text.
	 */
	private ArrayList<HashMap<String, Object>> getItems(String item, String itemId) {

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < item.split(" ").length; i++) {
			HashMap<String, Object> cityItem = new HashMap<String, Object>();
			cityItem.put("item", item.split(" ")[i]);
			if (StringUtils.isNotBlank(itemId)) {
				cityItem.put("id", itemId.split(" ")[i]);
			}
			items.add(cityItem);
		}
		return items;
	}

	private void initData() {

		// A nested instance hides the header and lists cities directly; getCity marks it as opened
		// from a province tap, so a row tap returns a result.
		if (StringUtils.isNotBlank(data)) {
			hiddenWrap.setVisibility(View.GONE);
			isCity = true;
			setListData(data.split("#")[0], data.split("#")[1]);
			if (StringUtils.isNotBlank(getCity)) {
				isGetCity = true;
			}
		} else {
			if (StringUtils.isNotBlank(getArea)) {
				isGetArea = true;
				fetchInfo(getArea);
			} else {
				if (StringUtils.isNotBlank(getSchool)) {
					isGetSchool = true;
					fetchInfo(getSchool);
				} else {
					if (StringUtils.isNotBlank(getCity)) {
						isGetCity = true;
					}
					// Province mode also starts the loading animation, which getLocaltion's
					// success handler stops.
					fetchLocationData();
					animation.setVisibility(View.VISIBLE);
					((AnimationDrawable) animation.getDrawable()).start();
					getLocaltion();
				}
			}
		}
	}

	private void initViews() {

		left.setText(R.string.back);
		title.setText(R.string.area);
	}

	final void setListData(String item, String id) {

		ArrayList<HashMap<String, Object>> items = getItems(item, id);
		// "item" fills city_item and "id" fills city_id, which itemClickCityList reads back from
		// the row views.
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.list_item_city, new String[]{"item", "id"}, new int[]{R.id.city_item, R.id.city_id});
		cityList.setAdapter(adapter);
	}

	@OnClick(id = R.id.choosearea_header)
	void clickCity() {

		Intent result = new Intent();
		// Returns the current location only once getLocaltion or a row tap has stored it, and also
		// saves it to the "config" preferences; otherwise the activity finishes with no result
		// set.
		if (app.session.get("cur_cityid") != null) {
			result.putExtra("id", app.session.get("cur_cityid").toString());
			result.putExtra("item", app.session.get("cur_cityname").toString());
			getSharedPreferences("config", MODE_PRIVATE).edit().putString("selected_cityname", app.session.get("cur_cityname").toString())
					.putString("selected_cityid", app.session.get("cur_cityid").toString()).commit();
			setResult(Activity.RESULT_OK, result);
		}
		finish();
	}

	@OnClick(id = R.id.back)
	void clickLeft() {

		finish();
	}

	public void getLocaltion() {

		// Posts the latitude and longitude held in the app session; on success it stores
		// cur_cityname and cur_cityid and shows the city name in cityText.
		JSONObject entity = new JSONObject();
		entity.put("latitude", YiqiApp.getInstance().session.get("latitude"));
		entity.put("longitude", YiqiApp.getInstance().session.get("longitude"));
		ApiClient.sendPost(this, ApiUrls.locationUrl, entity, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Local location = JsonUtils.parseObjectFromBytes(Local.class, responseBody);
				((AnimationDrawable) animation.getDrawable()).stop();
				animation.setVisibility(View.GONE);
				Log.i(ChooseAreaActivity.this.TAG, "curCity=" + location.name);
				app.session.put("cur_cityname", location.name);
				app.session.put("cur_cityid", location.id);
				cityText.setText(location.name);
			}
		});

	}

	@OnItemClick(id = R.id.cityList)
	void itemClickCityList(AdapterView<?> adapter, View view, int position, long id) {

		// The id and name are read from the row's TextViews, not from the adapter data.
		String itemId = ((TextView) view.findViewById(R.id.city_id)).getText().toString();
		String item = ((TextView) view.findViewById(R.id.city_item)).getText().toString();
		// The branches in order: a city list not opened for a result updates the current location
		// in place; a nested city list returns the choice; the province list opens a nested
		// instance; area or school mode returns the choice; any other case hands the province
		// string to the Router.
		if (isCity && !isGetCity) {
			// Sets cur_cityid by looking up the city name through getCityIdByName.
			cityText.setText(itemId + " " + item);
			app.session.put("cur_cityname", item);
			app.session.put("cur_cityid", CommonUtils.getCityIdByName(item));
		} else if (isCity && isGetCity) {
			hiddenWrap.setVisibility(View.GONE);
			Intent result = new Intent();
			result.putExtra("id", itemId);
			result.putExtra("item", item);
			// Only the session is updated here; the "config" preferences are written by the
			// parent's onActivityResult.
			app.session.put("selected_cityid", itemId);
			app.session.put("selected_cityname", item);
			setResult(Activity.RESULT_OK, result);
			finish();
		} else if (!isCity && isGetCity) {
			Intent intent = new Intent();
			intent.setClass(this, ChooseAreaActivity.class);
			// The lookup uses the displayed province name as the key into locationInfo, which
			// fetchLocationData must already have filled.
			String districtInfo = locationInfo.get(((TextView) view.findViewById(R.id.city_item)).getText().toString());
			intent.putExtra("data", districtInfo);
			intent.putExtra("getCity", "true");
			startActivityForResult(intent, GET_SPECIFIC_CITY);
		} else if (isGetArea || isGetSchool) {
			cityText.setText(itemId + " " + item);
			Intent result = new Intent();
			result.putExtra("id", itemId);
			result.putExtra("item", item);
			setResult(Activity.RESULT_OK, result);
			finish();
		} else {
			String districtInfo = locationInfo.get(((TextView) view.findViewById(R.id.city_item)).getText().toString());
			Router.getInstance().open("data/" + districtInfo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case GET_SPECIFIC_CITY:
				if (resultCode == RESULT_OK) {
					// Passes the nested screen's result on to this activity's own caller and then
					// finishes, so the province and city screens close together; preferences are
					// saved only when both name and id are non-blank.
					setResult(RESULT_OK, data);
					String city = data.getStringExtra("item");
					String cityId = data.getStringExtra("id");
					if (StringUtils.isNotBlank(city) && StringUtils.isNotBlank(cityId)) {
						getSharedPreferences("config", MODE_PRIVATE).edit().putString("selected_cityname", city).putString("selected_cityid", cityId).commit();
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area);
		initViews();
		initData();
	}
}
