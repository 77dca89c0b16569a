/*
 * Shows one user's groups in a pull-to-refresh grid, 20 at a time. On every resume and every pull,
 * refresh resets the paging state and calls getMoreGroups. That method asks for the page at offset
 * current and appends it to groups. setUserGroupList then builds or notifies the adapter and
 * installs a scroll listener, which asks for the next page when scrolling stops at the end.
 * isCompleted and hasGetMoreCalled are shared by all of these: they allow one request at a time
 * and stop requests after the last page.
 */
package com.taldedex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.adapter.GridGroupAdapter;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Group;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户群组, the page version of UserGroupActivity: the groups of the user given as the String
 * argument "userid", in a grid paged by 20.
 */
public class UserGroupFragment extends BaseInjectedFragment implements OnRefreshListener<GridView> {

	GridGroupAdapter adapter;
	@InjectView
	PullToRefreshGridView userGroupGrid;
	@InjectView
	RelativeLayout userEmptyLayout;
	/**
	 * Set in initViews from the "userid" argument and used in every page URL.
	 */
	String uid;
	/**
	 * The adapter is built over this list, which is only cleared and appended to in place.
	 */
	List<Group> groups = new ArrayList<Group>();

	/**
	 * Paging state as in UserGroupActivity: isCompleted stops further requests, current is the
	 * offset of the next page, hasGetMoreCalled blocks a second request while one is in flight.
	 */
	boolean isCompleted = false;
	int current = 0;
	/**
	 * One past the last visible row, updated by onScroll.
	 */
	int lastItemIndex;
	boolean hasGetMoreCalled = false;

	/**
	 * Notifying the adapter here empties the grid at once, before the first page of the reload
	 * arrives.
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
					// For example, with 20 groups loaded and scrolling stopped on the last row,
					// lastItemIndex is 20 and equals getCount(). If the last page has not yet
					// come, the next request asks from offset 20.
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
		// Set before the request and cleared when a page arrives or the request fails, so only one
		// page is in flight.
		hasGetMoreCalled = true;
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.userGroupsUrl, uid));
		// current is the offset of the next page: from=0 and size=20, then from=20, and so on.
		builder.parameter("from", current);
		builder.parameter("size", 20);
		builder.parameter("fields", "newFeedsNum,eventData");

		ApiClient.sendGet(builder.buildUrl(), null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<Group> glist = JsonUtils.parseArray(Group.class, responseBody);
				if (glist.size() > 0) {
					groups.addAll(glist);
					setUserGroupList();
					userEmptyLayout.setVisibility(View.GONE);
					userGroupGrid.setVisibility(View.VISIBLE);
					userGroupGrid.onRefreshComplete();
					// A full page of 20 may have more after it, so the offset advances. A short
					// page, for example 7 groups, is the last one, and complete stops further
					// requests.
					if (glist.size() == 20) {
						current += 20;
					} else {
						complete();
					}
				} else if (glist.size() == 0) {
					// Only an empty first page shows the empty layout. An empty later page, for
					// example a third request at offset 40 for a user with exactly 40 groups,
					// keeps the grid as it is.
					if (current == 0) {
						userEmptyLayout.setVisibility(View.VISIBLE);
						userGroupGrid.setVisibility(View.GONE);
						isCompleted = true;
					}
					userGroupGrid.onRefreshComplete();
					complete();
					// hasGetMoreCalled stays true here, but isCompleted already blocks further
					// requests until refresh resets both.
					return;
				}
				hasGetMoreCalled = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// current is unchanged, so a later scroll or pull asks for the same page again.
				hasGetMoreCalled = false;
				userGroupGrid.onRefreshComplete();
			}

		});
	}

	@Override
	public View loadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_group, container, false);
	}

	@Override
	public void initViews() {
		// Read here, before the refresh in onResume builds the first URL.
		uid = getArguments().getString("userid");
		userGroupGrid.setOnRefreshListener(this);
		userGroupGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, UserGroupDetailActivity.class);
				// The position indexes groups directly, because the adapter was built over this
				// same list.
				intent.putExtra("gid", groups.get(position).id);
				intent.putExtra("name", groups.get(position).name);
				startActivity(intent);
			}
		});
	}

	/**
	 * Nothing loads here; the first page comes from the refresh in onResume.
	 */
	@Override
	public void initData() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page on every resume, so groups joined elsewhere show on return.
		refresh();
	}
}
