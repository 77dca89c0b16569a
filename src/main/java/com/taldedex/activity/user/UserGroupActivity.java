/*
 * Shows one user's groups in a pull-to-refresh grid and loads them from the server in pages of 20.
 * Each refresh, on resume or on pull, resets the paging state and requests the first page.
 * Scrolling to the end of the grid while it is idle requests the next page. The scroll listener
 * and the response handler share current, isCompleted and hasGetMoreCalled: the flag blocks new
 * loads while a request is in flight, and isCompleted stops paging after a short or empty page.
 * Tapping a cell opens the detail screen for that group.
 */
package com.taldedex.activity.user;

import com.taldedex.R;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.adapter.GridGroupAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Group;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户群组
 * 
 */
public class UserGroupActivity extends BaseActivity implements OnRefreshListener<GridView> {

	GridGroupAdapter adapter;
	@InjectView
	TextView title;
	@InjectView
	TextView left;
	@InjectView
	PullToRefreshGridView userGroupGrid;
	@InjectView
	RelativeLayout userEmptyLayout;
	/**
	 * The user whose groups are listed, taken from the intent extra "userid" and formatted into
	 * the request URL.
	 */
	@InjectExtra(key = "userid")
	int uid;
	List<Group> groups = new ArrayList<Group>();

	/**
	 * Set after a page with fewer than 20 items or no items; getMoreGroups and the scroll listener
	 * then stop loading.
	 */
	boolean isCompleted = false;
	/**
	 * Offset of the next page, sent as "from"; it grows by 20 after each full page.
	 */
	int current = 0;
	/**
	 * Index just past the last visible cell, updated on every scroll callback.
	 */
	int lastItemIndex;
	/**
	 * True from the moment a request is sent until a non-empty or failed response; refresh also
	 * resets it.
	 */
	boolean hasGetMoreCalled = false;
	
	/**
	 * Returns to the first page and empties the list the adapter shares; notifying at once drops
	 * the old cells before the reload arrives.
	 */
	private void clearAll() {
		current = 0;
		isCompleted = false;
		lastItemIndex = 0;
		hasGetMoreCalled = false;
		groups.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void refresh() {
		clearAll();
		getMoreGroups();
	}

	/**
	 * The adapter is built on the groups list itself, so rows added to groups show up after
	 * notifyDataSetChanged. Each call installs a new scroll listener in place of the last one.
	 */
	final void setUserGroupList() {
		if (adapter == null) {
			adapter = new GridGroupAdapter(YiqiApp.getInstance().getApplicationContext(), groups);
			userGroupGrid.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		userGroupGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Either count means the end was reached. Example: with 20 groups, a first
					// visible index of 12 and 8 visible cells give 20, which loads the next page.
					if ((lastItemIndex == adapter.getCount() || lastItemIndex == adapter.getCount() + 1) && !isCompleted) {
						getMoreGroups();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}

		});

	}
	void complete() {
		isCompleted = true;
	}

	void getMoreGroups() {
		if (hasGetMoreCalled)
			return;
		if (isCompleted)
			return;
		hasGetMoreCalled = true;
		// uid fills the path; from, size 20 and the two extra fields go in as query parameters.
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.userGroupsUrl, uid+""));
		builder.parameter("from", current);
		builder.parameter("size", 20);
		builder.parameter("fields","newFeedsNum,eventData");
		final String url = builder.buildUrl();
		System.out.println("fenye----" + current + ":20:" + url);
		
		ApiClient.sendGet(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				List<Group> glist = JsonUtils.parseArray(Group.class,
						responseBody);
				// A full page of 20 moves the offset on; a shorter one ends paging. Example: pages
				// of 20 and then 7 leave current at 20 and mark the list complete.
				if (glist.size() > 0) {
					groups.addAll(glist);
					setUserGroupList();
					userEmptyLayout.setVisibility(View.GONE);
					userGroupGrid.setVisibility(View.VISIBLE);
					userGroupGrid.onRefreshComplete();
					if (glist.size() == 20) {
						current += 20;
					} else {
						complete();
					}
				} else if (glist.size() == 0) {
					// Only an empty first page swaps the grid for the empty layout; an empty later
					// page just ends paging.
					if (current == 0) {
						userEmptyLayout.setVisibility(View.VISIBLE);
						userGroupGrid.setVisibility(View.GONE);
						isCompleted = true;
					}
					userGroupGrid.onRefreshComplete();
					complete();
					return;
				}
				// The empty branch returns before this line, so there the flag stays set until the
				// next refresh.
				hasGetMoreCalled = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// current is unchanged, so the next scroll or pull retries the same offset.
				hasGetMoreCalled = false;
				userGroupGrid.onRefreshComplete();
			}

		});
	}

	public void initViews() {
		title.setText("Ta的群组");
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userGroupGrid.setOnRefreshListener(this);
		userGroupGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(UserGroupActivity.this, UserGroupDetailActivity.class);
				// position indexes groups, the same list the adapter shows.
				intent.putExtra("gid", groups.get(position).id);
				intent.putExtra("name", groups.get(position).name);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_group);
		initViews();
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		refresh();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and each time the screen comes back to the front, so the list is
		// always reloaded from the first page.
		refresh();
	}
}
