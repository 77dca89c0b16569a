/*
 * Shows a paged, pull-to-refresh list of groups for the chosen city, filtered by one of three tabs
 * (all, school, society) and by school, area and label selections. Tab switches, spinner picks,
 * tag buttons, swipes and pull-to-refresh reset the offset and filters and call getGroup for a
 * first page of 20. Scrolling to the end of the list calls getMoreGroup for the next 20, until a
 * short page marks the list complete. Both loaders share the offset current, the list groups held
 * by the adapter, and the in-flight guards hasGetGroupCalled and hasGetMoreCalled. City ids come
 * from the session, preferring selected_cityid over cur_cityid.
 */
package com.taldedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldedex.R;
import com.taldedex.activity.ChooseAreaActivity;
import com.taldedex.activity.group.CreateGroupActivity;
import com.taldedex.adapter.GroupAdapter;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.AreaSchool;
import com.taldedex.domain.Group;
import com.taldedex.domain.Tag;
import com.taldedex.domain.event.UpdateGroupLocationEvent;
import com.taldedex.domain.event.group.GetAllGroup;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;
import com.taldedex.utils.Md5Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Receives pull-to-refresh callbacks itself through onRefresh, which initViews registers on
 * groupList.
 */
public class GroupFragment extends BaseInjectedFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	GroupAdapter adapter;
	/**
	 * Page size, compared with the returned count to tell a full page (more may follow) from the
	 * last one. The requests hard-code size=20, so both values must change together.
	 */
	int PER_PAGE = 20;
	/**
	 * Offset sent as the from parameter. getGroup only runs while it is 0. After a full first page
	 * it becomes 20, and each further full page adds 20 (20, 40, ...).
	 */
	int current = 0;
	/**
	 * When true, a successful first-page answer clears groups before the new rows go to the
	 * adapter. It is set to true in several places and never set back to false.
	 */
	boolean isRefresh = false;
	/**
	 * Set by complete() once a page comes back short or empty, after which the scroll listener
	 * stops asking for more pages.
	 */
	boolean isCompleted = false;
	/**
	 * Filter ids: -1 means no filter, and only values above 0 are sent.
	 */
	int bySchool = -1, byArea = -1, byLable = -1;

	List<Group> groups = new ArrayList<Group>();

	@InjectView
	PullToRefreshListView groupList;
	@InjectView
	RelativeLayout emptyLayout;

	@InjectView
	TextView left, title, right, allGroup, schoolGroup, societyGroup, divider2;
	@InjectView
	ImageView schoolJian, typeJian;
	@InjectView
	Spinner schools, types, areas;

	/**
	 * Swipe start x coordinate and whether the first MOVE of the current gesture has been seen;
	 * both are used by setTouchEventListener.
	 */
	int startX;
	boolean isFirstPoint = false;
	@InjectView
	LinearLayout schoolWrap;
	@InjectView
	LinearLayout typesWrap;
	@InjectView
	HorizontalScrollView typeSwitcher;

	/**
	 * Request code for the city picker, matched in onActivityResult.
	 */
	private static final int GET_CITY_REQUEST = 100;

	/**
	 * SCHOOL serves both as the value of type for the all-groups tab and as the list selector for
	 * initSchoolSpinner; AREAS only selects the area list.
	 */
	private static final int SCHOOL = 1;
	private static final int AREAS = 2;

	/**
	 * Last values from onScroll, read when scrolling stops to detect that the end of the list is
	 * visible.
	 */
	int first, visCount, total;
	List<Tag> lables = new ArrayList<Tag>();

	private ArrayAdapter<String> schoolAdapter = null;
	private ArrayAdapter<String> typesAdapter = null;
	/**
	 * Active tab: 1 (SCHOOL) for all groups, 2 for school groups, 3 for society groups.
	 */
	private int type = SCHOOL;
	private String nullSchool[] = new String[]{"暂无数据"};
	/**
	 * Tab index 1..3 used by swipes and tab clicks; clicks on the tab already shown are ignored.
	 */
	private int currentPage = 1;
	String urlSchool = "";
	String urlArea = "";
	/**
	 * Set when a list row is opened, so the next initData keeps the list instead of reloading the
	 * tab.
	 */
	boolean isGoToGroupDetail = false;

	/**
	 * Loads the first page. The check current == 0 stops it once paging has moved the offset, and
	 * hasGetGroupCalled drops calls while a load is pending, so callers that want a new load reset
	 * both first, as onRefresh does.
	 */
	final void getGroup() {
		if (current == 0 && !hasGetGroupCalled) {
			hasGetGroupCalled = true;
			System.out.println("getGroup调用了");
			UrlBuilder builder = new UrlBuilder(ApiUrls.groupListUrl);
			builder.parameter("from", current);
			builder.parameter("size", 20);
			if (bySchool > 0)
				builder.parameter("schoolId", bySchool);
			if (byArea > 0)
				builder.parameter("societyId", byArea);
			// A city picked through the city chooser takes precedence over the default current
			// city.
			if (app.session.get("selected_cityid") != null) {
				builder.parameter("cityId", (String) app.session
						.get("selected_cityid"));
			} else {
				builder.parameter("cityId", (String) app.session
						.get("cur_cityid"));
			}

			// 2: 校园群组, 3: 社会群组
			switch (type) {
			case 2:
				builder.parameter("typeId", 1);
				break;

			case 3:
				builder.parameter("typeId", 2);
				break;
			}
			if (byLable > 0)
				builder.parameter("labelId", byLable);

			ApiClient.sendGet(builder.buildUrl(), null,
					new BaseResponseHandler(this) {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On failure the list is emptied, but the empty layout is not shown.
							// The refresh ends and the guard is cleared, so the next load is sent.
							groups.clear();
							adapter.notifyDataSetChanged();
							groupList.onRefreshComplete();
							hasGetGroupCalled = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The parsed rows go to the adapter. The counts below are read from
							// groups, the list passed to GroupAdapter in initViews, not from
							// lists.
							ArrayList<Group> lists = JsonUtils.parseArray(
									Group.class, responseBody);
							if (isRefresh)
								groups.clear();
							adapter.UpdateAdapter(lists);

							System.out.println("-----" + current + "--"
									+ PER_PAGE + "---" + groups.size());

							if (groups.size() > 0) {
								groupList.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.GONE);
								// With exactly 20 rows the offset is set to 20 for getMoreGroup.
								// Example: 20 rows give current=20, while 13 rows mark the list
								// complete.
								if (groups.size() == PER_PAGE)
									current = PER_PAGE;
								else
									complete();
							} else {
								// With no rows the list is swapped for the empty layout and paging
								// stops.
								groupList.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								complete();
							}
							groupList.onRefreshComplete();
							// Both guards are reset together, so a first-page load also unlocks
							// paging. On failure only hasGetGroupCalled is reset.
							hasGetGroupCalled = false;
							hasGetMoreCalled = false;
						}
					});
		}
	}

	/**
	 * True while a next-page request is pending; it blocks further page requests.
	 */
	boolean hasGetMoreCalled = false;

	final void getMoreGroup() {
		// No page is asked for while a first page loads: that answer replaces the list and the offset.
		if (!hasGetMoreCalled && !hasGetGroupCalled) {
			hasGetMoreCalled = true;
			UrlBuilder builder = new UrlBuilder(ApiUrls.groupListUrl);
			if (app.session.get("selected_cityid") != null) {
				builder.parameter("cityId", (String) app.session
						.get("selected_cityid"));
			} else {
				builder.parameter("cityId", (String) app.session
						.get("cur_cityid"));
			}
			builder.parameter("from", current);
			builder.parameter("size", 20);
			// typeId is added here from the school or area filter and again by the tab switch
			// below, so builder.parameter can receive the same name twice.
			if (bySchool > 0) {
				builder.parameter("typeId", 1);
				builder.parameter("schoolId", bySchool);
			}
			if (byArea > 0) {
				builder.parameter("typeId", 2);
				builder.parameter("societyId", byArea);
			}
			if (byLable > 0)
				builder.parameter("labelId", byLable);
			switch (type) {
			case 2:
				builder.parameter("typeId", 1);
				break;

			case 3:
				builder.parameter("typeId", 2);
				break;
			}

			ApiClient.sendGet(builder.buildUrl(), null,
					new BaseResponseHandler(this) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							hasGetMoreCalled = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							ArrayList<Group> lists = JsonUtils.parseArray(
									Group.class, responseBody);
							// A full page moves the offset on by 20, for example from 20 to 40,
							// and a short page marks the list complete. The guard is cleared only
							// in this branch.
							if (lists.size() > 0) {
								System.out.println("-----" + current + "--"
										+ PER_PAGE + "---" + groups.size());
								adapter.UpdateAdapter(lists);
								if (lists.size() == PER_PAGE)
									current += PER_PAGE;
								else
									complete();
								hasGetMoreCalled = false;
							} else {
								// An empty page ends paging and leaves hasGetMoreCalled set, so no
								// further page is requested until a first-page success clears it.
								complete();
							}
						}
					});
		}
	}

	/**
	 * Clears all filters and the offset so the next getGroup builds a first-page request. It
	 * leaves hasGetGroupCalled and isRefresh alone; callers set those.
	 */
	final void initPage() {
		byArea = -1;
		bySchool = -1;
		byLable = -1;
		current = 0;
		isCompleted = false;
	}

	/**
	 * Highlights the first tab, shows the tag row instead of the spinners and marks the first tag
	 * button as chosen. It then forces a fresh first page by clearing the in-flight guard and
	 * setting isRefresh.
	 */
	private void toAllGroup() {
		allGroup.setTextColor(getResources().getColor(R.color.white));
		allGroup.setBackgroundResource(R.drawable.tab_l_checked_selector);
		schoolGroup
				.setTextColor(getResources().getColor(R.color.text_gray_color));
		schoolGroup.setBackgroundResource(R.drawable.tab_m_normal_selector);
		societyGroup
				.setTextColor(getResources().getColor(R.color.text_gray_color));
		societyGroup.setBackgroundResource(R.drawable.tab_r_normal_selector);
		type = SCHOOL;
		initPage();
		currentPage = 1;
		schoolWrap.setVisibility(View.GONE);
		typeSwitcher.setVisibility(View.VISIBLE);
		/**
		 * 回复默认按钮
		 */
		for (int i = 0; i < typesWrap.getChildCount(); i++) {
			Button b = (Button) typesWrap.getChildAt(i);
			b.setBackgroundColor(Color.TRANSPARENT);
		}
		Button one = (Button) typesWrap.getChildAt(0);
		one.setBackgroundResource(R.drawable.bg_selected);

		hasGetGroupCalled = false;
		isRefresh = true;
		getGroup();
	}

	/**
	 * Switches to tab 2: shows the school spinner, rebuilds it from the cached school list and
	 * reloads. The label spinner goes back to position 0 when it has items.
	 */
	private void toSchoolGroup() {
		super.analytics("群组_筛选_校园群组");
		allGroup.setTextColor(getResources().getColor(R.color.text_gray_color));
		allGroup.setBackgroundResource(R.drawable.tab_l_normal_selector);
		schoolGroup.setTextColor(getResources().getColor(R.color.white));
		schoolGroup.setBackgroundResource(R.drawable.tab_m_checked_selector);
		societyGroup
				.setTextColor(getResources().getColor(R.color.text_gray_color));
		societyGroup.setBackgroundResource(R.drawable.tab_r_normal_selector);
		initPage();
		currentPage = 2;
		type = 2;
		schoolWrap.setVisibility(View.VISIBLE);
		typeSwitcher.setVisibility(View.GONE);
		areas.setVisibility(View.GONE);
		schools.setVisibility(View.VISIBLE);
		if (types != null && types.getItemAtPosition(0) != null) {
			types.setSelection(0);
		}
		initSchoolSpinner(SCHOOL);
		hasGetGroupCalled = false;
		isRefresh = true;
		getGroup();
	}

	/**
	 * Tab 3 counterpart of toSchoolGroup, showing the area spinner built from the cached area list
	 * instead of the school list.
	 */
	private void toSocietyGroup() {
		super.analytics("群组_筛选_社会群组");
		allGroup.setTextColor(getResources().getColor(R.color.text_gray_color));
		allGroup.setBackgroundResource(R.drawable.tab_l_normal_selector);
		schoolGroup
				.setTextColor(getResources().getColor(R.color.text_gray_color));
		schoolGroup.setBackgroundResource(R.drawable.tab_m_normal_selector);
		societyGroup.setTextColor(getResources().getColor(R.color.white));
		societyGroup.setBackgroundResource(R.drawable.tab_r_checked_selector);
		type = 3;
		initPage();
		currentPage = 3;
		schoolWrap.setVisibility(View.VISIBLE);
		typeSwitcher.setVisibility(View.GONE);
		schools.setVisibility(View.GONE);
		areas.setVisibility(View.VISIBLE);
		if (types != null && types.getItemAtPosition(0) != null) {
			types.setSelection(0);
		}
		initSchoolSpinner(AREAS);
		hasGetGroupCalled = false;
		isRefresh = true;
		getGroup();
	}

	/**
	 * On a location update the views and data are set up again, which reloads the current tab
	 * unless a group row was just opened.
	 */
	@Subscribe
	public void onUpdateGroupLocationEvent(UpdateGroupLocationEvent event) {

		initViews();
		initData();

	}

	/**
	 * Sends tab index 1..3 to its switch method; any other value does nothing.
	 */
	@Override
	public void chageToPage(int page) {
		switch (page) {
		case 1:
			toAllGroup();
			break;
		case 2:
			toSchoolGroup();
			break;
		case 3:
			toSocietyGroup();
			break;
		}
	}

	/**
	 * Swipe handler: state 0 moves one tab left and state 1 one tab right, staying within 1..3.
	 * Example: on tab 3, state 1 is ignored; on tab 2, state 0 opens tab 1.
	 */
	@Override
	public void changePage(int state) {
		if (state == 0) {
			// 前一页
			if (currentPage != 1) {
				currentPage--;
				chageToPage(currentPage);
			}
		} else if (state == 1) {
			// 后一页
			if (currentPage != 3) {
				currentPage++;
				chageToPage(currentPage);
			}
		}
	}

	@OnClick(id = R.id.allGroup)
	void clickAllGroup() {
		if (currentPage != 1) {
			initPage();
			System.out.println("-----ceshi");
			toAllGroup();
		}
	}

	/**
	 * Filters by a fixed area id. hasGetGroupCalled is not cleared here, so nothing is sent while
	 * another first page is still pending.
	 */
	@OnClick(id = R.id.byArea)
	void clickByArea() {
		initPage();
		byArea = 29;
		getGroup();
	}

	/**
	 * Same as clickByArea, but with a fixed school id.
	 */
	@OnClick(id = R.id.bySchool)
	void clickBySchool() {
		initPage();
		bySchool = 667;
		getGroup();
	}

	@OnClick(id = R.id.schoolGroup)
	void clickSchoolGroup() {
		if (currentPage != 2) {
			initPage();
			toSchoolGroup();
		}

	}

	@OnClick(id = R.id.societyGroup)
	void clickSocietyGroup() {
		if (currentPage != 3) {
			initPage();
			toSocietyGroup();
		}
	}

	/**
	 * Stops scroll-triggered paging until a reset sets isCompleted back to false.
	 */
	void complete() {
		isCompleted = true;
	}

	/**
	 * Posts GetAllGroup and builds the label spinner and tag buttons from labels cached in the
	 * session under the MD5 of the labels URL. It then preloads the school and area lists, shows
	 * the chosen city name, and reloads the current tab unless the user is returning from a group
	 * row.
	 */
	@Override
	public void initData() {
		eventBus.post(new GetAllGroup());
		String labelsJson = (String) app.session
				.get(Md5Utils.md5(ApiUrls.groupLabelsUrl));
		// Labels come only from the session cache. When they are absent, no label spinner or
		// buttons are built; initViews has already requested them.
		lables = JSONObject.parseArray(labelsJson, Tag.class);
		if (lables != null && lables.size() > 0) {
			initTagSpinner();
			initTags();
		}
		initSchool();

		String groupCityName = (String) app.session
				.get("selected_cityname");
		System.out.println("GroupFragment2 onResume() " + groupCityName);
		if (StringUtils.isNotBlank(groupCityName)) {
			left.setText(groupCityName);
		}

		// Clearing the flag afterwards means only the first initData after a row is opened skips
		// the reload.
		if (!isGoToGroupDetail) {
			System.out.println("isGoToGroupDetail " + isGoToGroupDetail);
			initPage();
			chageToPage(currentPage);
		}
		isGoToGroupDetail = false;
	}

	/**
	 * Builds the school and area URLs for the current city and asks ApiClient for both, so that
	 * initSchoolSpinner can later find them in the session. A blank city id returns early and
	 * keeps the previous URLs.
	 */
	public void initSchool() {
		String cacheId;
		if (app.session.get("selected_cityid") != null) {
			cacheId = (String) app.session.get("selected_cityid");
		} else {
			cacheId = (String) app.session.get("cur_cityid");
		}
		if (StringUtils.isBlank(cacheId)) {
			return;
		}
		urlSchool = String.format(ApiUrls.areaSchoolsUrl, cacheId);
		urlArea = String.format(ApiUrls.areaUrl, cacheId);
		ApiClient.getCachedJson(urlSchool, null, 3, null);
		ApiClient.getCachedJson(urlArea, null, 3, null);
	}

	/**
	 * Builds the school or area spinner from the cached list. The value returned by getCachedJson
	 * is used as the session key, and if nothing is stored under it the spinner is left unchanged.
	 * Without children the spinner shows a single no-data entry.
	 */
	void initSchoolSpinner(int schoolType) {

		final AreaSchool school;
		String url = null;
		switch (schoolType) {
		case SCHOOL:
			url = ApiClient.getCachedJson(urlSchool, null, 3, null);
			break;
		case AREAS:
			url = ApiClient.getCachedJson(urlArea, null, 3, null);
			break;
		}

		if (app.session.get(url) != null) {
			school = JSONObject.parseObject(
					app.session.get(url).toString(), AreaSchool.class);
			if (school.children != null) {
				// Slot 0 holds the "all" entry, so child i appears at position i+1. The selection
				// handlers below undo this shift with position - 1.
				String[] arr = new String[school.children.length + 1];
				switch (schoolType) {
				case SCHOOL:
					arr[0] = "所有学校";
					break;
				case AREAS:
					arr[0] = "所有地区";
					break;
				}
				for (int i = 0; i < school.children.length; i++) {
					arr[i + 1] = school.children[i].name;
					Log.v("arr", arr[i]);
				}
				schoolAdapter = new ArrayAdapter<String>(mContext,
						R.layout.spinner_item_normal, arr);
			} else
				schoolAdapter = new ArrayAdapter<String>(mContext,
						R.layout.spinner_item_normal, nullSchool);
			schoolAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			switch (schoolType) {
			case SCHOOL:
				schools.setAdapter(schoolAdapter);
				schools.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						// Position 0 clears the school filter. Setting current to 0 lets getGroup
						// run again for the new filter, and paging starts again for it.
						if (position > 0)
							bySchool = Integer
									.parseInt(school.children[position - 1].id);
						else {
							bySchool = -1;
						}
						emptyLayout.setVisibility(View.GONE);
						current = 0;
						isCompleted = false;
						getGroup();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case AREAS:
				areas.setAdapter(schoolAdapter);
				areas.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						// Example: position 3 sets byArea to children[2].id, and position 0
						// removes the area filter.
						if (position > 0)
							byArea = Integer.parseInt(school.children[position - 1].id);
						else {
							byArea = -1;
						}
						emptyLayout.setVisibility(View.GONE);
						current = 0;
						isCompleted = false;
						getGroup();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			}
		}
	}

	/**
	 * Fills the label spinner with an all-types entry followed by each label name. Position p maps
	 * to label p-1, as in the school spinner.
	 */
	void initTagSpinner() {
		if (lables == null || lables.size() <= 0)
			return;
		String[] arr = new String[lables.size() + 1];
		arr[0] = "所有类型";
		for (int i = 0; i < lables.size(); i++)
			arr[i + 1] = lables.get(i).name;
		typesAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner_item_normal, arr);
		typesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		types.setAdapter(typesAdapter);
		types.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position,
					long id) {
				if (position > 0)
					byLable = Integer.parseInt(lables.get(position - 1).id);
				else
					byLable = -1;
				emptyLayout.setVisibility(View.GONE);
				current = 0;
				isCompleted = false;
				getGroup();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Stops initTags from adding buttons again when initData runs a second time.
	 */
	private boolean isTagLoadComplete = false;

	/**
	 * Each round inflates a button titled with label i (the last round's button gets no title) and
	 * gives child i a click handler. That handler clears the filters, highlights the child and
	 * filters by label i-1, or by no label for child 0. After N+1 rounds the extra untitled button
	 * is removed.
	 */
	void initTags() {
		if (!isTagLoadComplete) {
			for (int i = 0; i < lables.size() + 1; i++) {
				final int index = i;
				Button origin = new Button(mContext);
				Button button = (Button) LayoutInflater.from(mContext)
						.inflate(R.layout.fragment_frequence_btn, null);
				if (i < lables.size())
					button.setText(lables.get(i).name);
				// the listener goes on the child already at index i; the
				// new button is appended and gets its listener next round
				final Button childAt = (Button) typesWrap.getChildAt(i);
				childAt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						initPage();
						for (int i = 0; i < typesWrap.getChildCount(); i++) {
							Button b = (Button) typesWrap.getChildAt(i);
							b.setBackgroundColor(Color.TRANSPARENT);
						}
						childAt.setBackgroundResource(R.drawable.bg_selected);

						// Example: with labels A and B, child 2 filters by B's id and child 0
						// clears the label filter.
						if (index > 0)
							byLable = Integer.parseInt(lables.get(index - 1).id);
						else
							byLable = -1;
						getGroup();
					}
				});
				typesWrap.addView(button);
			}
			typesWrap.removeViewAt(typesWrap.getChildCount() - 1);
			isTagLoadComplete = true;
		}

	}

	@Override
	public View loadView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_fragment, container, false);
	}

	/**
	 * Sets a default city when none is stored, then wires the city picker, the create button, the
	 * list adapter, pull-to-refresh, end-of-list paging and row clicks. It also requests the label
	 * list when it is not cached.
	 */
	@Override
	public void initViews() {
		// Default city pair used when no current city name is stored; cur_cityid is the id the
		// loaders fall back on.
		if (app.session.get("cur_cityname") == null) {
			app.session.put("cur_cityid", "29");
			app.session.put("cur_cityname", "上海");
		}
		left.setText((String) app.session.get("cur_cityname"));
		title.setText(R.string.group_tiltle);

		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChooseAreaActivity.class);
				intent.putExtra("getCity", "true");
				startActivityForResult(intent, GET_CITY_REQUEST);
			}
		});
		String labelsJson = (String) app.session
				.get(Md5Utils.md5(ApiUrls.groupLabelsUrl));
		if (StringUtils.isBlank(labelsJson)) {
			ApiClient.getCachedJson(ApiUrls.groupLabelsUrl, null, 3, null);
		}
		groupList.setOnRefreshListener(this);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AVAnalytics.onEvent(getActivity(), "群组_创建_点击创建");
				ActivityNavigator.startActivityNewTask(mContext,
						CreateGroupActivity.class);
			}
		});

		// The adapter is created with groups, the list that the loaders clear and measure.
		adapter = new GroupAdapter(getActivity(), groups);
		groupList.setAdapter(adapter);
		groupList.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				first = firstVisibleItem;
				visCount = visibleItemCount;
				total = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: first row 15 with 5 rows visible and a total of 20 means the last
					// row is on screen, so the next page is requested. A total of 0 never triggers
					// paging.
					if (first + visCount == total && total != 0) {
						if (!isCompleted) {
							getMoreGroup();
						}
					}
				}
			}
		});
		groupList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// The flag is set before navigation so the next initData keeps the list. Failures
				// while reading the row or opening the route are ignored.
				isGoToGroupDetail = true;
				try {
					Group group = (Group) adapterView.getAdapter().getItem(i);
					// The route path is built from the group's id and name in the form
					// gid/<id>/name/<name>.
					Router.getInstance().open("gid/" + group.id + "/name/" + group.name);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Installs a swipe detector on the given view that switches tabs through changePage. It
	 * returns true for every event, so the listener consumes all touches on that view.
	 */
	@Override
	public void setTouchEventListener(View view) {
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				int currentX;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// a touch that never moves starts and ends here, not at an earlier swipe's start
					startX = (int) event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!isFirstPoint) {
						startX = (int) event.getX();
						isFirstPoint = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					isFirstPoint = false;
					currentX = (int) event.getX();
					// A horizontal drag of more than 50 px switches tabs: dragging right goes to
					// the previous tab, dragging left to the next. startX is taken at DOWN and
					// again at the first MOVE event.
					if (currentX - startX > 50)
						changePage(0);
					else if (startX - currentX > 50)
						changePage(1);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * When a city is picked, its id and name are stored as selected_cityid and selected_cityname,
	 * which the loaders and initSchool read first. The tab highlights and filters are then reset
	 * and views and data rebuilt, which reloads the tab held in currentPage.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_CITY_REQUEST:
				System.out.println("--------" + data.getStringExtra("item"));
				left.setText(data.getStringExtra("item"));
				app.session.put("selected_cityid",
						data.getStringExtra("id"));
				app.session.put("selected_cityname",
						data.getStringExtra("item"));

				allGroup.setTextColor(getResources().getColor(R.color.white));
				allGroup.setBackgroundResource(R.drawable.tab_l_checked_selector);
				schoolGroup.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				schoolGroup.setBackgroundResource(R.drawable.tab_m_normal_selector);
				societyGroup.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				societyGroup.setBackgroundResource(R.drawable.tab_r_normal_selector);
				initPage();
				initSchool();
				type = SCHOOL;
				isCompleted = false;
				current = 0;
				isRefresh = true;
				typeSwitcher.setVisibility(View.VISIBLE);
				schoolWrap.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				initViews();
				initData();
				break;
			}
		}
	}

	/**
	 * Resets the offset, paging and the in-flight guard so getGroup always sends a new first page,
	 * and isRefresh makes its answer replace the list.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		current = 0;
		isRefresh = true;
		isCompleted = false;
		hasGetGroupCalled = false;
		getGroup();
	}

	/**
	 * True while a first-page request is pending; it also blocks getMoreGroup.
	 */
	boolean hasGetGroupCalled = false;

	/**
	 * Opens the spinner of the current tab: schools on tab 2, areas on tab 3, nothing on tab 1.
	 */
	@OnClick(id = R.id.schoolJian)
	public void showSchoolsSpinner() {
		if (currentPage == 2)
			schools.performClick();
		else if (currentPage == 3)
			areas.performClick();
	}

	/**
	 * Opens the label spinner.
	 */
	@OnClick(id = R.id.typeJian)
	public void showTypesSpinner() {
		types.performClick();
	}
}
