/*
 * Lists the events of one user or one group, chosen by the "type" extra: 1 uses uid and 2 uses
 * gid. onCreate sets the title and a non-clickable footer, then posts an UpdateUserEventEvent.
 * Each such event delivered to the subscriber clears the list, rebuilds the URL from the type and
 * fetches again. The parsed events fill a shared list, and either the list or an empty layout is
 * shown. Tapping an event opens its detail screen with the event's id and title.
 */
package com.taldedex.activity.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.Intent;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;
import com.taldedex.adapter.EventAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.activity.event.UzerEventDetailActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.event.user.UpdateUserEventEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class UserEventActivity extends BaseActivity {
	@InjectView
	TextView title;
	@InjectView
	TextView left;

	@InjectView
	RelativeLayout userEmptyLayout;
	@InjectView
	ListView userEventList;

	@InjectExtra(key = "type")
	String type;

	@InjectExtra(key = "uid")
	String uid;
	@InjectExtra(key = "gid")
	String gid;
	EventAdapter adapter;
	private static final int USER = 1;
	private static final int GROUP = 2;

	private int typeInt;

	private View endView;
	private String urlString;

	List<Event> events = new ArrayList<Event>();
	boolean isCompleted = false;
	/**
	 * current is only ever assigned 0 in this class. isCompleted is set once a fetch returns no
	 * events.
	 */
	int current = 0;
	/**
	 * Set on every scroll to the first visible position plus the visible count, one past the last
	 * visible row.
	 */
	int lastItemIndex;

	private UrlBuilder builder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_event_activity);

		initViews();
		initData();
	}

	@Subscribe
	public void onUpdateUserEventEvent(UpdateUserEventEvent event) {
		// The list, paging counters and completion flag are reset before the fetch, so a reload
		// never shows stale events.
		events.clear();
		current = 0;
		isCompleted = false;
		// A type other than 1 or 2 leaves urlString as it was, which is null on the first load.
		switch (typeInt) {
		case USER:
			builder = new UrlBuilder(String.format(ApiUrls.userEventsUrl, uid));
			urlString = builder.buildUrl();

			break;
		case GROUP:
			builder = new UrlBuilder(String.format(ApiUrls.groupEventsUrl, gid));
			urlString = builder.buildUrl();
			break;
		}

		ApiClient.sendGet(urlString, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// Because events was cleared first, the list holds exactly this response.
				events.addAll(JsonUtils.parseArray(Event.class, responseBody));

				if (events.size() > 0) {
					userEmptyLayout.setVisibility(View.GONE);
					userEventList.setVisibility(View.VISIBLE);
					setUserEventList();
				} else {
					// Since current is always 0 here, an empty reply shows the empty layout, hides
					// the list and marks loading complete.
					if (current == 0) {
						userEmptyLayout.setVisibility(View.VISIBLE);
						userEventList.setVisibility(View.GONE);
						isCompleted = true;
					} else {
						isCompleted = true;
					}
				}
			}
		});
	}

	private void initData() {
		// Loading goes through the event bus, so the first load and any later refresh share the
		// same subscriber path.
		eventBus.post(new UpdateUserEventEvent());
	}

	private void initViews() {
		left.setText(R.string.public_back);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A type extra that is not numeric throws here. typeInt is kept so the subscriber can pick
		// the user or group URL later.
		typeInt = Integer.parseInt(type);
		switch (typeInt) {
		case USER:
			title.setText("Ta的活动");
			break;
		case GROUP:
			title.setText("群组活动");
			break;
		}
		endView = LayoutInflater.from(mContext).inflate(
				R.layout.load_done_layout, null);
		endView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// footer clicks are swallowed
			}
		});
		// Passing false makes the footer non-selectable, so item clicks never report its position.
		// It is added here, before setUserEventList ever sets an adapter.
		userEventList.addFooterView(endView, null, false);
	}

	final void setUserEventList() {
		// The adapter is made once over the same events list. Later reloads change that list in
		// place and only need notifyDataSetChanged.
		if (adapter == null) {
			adapter = new EventAdapter(this, events);
			userEventList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// These listeners are set again after every load, each replacing the previous one.
		userEventList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last condition holds when the footer is the last visible row with one row
				// beyond it. For example, with 10 events, first visible 5 and 6 visible rows,
				// lastItemIndex is 11.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex != adapter.getCount()
						&& lastItemIndex == adapter.getCount() + 1) {
					// reaching the footer does nothing
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});

		userEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, UzerEventDetailActivity.class);
				// position indexes events directly because the list has no header and the footer
				// cannot be clicked.
				intent.putExtra("eid", events.get(position).id);
				intent.putExtra("eventTitle", events.get(position).title);
				startActivity(intent);
			}
		});
	}

}
