/*
 * Lists one user's events and opens the detail screen for the tapped one. Loading happens only in
 * onResume, since initData does nothing: getUserEvents replaces the contents of events with the
 * server's answer, then shows either the list or the empty layout. The adapter is built on the
 * first non-empty answer over the same events list, so later answers only need
 * notifyDataSetChanged.
 */
package com.taldedex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;
import com.taldedex.activity.event.UzerEventDetailActivity;
import com.taldedex.adapter.EventAdapter;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The page version of UserEventActivity for one user: the events of the user given as the String
 * argument "userid", in one unpaged list.
 */
public class UserEventFragment extends BaseInjectedFragment {

	@InjectView
	RelativeLayout userEmptyLayout;
	@InjectView
	ListView userEventList;

	EventAdapter adapter;
	/**
	 * The adapter is built over this list, which is cleared and refilled in place and never
	 * replaced, so the adapter always sees the latest answer.
	 */
	List<Event> events = new ArrayList<Event>();

	@Override
	public View loadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_event, container, false);
	}

	@Override
	public void initViews() {
		userEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, UzerEventDetailActivity.class);
				// The row position indexes events directly, because the adapter was built over
				// this same list.
				intent.putExtra("eid", events.get(position).id);
				intent.putExtra("eventTitle", events.get(position).title);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
	}

	/**
	 * Reloads from scratch: the answer replaces the whole list, so results are never appended
	 * twice.
	 */
	void getUserEvents() {
		// The "userid" argument fills the placeholder in userEventsUrl; the fragment must be
		// created with it.
		String url = String.format(ApiUrls.userEventsUrl, getArguments().getString("userid"));
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				events.clear();
				events.addAll(JsonUtils.parseArray(Event.class, responseBody));
				if (events.size() > 0) {
					userEmptyLayout.setVisibility(View.GONE);
					userEventList.setVisibility(View.VISIBLE);
					// The adapter is created lazily, on the first answer that has events; an empty
					// first answer leaves it null.
					if (adapter == null) {
						adapter = new EventAdapter(mContext, events);
						userEventList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					userEmptyLayout.setVisibility(View.VISIBLE);
					userEventList.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so an event joined or left elsewhere shows on return.
		getUserEvents();
	}
}
