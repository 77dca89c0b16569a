/*
 * Shows a group's members for management, twenty at a time, with category tabs above the list. On
 * creation it fetches the first page of members and the group's categories, which become tab
 * buttons after a local "all" tab. Choosing a tab resets paging and reloads either the whole group
 * or one category. Scrolling to the bottom while idle fetches the next page from whichever source
 * isByCategory marks. The request callbacks share current, isCompleted and isLoading, and a footer
 * shows loading until a short page swaps it for an end marker.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.adapter.GroupMembersAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Category;
import com.taldedex.domain.Member;
import com.taldedex.domain.event.group.VerifyMemberEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员进入组成员管理界面
 */
public class ManageGroupMemberActivity extends BaseActivity {

	@InjectView
	TextView title;
	@InjectView
	TextView left;

	@InjectView
	ListView memberList;
	GroupMembersAdapter adapter = null;
	List<Member> members = new ArrayList<Member>();
	List<Category> categorys = new ArrayList<Category>();
	/**
	 * Group id from the starting intent; it builds the members and categories URLs and is passed
	 * on to the detail screen.
	 */
	@InjectExtra(key = "gid")
	private String gid;
	/**
	 * Id of the tab chosen last; getMoreGroupMember reads it to page a category.
	 */
	String cid;
	@InjectView
	LinearLayout typesWrap;
	Integer selectMember;

	@InjectView
	RelativeLayout emptyLayout;
	@InjectView
	TextView emptyText;

	private View endView;

	/**
	 * One past the last visible row, footer included, as set on each scroll.
	 */
	int lastItemIndex;
	boolean isAdmin;
	int PER_PAGE = 20;
	/**
	 * Offset of the next page to request, advanced by PER_PAGE after each answer, so it is 20 once
	 * the first page has come.
	 */
	int current = 0;
	/**
	 * Set once a page comes back short or empty; the scroll listener then stops asking for more.
	 */
	boolean isCompleted = false;
	/** A further page is on its way; the bottom asks for no other until it has come. */
	boolean isLoading = false;
	/**
	 * Tells getMoreGroupMember whether the last full reload was by category or for the whole
	 * group.
	 */
	private boolean isByCategory = false;

