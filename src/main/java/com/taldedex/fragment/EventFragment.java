/*
 * Shows a paged, filterable list of events for the chosen city under three tabs (all, school,
 * society), with pull-to-refresh, loading on scroll to the bottom, and horizontal swipes between
 * tabs. A tab switch, filter change, refresh or city change resets paging through initPage and
 * calls fetchAllEvent, which loads the first page of 20. getMoreEvent then adds pages from the
 * offset in current until a short or empty page marks the list complete. Both requests build the
 * same query from the shared filter fields, the tab type and the city id in app.session. School,
 * area and label choices are read from JSON cached in app.session and fill the spinners and tag
 * buttons.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taldedex.R;
import com.taldedex.activity.ChooseAreaActivity;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.WebviewActivity;
import com.taldedex.adapter.EventAdapter;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.AreaSchool;
import com.taldedex.domain.Event;
import com.taldedex.domain.Tag;
import com.taldedex.domain.User;
import com.taldedex.domain.event.GetAllEvent;
import com.taldedex.domain.event.UpdateGroupLocationEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;
import com.taldedex.utils.Md5Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class EventFragment extends BaseInjectedFragment implements
		OnRefreshListener<ListView> {

	/**
	 * Bound to the adapter in initViews; this fragment is also its pull-to-refresh listener, so a
	 * pull calls onRefresh.
	 */
	@InjectView
	PullToRefreshListView eventList;

	@InjectView
	TextView title;

	@InjectView
	TextView right, left, allEvent, schoolEvent, societyEvent, divider2;;

	@InjectView
	Spinner schools, types, areas;

	@InjectView
	HorizontalScrollView typeSwitcher;

	@InjectView
	LinearLayout typesWrap, schoolWrap;

	@InjectView
	RelativeLayout emptyLayout;

	// 点击左右指示的三角形
	@InjectView
	ImageView schoolJian, typeJian;

	// 选择城市的请求码
	private static final int GET_CITY_REQUEST = 100;

	/**
	 * Built in initViews over the events list; both fetch paths hand parsed pages to it through
	 * UpdateAdapter.
	 */
	EventAdapter adapter;
	/**
	 * Set by complete() once a page comes back with fewer than PER_PAGE items; while true,
	 * reaching the bottom of the list loads nothing more. initPage and onRefresh clear it.
	 */
	boolean isCompleted = false;
	/**
	 * When true, a successful first-page response clears events before the new page is applied, so
	 * the list is replaced rather than extended.
	 */
	boolean isRefresh = false;

	/**
	 * Its size is checked after each first-page response to decide between showing the list or the
	 * empty layout, and between paging on or completing.
	 */
	List<Event> events = new ArrayList<Event>();
	/**
	 * Compared with the page and list sizes to decide whether more pages may exist; the request's
	 * size parameter is also 20.
	 */
	int PER_PAGE = 20;
	/**
	 * fetchAllEvent only sends a request while this is 0; getMoreEvent sends it as the from
	 * parameter and adds PER_PAGE after each full page.
	 */
	int current = 0; // 分页偏移量，从0开始
	/**
	 * Sent as typeId: ALL as 0, SCHOOL as 1, SOCIETY as 2. It is separate from currentPage, the
	 * 1-based tab index.
	 */
	private int type = 0; // 记录当前时事哪类event
	private static final int ALL = 0, SCHOOL = 1, SOCIETY = 2;

	// 放标签的容器
	List<Tag> lables = new ArrayList<Tag>();
	/**
	 * -1 means no filter; each fetch path adds schoolId or societyId only when the value is above
	 * 0.
	 */
	int bySchool = -1, byArea = -1;
	int bylabes = -1; // 按标签查询，-1表示不按标签查

	/**
	 * Rebuilt on each initSchoolSpinner call and given to whichever spinner, schools or areas,
	 * that call fills.
	 */
	private ArrayAdapter<String> schoolAdapter = null;
	private ArrayAdapter<String> typesAdapter = null;
	private String[] nullSchool = { "暂无数据" };
	/**
	 * Lets the touch listener take the swipe start point only on the first MOVE of a gesture.
	 */
	boolean isFirstPoint = false;
	/**
	 * Tab index: 1 all, 2 school, 3 society. Swipes move it within 1..3, and onResume re-enters
	 * the tab it names.
	 */
	private int currentPage = 1;

	// 是否是跳转到了Event详情页
	boolean isGoTOEventDetail = false;
	// 当前是否正在进行下拉刷新
	boolean hasFetchEventCalled = false;

	// 当前是否正在加载更多
	boolean hasGetMoreCalled = false;

	// 这两个变量主要用于读缓存
	String urlSchool = "";
	/**
	 * Filled by initSchool from the city id; until then both are empty, and initSchoolSpinner
	 * looks up cached data through them.
	 */
	String urlArea = "";

	/**
	 * Inflated without attaching to container; the fragment base class attaches the view.
	 */
	@Override
	public View loadView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_fragment, container, false);
	}

	@Override
	public void initViews() {

		// With no city in the session yet, a default id and name are stored so that every later
		// query has a cityId.
		if (app.session.get("cur_cityname") == null) {
			app.session.put("cur_cityid", "29");
			app.session.put("cur_cityname", "上海");
		}

		left.setText((String) app.session.get("cur_cityname"));
		title.setText(R.string.event_title);

		// The request code returns the chosen city to onActivityResult, which stores it and
		// reloads the All tab.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChooseAreaActivity.class);
				intent.putExtra("getCity", "true");
				startActivityForResult(intent, GET_CITY_REQUEST);
			}
		});

		// The labels JSON is cached under the MD5 of its URL; it is requested here only when that
		// entry is blank, and initData reads it later.
		if (StringUtils.isBlank((String) app.session.get(Md5Utils
				.md5(ApiUrls.eventLabelsUrl)))) {
			ApiClient.getCachedJson(ApiUrls.eventLabelsUrl, null, 3, null);
			String labelsJson = (String) app.session.get(Md5Utils
					.md5(ApiUrls.eventLabelsUrl));
		}

		// 初始化eventList；
		adapter = new EventAdapter(getActivity(), events);
		eventList.setAdapter(adapter);
		eventList.setOnRefreshListener(this);

		// 记录滚动位置，供onScrollStateChanged判断是否滚到底部
		eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records positions; the bottom check runs in onScrollStateChanged once
				// scrolling stops.
				first = firstVisibleItem;
				visCount = visibleItemCount;
				total = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动停止时，并且到底部加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Bottom is reached when the last visible row is the last row, e.g. first 15
					// plus 5 visible equals a total of 20. The total check skips an empty list,
					// and isCompleted stops requests after the last page.
					if ((first + visCount == total) && (total != 0)
							&& (!isCompleted)) {
						getMoreEvent();
					}
				}
			}
		});

		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Set before navigating so onResume, when the user comes back, skips resetting
				// filters and reloading the tab.
				isGoTOEventDetail = true;
				try {
					Event item = (Event) adapterView.getAdapter().getItem(
							position);
					// Opens the detail route, built from the tapped item's id and title.
					Router.getInstance().open(
							"eid/" + item.id + "/eventTitle/" + item.title);
				} catch (Exception e) {

				}

			}
		});

	}

	/**
	 * 获取事件完成
	 * */
	final void complete() {
		// Marks that no further pages exist; the scroll listener checks this flag before calling
		// getMoreEvent.
		isCompleted = true;
		System.out.println("数据的大小：" + events.size());
	}

	/**
	 * 初始化event相关信息
	 * */
	final void setEventInfo() {

	}

	/**
	 * 获取第一页活动
	 * */
	final void fetchAllEvent() {
		// Loads the first page for the current filters. It returns at once unless current is 0 and
		// no first-page request is in flight, so callers that want a fresh load reset current and
		// clear hasFetchEventCalled first; the flag is cleared again when the response arrives.
		if (current != 0) {
			System.out.println("current不为0或者已经调用了fetchEvent，直接返回");
			return;
		}
		if (!hasFetchEventCalled) {
			System.out.println("fetchAllEvent调用了");
			hasFetchEventCalled = true;
		} else {
			return;
		}
		UrlBuilder builder = new UrlBuilder(ApiUrls.eventsUrl);

		if (bySchool > 0) {
			builder.parameter("schoolId", bySchool);
		}

		if (byArea > 0) {
			builder.parameter("societyId", byArea);
		}

		if (bylabes > 0) {
			builder.parameter("labelId", bylabes);
		}

		// A city picked by the user overrides the default or current city.
		if (app.session.get("selected_cityid") != null) {
			builder.parameter("cityId",
					(String) app.session.get("selected_cityid"));
		} else {
			builder.parameter("cityId", (String) app.session.get("cur_cityid"));
		}

		switch (type) {
		case ALL:
			builder.parameter("typeId", 0);
			break;
		case SCHOOL:
			builder.parameter("typeId", 1);
			break;
		case SOCIETY:
			builder.parameter("typeId", 2);
			break;
		default:
			break;
		}

		// current is always 0 here because of the guard above, so this always asks for the first
		// 20 items.
		builder.parameter("from", current);
		builder.parameter("size", 20);

		ApiClient.sendGet(builder.buildUrl(), null,
				new BaseResponseHandler(this) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the list is emptied and the refresh spinner stopped; clearing
						// the flag lets the next pull or tab change retry.
						events.clear();
						adapter.notifyDataSetInvalidated();
						eventList.onRefreshComplete();
						hasFetchEventCalled = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						List<Event> list = JsonUtils.parseArray(
								Event.class, responseBody);
						if (isRefresh) {
							events.clear();
						}
						adapter.UpdateAdapter(list);
						System.out.println("-----" + current + "--" + PER_PAGE
								+ "---" + events.size());
						if (events.size() > 0) {
							eventList.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							setEventInfo();

							// A full first page (20 items) means more may follow, so the next
							// getMoreEvent starts at offset 20. Fewer, e.g. 7, means all events
							// fit on one page and paging stops.
							if (events.size() == PER_PAGE) {
								current = PER_PAGE;
							} else {
								complete();
							}
						} else {
							// No events for these filters: the list is hidden and the empty layout
							// shown in its place.
							eventList.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							complete();
						}

						eventList.onRefreshComplete();
						// Cleared only after the response is applied, so any fetchAllEvent call
						// made while this request runs returns without sending a second request.
						hasFetchEventCalled = false;
					}
				}

		);
	}

	/**
	 * 获取更多事件
	 * */
	final void getMoreEvent() {

		// Loads the next page from offset current with the same filters as fetchAllEvent. The flag
		// keeps repeated scroll-idle events from sending overlapping requests; each response
		// branch clears it.
		if (!hasGetMoreCalled) {
			hasGetMoreCalled = true;
		} else {
			return;
		}

		System.out.println("getMoreEvent调用了");

		UrlBuilder builder = new UrlBuilder(ApiUrls.eventsUrl);

		if (bySchool > 0) {
			builder.parameter("schoolId", bySchool);
		}
		if (byArea > 0) {
			builder.parameter("societyId", byArea);
		}

		if (bylabes > 0) {
			builder.parameter("labelId", bylabes);
		}

		if (app.session.get("selected_cityid") != null) {
			builder.parameter("cityId",
					(String) app.session.get("selected_cityid"));
		} else {
			builder.parameter("cityId", (String) app.session.get("cur_cityid"));
		}

		switch (type) {
		case ALL:
			builder.parameter("typeId", 0);
			break;
		case SCHOOL:
			builder.parameter("typeId", 1);
			break;
		case SOCIETY:
			builder.parameter("typeId", 2);
			break;
		default:
			break;
		}

		builder.parameter("from", current);
		builder.parameter("size", 20);

		ApiClient.sendGet(builder.buildUrl(), null,
				new BaseResponseHandler(this) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						System.out.println("--请求失败");
						System.out.println("-----" + current + "--" + PER_PAGE
								+ "---" + events.size());
						eventList.onRefreshComplete();
						hasGetMoreCalled = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						List<Event> list = JsonUtils.parseArray(
								Event.class, responseBody);
						if (list.size() > 0) {

							System.out.println("-----" + current + "--"
									+ PER_PAGE + "---" + events.size());
							adapter.UpdateAdapter(list);

							// A full page moves the offset on, e.g. from 20 to 40; a short page is
							// the last one, so no further loads are made.
							if (list.size() == PER_PAGE) {
								current = current + PER_PAGE;
							} else {
								System.out.println("最后一页数据的大小："
										+ list.size());
								complete();
							}
							eventList.onRefreshComplete();
							hasGetMoreCalled = false;
						} else {
							// An empty page also ends paging.
							complete();
							hasGetMoreCalled = false;
						}
					}
				});
	}

	@OnClick(id = R.id.right)
	public void clickRight() {
		// Logged-in users open the create-event web page with their token appended to the URL;
		// others are sent to the login screen in a new task.
		if (User.currentUser().isLoggedIn()) {
			String url = ApiUrls.createEventWebUrl + User.currentUser().token;
			Intent intent = new Intent(mContext, WebviewActivity.class);
			intent.putExtra("titleName", "创建活动");
			intent.putExtra("url", url);
			startActivity(intent);
		} else {
			ActivityNavigator.startActivityNewTask(mContext, LoginActivity.class);
		}
	}

	@OnClick(id = R.id.allEvent)
	void clickAllEvent() {
		// Filters and paging are reset with the switch, and only if the tab is not already the
		// current one, so tapping the active tab neither refetches nor drops its filters.
		if (currentPage != 1) {
			// Resets filters and paging before toAllEvent switches the tab and fetches.
			initPage();
			toAllEvent();
		}
	}

	/**
	 * Styles the All tab as selected and the others as normal, hides the school/area bar and shows
	 * the tag scroller with its first button highlighted, then forces a first-page load by
	 * clearing hasFetchEventCalled.
	 */
	public void toAllEvent() {
		allEvent.setTextColor(getResources().getColor(R.color.blue));
		allEvent.setBackgroundResource(R.drawable.shape_event_left_pressed);
		schoolEvent.setTextColor(getResources().getColor(R.color.white));
		schoolEvent.setBackgroundResource(R.drawable.shape_event_center);
		societyEvent.setTextColor(getResources().getColor(R.color.white));
		societyEvent.setBackgroundResource(R.drawable.shape_event_right);

		type = ALL;
		currentPage = 1;
		initPage();
		isRefresh = true;
		schoolWrap.setVisibility(View.GONE);
		typeSwitcher.setVisibility(View.VISIBLE);
		// 把原来点色的恢复
		for (int i = 0; i < typesWrap.getChildCount(); i++) {
			((Button) typesWrap.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);
		}
		((Button) typesWrap.getChildAt(0))
				.setBackgroundResource(R.drawable.bg_white_small_corner);
		// Cleared so that fetchAllEvent sends a request even if an earlier first-page load is
		// still running.
		hasFetchEventCalled = false;
		fetchAllEvent();
	}

	@OnClick(id = R.id.schoolEvent)
	void clickSchoolEvent() {
		// Tapping the tab that is already current does nothing, as with the All tab.
		if (currentPage != 2) {
			initPage();
			toSchoolEvent();
		}
	}

	/**
	 * Shows the school spinner in place of the area spinner, puts the type spinner back on its
	 * first entry when it has one, and refills the school list before fetching.
	 */
	public void toSchoolEvent() {
		super.analytics("活动_筛选_校园活动");

		allEvent.setTextColor(getResources().getColor(R.color.white));
		allEvent.setBackgroundResource(R.drawable.shape_event_left);
		schoolEvent.setTextColor(getResources().getColor(R.color.blue));
		schoolEvent.setBackgroundResource(R.drawable.shape_event_center_pressed);
		societyEvent.setTextColor(getResources().getColor(R.color.white));
		societyEvent.setBackgroundResource(R.drawable.shape_event_right);

		type = SCHOOL;
		currentPage = 2;
		isRefresh = true;
		schoolWrap.setVisibility(View.VISIBLE);
		typeSwitcher.setVisibility(View.GONE);
		areas.setVisibility(View.GONE);
		schools.setVisibility(View.VISIBLE);

		if (types != null && types.getItemAtPosition(0) != null) {
			types.setSelection(0);
		}

		// 1 selects the school data; its selection listener sets bySchool and reloads.
		initSchoolSpinner(1);
		hasFetchEventCalled = false;
		fetchAllEvent();
	}

	@OnClick(id = R.id.societyEvent)
	void clickSocietyEvent() {
		// Same guard as the other tabs, for tab 3.
		if (currentPage != 3) {
			initPage();
			toSocietyEvent();
		}
	}

	/**
	 * Mirror of toSchoolEvent for the society tab, showing the area spinner filled from the area
	 * data.
	 */
	public void toSocietyEvent() {
		super.analytics("活动_筛选_社会活动");
		allEvent.setTextColor(getResources().getColor(R.color.white));
		allEvent.setBackgroundResource(R.drawable.shape_event_left);
		schoolEvent.setTextColor(getResources().getColor(R.color.white));
		schoolEvent.setBackgroundResource(R.drawable.shape_event_center);
		societyEvent.setTextColor(getResources().getColor(R.color.blue));
		societyEvent.setBackgroundResource(R.drawable.shape_event_right_pressed);

		type = SOCIETY;
		initPage();
		currentPage = 3;
		isRefresh = true;
		schoolWrap.setVisibility(View.VISIBLE);
		typeSwitcher.setVisibility(View.GONE);
		schools.setVisibility(View.GONE);
		areas.setVisibility(View.VISIBLE);

		if (types != null && types.getItemAtPosition(0) != null) {
			types.setSelection(0);
		}

		// 2 selects the area data; its selection listener sets byArea and reloads.
		initSchoolSpinner(2);
		hasFetchEventCalled = false;
		fetchAllEvent();
	}

	/**
	 * 页面切换初始化
	 * */
	final void initPage() {
		// 初始化Event页面相关东西

		byArea = -1; // 区域
		bySchool = -1; // 学校
		bylabes = -1; // 标签

		// Offset 0 lets the guard in fetchAllEvent pass, and clearing isCompleted turns loading on
		// scroll back on. hasFetchEventCalled is left alone; callers that need a new request clear
		// it themselves.
		current = 0;
		isCompleted = false;
	}

	// 手势起点和列表滚动位置
	int startX;
	/**
	 * Updated by the list scroll listener and read when scrolling stops.
	 */
	int first;
	int total;
	int visCount;

	/**
	 * Treats a horizontal move of more than 50 pixels between touch down and up as a tab swipe.
	 * Returning true consumes every event on the root view.
	 */
	@Override
	public void setTouchEventListener(View rootView) {
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// a touch that never moves starts and ends here, not at an earlier swipe's start
					startX = (int) event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					// The swipe start point is taken at DOWN and again at the first MOVE event; UP
					// clears isFirstPoint for the next touch.
					if (!isFirstPoint) {
						startX = (int) event.getX();
						isFirstPoint = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					isFirstPoint = false;
					int endX = (int) event.getX();
					// e.g. startX 100, endX 180: a move of 80 to the right, which goes to the
					// previous tab.
					if ((endX - startX) > 50) { // 向右
						changePage(0);
					} else if ((startX - endX) > 50) { // 向左
						changePage(1);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return true;
			}
		});
	}

	// 0指示向右滑动，1指示向左滑动
	@Override
	public void changePage(int nextStep) {
		// 0 moves to the tab on the left and 1 to the tab on the right; at tab 1 or tab 3 a swipe
		// past the end does nothing.
		if (nextStep == 0) {
			if (currentPage != 1) {
				currentPage--;
				chageToPage(currentPage);
			}

		} else if (nextStep == 1) {
			if (currentPage != 3) {
				currentPage++;
				chageToPage(currentPage);
			}
		}
	}

	@Override
	public void chageToPage(int index) {
		// Maps a tab index to its switch method; other values do nothing.
		switch (index) {
		case 1:
			this.toAllEvent();
			break;
		case 2:
			this.toSchoolEvent();
			break;
		case 3:
			this.toSocietyEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击校园，社会图片区域，弹出选择区域的spinner
	 */
	@OnClick(id = R.id.schoolJian)
	public void showSchoolsSpinner() {
		// Opens the spinner that matches the current tab; on the All tab neither bar is shown, so
		// nothing opens.
		if (currentPage == 2) {
			schools.performClick();
		} else if (currentPage == 3) {
			areas.performClick();
		}

	}

	/**
	 * 加载当前城市的学校和区域数据，在创建和改变城市时调用
	 */
	public void initSchool() {

		// Picks the selected city over the current city, builds the school and area URLs from its
		// id, and asks ApiClient to cache those two and the labels. A blank id leaves the URLs as
		// they were.
		String cityId;
		if (app.session.get("selected_cityid") != null) {
			cityId = (String) app.session.get("selected_cityid");
		} else {
			cityId = (String) app.session.get("cur_cityid");
		}

		if (!StringUtils.isBlank(cityId)) {
			this.urlSchool = String.format(ApiUrls.areaSchoolsUrl, cityId);
			this.urlArea = String.format(ApiUrls.areaUrl, cityId);

			ApiClient.getCachedJson(ApiUrls.eventLabelsUrl, null, 3, null);
			ApiClient.getCachedJson(urlSchool, null, 3, null);
			ApiClient.getCachedJson(urlArea, null, 3, null);
		}
	}

	/**
	 * 初始化区域和学校Spinner
	 * 
	 * @param spinnerType
	 *            1指示学校的spinner,2指示区域的spinner
	 */
	void initSchoolSpinner(int spinnerType) {
		// Fills the school or area spinner from JSON cached in app.session. getCachedJson returns
		// the session key for the URL; with nothing stored under it, the spinner keeps its old
		// adapter and listener.
		System.out.println("initSchoolSpinner调用了");

		String dataKey = null;

		switch (spinnerType) {
		case 1:
			dataKey = ApiClient.getCachedJson(urlSchool, null, 3, null);
			break;
		case 2:
			dataKey = ApiClient.getCachedJson(urlArea, null, 3, null);
			break;
		default:
			break;
		}

		System.out.println("cache--" + dataKey + ":" + app.session.get(dataKey));

		// An entry "all" is put at position 0, so a spinner position p refers to school.children[p
		// - 1]. e.g. 3 children give 4 entries, and picking position 2 uses children[1].id.
		if (app.session.get(dataKey) != null) {

			final AreaSchool school = JSONObject.parseObject(
					app.session.get(dataKey).toString(), AreaSchool.class);

			if (school.children != null) {

				// 列表首项为“所有学校”或“所有地区”
				String[] arr = new String[school.children.length + 1];

				switch (spinnerType) {
				case 1:
					arr[0] = "所有学校";
					break;
				case 2:
					arr[0] = "所有地区";
					break;
				default:
					break;
				}

				for (int i = 0; i < school.children.length; i++) {
					arr[i + 1] = school.children[i].name;
					Log.v("arr", arr[i]);
				}
				schoolAdapter = new ArrayAdapter<String>(mContext,
						R.layout.spinner_item_normal, arr);

			} else {
				// With no children, a single placeholder entry is shown; it sits at position 0, so
				// selecting it clears the filter.
				schoolAdapter = new ArrayAdapter<String>(mContext,
						R.layout.spinner_item_normal, nullSchool);
			}

			schoolAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			switch (spinnerType) {
			case 1:
				schools.setAdapter(schoolAdapter);
				schools.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the "all" entry and clears the school filter.
						if (position > 0) {
							bySchool = Integer
									.parseInt(school.children[position - 1].id);
						} else {
							bySchool = -1;
						}
						emptyLayout.setVisibility(View.GONE);
						// Resets the offset so fetchAllEvent's guard lets the new filter load from
						// the first page.
						current = 0;
						fetchAllEvent();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case 2:

				areas.setAdapter(schoolAdapter);
				areas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Position 0 is the "all" entry and clears the area filter.
						if (position > 0) {
							byArea = Integer
									.parseInt(school.children[position - 1].id);
						} else {
							byArea = -1;
						}
						emptyLayout.setVisibility(View.GONE);
						current = 0;
						fetchAllEvent();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 点击三角形弹出spinner
	 */
	@OnClick(id = R.id.typeJian)
	public void showTypesSpinner() {
		// Opens the label spinner from the triangle next to it.
		types.performClick();
	}

	/**
	 * Builds the label spinner from lables, with "all types" at position 0, so position p maps to
	 * lables.get(p - 1). Selecting a label sets bylabes, resets the offset and fetches page one.
	 */
	void initTagSpinner() {

		String[] arr = new String[lables.size() + 1];
		arr[0] = "所有类型";

		for (int i = 0; i < lables.size(); i++) {
			arr[i + 1] = lables.get(i).name;
		}

		typesAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner_item_normal, arr);
		typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		types.setAdapter(typesAdapter);
		types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					
					bylabes = Integer.parseInt(lables.get(position - 1).id);
				} else {
					bylabes = -1; // 表示选择“所有类型”，就是不按标签过滤
				}
				emptyLayout.setVisibility(View.GONE);
				current = 0;
				fetchAllEvent();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/** 把标签加载到typesWrap里 */
	void initTags() {
		// Runs lables.size() + 1 times: each pass inflates a button, labels it while i is within
		// lables, and attaches a click listener to the child already at index i of typesWrap
		// before adding the new button. The last added child is removed at the end.
		for (int i = 0; i < lables.size() + 1; i++) {
			Button button = new Button(mContext);
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			button = (Button) layoutInflater.inflate(R.layout.event_tag_btn, null);

			if (i < lables.size()) {
				button.setText(lables.get(i).name);
			}

			final int index = i;
			((Button) typesWrap.getChildAt(i))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 清空按钮的所有颜色
							for (int i = 0; i < typesWrap.getChildCount(); i++) {
								((Button) typesWrap.getChildAt(i))
										.setBackgroundColor(Color.TRANSPARENT);
							}
							v.setBackgroundResource(R.drawable.bg_white_small_corner);
							// initPage clears the school and area filters and the offset, so a
							// label tap always starts a fresh first page.
							initPage();
							// Index 0 clears the label filter; index k filters by lables.get(k -
							// 1).
							if (index > 0) { // index 0指示全部
								bylabes = Integer.parseInt(lables.get(index - 1).id);
							} else {
								bylabes = -1; // 所有类型
							}
							fetchAllEvent();
						}
					});

			typesWrap.addView(button);
		}

		typesWrap.removeViewAt(typesWrap.getChildCount() - 1);
	}

	@Override
	public void initData() {

		// Posts GetAllEvent on the event bus before the labels are read.
		eventBus.post(new GetAllEvent());
		String labelsJson = (String) app.session.get(Md5Utils
				.md5(ApiUrls.eventLabelsUrl));
		// Reads the labels JSON cached under the MD5 key, the same key initViews checks.
		lables = JSONObject.parseArray(labelsJson, Tag.class);

		// The spinner and tag buttons are built only when there is at least one label.
		if (lables != null && lables.size() > 0) {
			initTagSpinner();
			initTags();
		}

		this.initSchool();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("EventFragment onActivityResult执行了");
		// Only a successful city pick is handled; a cancelled pick keeps the current city and
		// list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_CITY_REQUEST:

				left.setText(data.getStringExtra("item"));
				// These keys take priority over the cur_* values in both fetch paths and in
				// initSchool.
				app.session.put("selected_cityid",
						data.getStringExtra("id"));
				app.session.put("selected_cityname",
						data.getStringExtra("item"));

				allEvent.setTextColor(getResources().getColor(R.color.blue));
				allEvent.setBackgroundResource(R.drawable.shape_event_left_pressed);
				schoolEvent.setTextColor(getResources().getColor(R.color.white));
				schoolEvent.setBackgroundResource(R.drawable.shape_event_center);
				societyEvent.setTextColor(getResources().getColor(R.color.white));
				societyEvent.setBackgroundResource(R.drawable.shape_event_right);

				// A new city resets to the All tab with a fresh first page and no filters.
				type = ALL;
				currentPage = 1;
				initPage();

				// 将学校和区域数据初始化(初始化页面)
				initSchool();

				isCompleted = false;
				current = 0;
				isRefresh = true;
				schoolWrap.setVisibility(View.GONE);
				typeSwitcher.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);

				System.out.println("EventFragment onActivityResult 去加载数据");
				// Tells other listeners on the bus that the location changed. The fetch below is
				// skipped if a first-page request is still in flight, since hasFetchEventCalled is
				// not cleared here.
				eventBus.post(new UpdateGroupLocationEvent());
				fetchAllEvent();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh resets the offset and the completion flag, marks the load as a replace,
		// and clears the in-flight guard so a new request is always sent.
		current = 0;
		isRefresh = true;
		isCompleted = false;
		hasFetchEventCalled = false;
		fetchAllEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		String cityName = (String) app.session.get("selected_cityname");
		System.out.println("EventFragment2 onResume()" + cityName);
		// Shows the selected city name whenever one is stored.
		if (StringUtils.isNotBlank(cityName)) {
			left.setText(cityName);
		}

		// Coming back from anywhere but the event detail resets filters and re-enters the current
		// tab, which reloads page one; coming back from the detail keeps the list and its scroll
		// state.
		if (!isGoTOEventDetail) {
			System.out.println("isGoTOEventDetail " + isGoTOEventDetail);
			this.initPage();
			this.chageToPage(currentPage);
		}

		isGoTOEventDetail = false;

	}

}