	void initData() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_group_member);
		// A stale login sends the user to a fresh login task and closes this screen.
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator
					.startActivityNewTask(this, LoginActivity.class);
			finish();
		}
		left.setText(R.string.left_str);
		title.setText("成员管理");

		initViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.manage_group_member, menu);
		return true;
	}

	private void initViews() {
		// Members and categories are requested at once; their answers may come in either order.
		getMembers();
		getCategorys();
		endView = LayoutInflater.from(mContext).inflate(
				R.layout.groups_item_listloading, null);
		endView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The footer is added as not selectable, so taps on it do not reach the item listener
		// below.
		memberList.addFooterView(endView, null, false);
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions match indexes into members, since the footer comes after every
				// row.
				Member member = members.get(position);
				String categoryName = null;
				// Finds the member's category name; categoryName stays null if no category id
				// matches, and the last match wins.
				for (int j = 0; j < categorys.size(); j++) {
					if (categorys.get(j).id.equals(member.categoryId)) {
						categoryName = categorys.get(j).name;
					}

				}

				Intent in = new Intent(ManageGroupMemberActivity.this,
						VerifyDetailActivity.class);
				in.putExtra("member", member);
				in.putExtra("gid", gid);
				in.putExtra("categoryName", categoryName);
				startActivity(in);

			}
		});

		memberList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With 10 rows shown from row 30, this gives 40.
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check accepts the adapter count or one more, because the visible count may
				// include the footer row.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (lastItemIndex == adapter.getCount() || lastItemIndex == adapter
								.getCount() + 1)) {

					if (!isCompleted && !isLoading) {
						getMoreGroupMember();
					}

				}

			}
		});

	}

	private void getCategorys() {
		categorys.clear();
		String url = String.format(ApiUrls.groupCategoriesUrl, gid);
		url = new UrlBuilder(url).buildUrl();
		// the first tab shows every member
		Category category = new Category();
		category.id = "all";
		category.name = "全部";
		categorys.add(category);
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Server categories come after the local "all" entry, so that tab sits at index 0.
				categorys.addAll(JsonUtils.parseArray(Category.class, responseBody));
				setCategorysInfo(categorys);
			}
		});
	}

	final void setCategorysInfo(final List<Category> list) {

		for (int i = 0; i < list.size(); i++) {
			Button button = (Button) LayoutInflater.from(mContext).inflate(
					R.layout.group_category_item, null);

			// The first tab starts highlighted, matching the full member list loaded on creation.
			if (i == 0) {
				button.setBackgroundColor(Color.WHITE);
			}
			if (i < list.size()) {
				button.setText(list.get(i).name);
			}
			typesWrap.addView(button);
			// The button just added sits at child i only while typesWrap held no views before this
			// call.
			final Button tabButton = (Button) typesWrap.getChildAt(i);
			final int index = i;
			tabButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears every tab's highlight before marking the tapped one, so only one
					// stays white.
					for (int i = 0; i < typesWrap.getChildCount(); i++) {
						Button childButton = (Button) typesWrap.getChildAt(i);
						childButton.setBackgroundColor(Color.TRANSPARENT);
					}
					tabButton.setBackgroundColor(Color.WHITE);
					cid = list.get(index).id;
					if (cid.equals("all")) {
						initPage();
						getMembers();
					} else {
						initPage();
						getMemberByCategory(cid);
					}

				}
			});
		}
	}

	/**
	 * Resets paging for a fresh reload and puts back a new loading footer in place of an end
	 * marker. Members are kept until the next answer clears them.
	 */
	void initPage() {
		current = 0;
		isCompleted = false;
		memberList.removeFooterView(endView);
		endView = LayoutInflater.from(mContext).inflate(
				R.layout.groups_item_listloading, null);
		memberList.addFooterView(endView, null, false);

	}

	final void getMembers() {
		isByCategory = false;
		String url = String.format(ApiUrls.groupMembersUrl, gid);
		UrlBuilder builder = new UrlBuilder(url);
		builder.parameter("from", current);
		builder.parameter("size", PER_PAGE);
		String membersUrl = builder.buildUrl();
		ApiClient.sendGet(membersUrl, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// the answer replaces the list, so the rows shown stay the adapter's until it comes
				members.clear();
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				if (members.size() > 0) {
					setMemberInfo(members);
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					// A first page of 13 gives 13 < 0 + 20, so the end footer is shown and paging
					// stops.
					if (members.size() < current + PER_PAGE) {
						complete();
					}
				} else {
					// An empty first page shows the empty layout, while an empty later page only
					// ends paging.
					if (current == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						memberList.setVisibility(View.GONE);
						isCompleted = true;
					} else {
						isCompleted = true;
					}
				}
				// The offset moves on even when paging has ended, so it always points past the
				// last page asked for.
				current = current + PER_PAGE;
			}
		});

	}

	final void getMemberByCategory(String id) {
		isByCategory = true;
		String url = String.format(ApiUrls.categoryUsersUrl, id);
		// The first request for a category sends no from or size; the tab click has just reset
		// current to 0, so the same short-page test applies.
		url = new UrlBuilder(url).buildUrl();
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				members.clear();
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				// Unlike getMembers, the adapter is updated even for an empty answer, so old rows
				// clear before the list is hidden.
				setMemberInfo(members);
				if (members.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					if (members.size() < current + PER_PAGE) {
						complete();
					}
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					memberList.setVisibility(View.GONE);
				}
				current = current + PER_PAGE;

			}
		});

	}

	/**
	 * Builds the adapter once from the first list it gets, and later only calls
	 * notifyDataSetChanged. Every caller passes members, the list the adapter was first built
	 * from.
	 */
	final void setMemberInfo(List<Member> list) {
		if (adapter == null) {
			adapter = new GroupMembersAdapter(this, list, true);
			memberList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	/**
	 * Swaps the loading footer for the end-of-list footer and marks paging as done.
	 */
	void complete() {
		memberList.removeFooterView(endView);
		endView = LayoutInflater.from(mContext).inflate(
				R.layout.groupdetail_item_empty, null);
		memberList.addFooterView(endView, null, false);
		isCompleted = true;
	}

	void getMoreGroupMember() {
		UrlBuilder builder;
		if (isByCategory) {
			builder = new UrlBuilder(String.format(ApiUrls.categoryUsersUrl, cid));
		} else {
			builder = new UrlBuilder(String.format(ApiUrls.groupMembersUrl, gid));
		}
		builder.parameter("from", current);
		builder.parameter("size", PER_PAGE);
		String url = builder.buildUrl();
		System.out.println("fenye----" + current + ":20:" + url);
		// Set before sending so that further idle scrolls at the bottom wait until this page comes
		// back.
		isLoading = true;
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {

			@Override
			public void onFinish() {
				// Cleared when the request finishes, which lets the next scroll to the bottom ask
				// again.
				isLoading = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Later pages are appended rather than replacing the list.
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				setMemberInfo(members);
				// With current 20, a full page makes 40 members, and 40 > 40 is false, so paging
				// goes on. A page of 5 makes 25, and 40 > 25 ends it.
				if (current + PER_PAGE > members.size()) {
					complete();
				}
				current = current + PER_PAGE;
			}
		});
	}

	@Subscribe
	public void onVerifyMemberEvent(VerifyMemberEvent event) {
		// After a member is deleted, the full group list is reloaded from its first page, whatever
		// tab was chosen.
		if (event.type == VerifyMemberEvent.DELETE) {
			initPage();
			getMembers();
		}
	}

}
