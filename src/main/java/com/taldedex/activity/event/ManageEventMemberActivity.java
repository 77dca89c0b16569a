/*
 * Shows the members of one event in a list, lets the user filter them by category through a row of
 * buttons, and opens a detail screen for a tapped member. Members and categories are fetched over
 * HTTP for the event id passed as the "eid" extra, and each answer fills the shared members and
 * categorys lists that the adapter and the click handlers read. Paging runs on current, PER_PAGE
 * and isCompleted: each successful load moves current on by PER_PAGE, and a short page swaps in a
 * completion footer and stops scroll loading. initPage must run before a fresh load so the offset,
 * the flag and the footer start over, while isByCategory and cid pick the paging URL and let late
 * answers be dropped.
 */
package com.taldedex.activity.event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManageEventMemberActivity extends BaseActivity {

	@InjectView
	TextView left, title, emptyText;
	@InjectView
	ListView memberList;
	@InjectView
	LinearLayout typesWrap;
	@InjectView
	RelativeLayout emptyLayout;
	@InjectExtra(key = "eid")
	String eid;

	/**
	 * Built on the first load and then kept, so later loads only notify it.
	 */
	GroupMembersAdapter adapter = null;
	List<Member> members = new ArrayList<>();
	List<Category> categorys = new ArrayList<>();
	/**
	 * One past the last visible position, including the footer, as set by onScroll.
	 */
	int lastItemIndex;
	/**
	 * Page size used to move current on and to spot a short, final page.
	 */
	int PER_PAGE = 20;
	/**
	 * Offset sent as "from" when paging, reset to 0 by initPage.
	 */
	int current = 0;
	private View endView;
	boolean isAdmin;
	/**
	 * Id of the category button last tapped, where "all" stands for the unfiltered list.
	 */
	String cid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		// Without a valid login the login screen opens in a new task and this activity finishes.
		if(!JsonUtils.isLoginValid(this)){
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			finish();
		}
		left.setText(R.string.back);
		title.setText("成员管理");
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.note_list, menu);
		return true;
	}

	@Subscribe
	public void onVerifyMemberEvent(VerifyMemberEvent event) {
		// Only DELETE events reload, and the reload always fetches the full event list.
		if (event.type == VerifyMemberEvent.DELETE) {
			initPage();
			getMembers();
		}
	}

	private void initViews() {
		// 服务器获取数据
		getMembers();
		// 获取所有组别
		getCategorys();

		memberList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes members directly. This holds because the only footer is added after
				// the list items, so positions before it match list indexes.
				Member member = members.get(position);
				String cname = null;
				// The loop keeps the last matching name and leaves cname null when no category
				// matches, so the "categoryName" extra can be null.
				for (int i = 0; i < categorys.size(); i++) {
					cname = categorys.get(i).id.equals(member.categoryId) ? categorys
							.get(i).name : cname;
				}
				Intent intent = new Intent(ManageEventMemberActivity.this,
						VerifyEventDetailActivity.class);
				intent.putExtra("eid", eid);
				intent.putExtra("member", member);
				intent.putExtra("categoryName", cname);
				startActivity(intent);
			}
		});
		// ---setOnScrollListener---
		memberList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible 15 and 6 visible gives 21.
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// The footer row counts in lastItemIndex, so being at the end can give either
					// the adapter count or one more.
					if ((lastItemIndex == adapter.getCount() || lastItemIndex == adapter
							.getCount() + 1) && !isCompleted) {
						getMoreGroupMember();
					}
				}
			}
		});
		// ---end setOnScrollListener---

		endView = LayoutInflater.from(mContext).inflate(
				R.layout.item_group_members_message, null);
		endView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// Added as not selectable, so a tap on the footer never reaches the item click listener.
		memberList.addFooterView(endView, null, false);
	}

	boolean isCompleted = false;
	private boolean isByCategory = false;

	void getMoreGroupMember() {
		UrlBuilder builder;
		// The URL follows the source of the first page, whether the category list or the whole
		// event list.
		if(isByCategory){
			builder = new UrlBuilder(String.format(ApiUrls.categoryUsersUrl, cid));
		}else{
			builder = new UrlBuilder(String.format(ApiUrls.eventMembersListUrl, eid));
		}
		builder.parameter("from", current);
		builder.parameter("size", 20);
		String url = builder.buildUrl();
		System.out.println("fenye----" + current + ":20:" + url);
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				members.addAll(JsonUtils.parseArray(Member.class, body));
				setMemberInfo(members);
				// Example: current 20 with 20 rows loaded, and a page of 7 arrives, making 27
				// rows; since 40 > 27 the list is complete and current becomes 40.
				if (current + PER_PAGE > members.size()) {
					complete();
				}
				current = current + PER_PAGE;
			}
		});
	}

	/**
	 * Swaps the loading footer for the completion one, and isCompleted then blocks scroll paging
	 * until initPage clears it.
	 */
	void complete() {
		memberList.removeFooterView(endView);
		endView = LayoutInflater.from(mContext).inflate(
				R.layout.item_group_members_message_complete, null);
		memberList.addFooterView(endView, null, false);
		isCompleted = true;
	}

	/**
	 * The cid parameter shadows the field; the callback compares the two to drop answers for a
	 * category no longer selected.
	 */
	final void getMemberByCategory(String cid) {
		isByCategory = true;
		// The old rows show until the answer replaces them. initPage must run first so current
		// starts at 0.
		String url = new UrlBuilder(String.format(ApiUrls.categoryUsersUrl, cid)).buildUrl();
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// an answer coming after the user went to another tab shows nothing
				if (!isByCategory || !cid.equals(ManageEventMemberActivity.this.cid)) {
					return;
				}
				List<Member> loaded = JsonUtils
						.parseArray(Member.class, body);
				// Replaces the rows rather than appending, since this is always the first page.
				members.clear();
				members.addAll(loaded);
				setMemberInfo(members);
				if (members.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					// Example: current 0 and 12 members loaded, so 12 < 20 completes the list and
					// current becomes 20.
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

	final void getMembers() {
		isByCategory = false;
		String url = new UrlBuilder(String.format(ApiUrls.eventMembersListUrl, eid)).buildUrl();
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// An answer arriving after a category was chosen is dropped; this check does not
				// look at cid.
				if (isByCategory) {
					return;
				}
				List<Member> loaded = JsonUtils.parseArray(Member.class, body);
				// the answer replaces the rows, which show until it comes
				members.clear();
				members.addAll(loaded);
				if (members.size() > 0) {
					setMemberInfo(members);
					if (members.size() < current + PER_PAGE) {
						complete();
					}
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					memberList.setVisibility(View.GONE);
				}
				current = current + PER_PAGE;
			}
		});
	}

	private void getCategorys() {
		// A synthetic "all" entry always sits at index 0, ahead of the fetched categories, and
		// maps back to getMembers when tapped.
		categorys.clear();
		String url = new UrlBuilder(String.format(ApiUrls.eventCategoriesListUrl, eid)).buildUrl();
		Category category = new Category();
		category.id = "all";
		category.name = "全部";
		categorys.add(category);
		ApiClient.sendGet(url, null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				categorys.addAll(JsonUtils.parseArray(
						Category.class, body));
				setCategorysInfo(categorys);
			}
		});
	}

	Integer selectMember;

	/**
	 * Adds one button per category to typesWrap, with the first one highlighted. Buttons are
	 * looked up by child index i, so typesWrap must hold no other children before this runs.
	 */
	final void setCategorysInfo(final List<Category> categorys) {
		for (int i = 0; i < categorys.size(); i++) {
			Button button = null;
			button = new Button(mContext);
			button = (Button) LayoutInflater.from(mContext).inflate(
					R.layout.activity_group_type, null);
			if (i == 0) {
				button.setBackgroundColor(Color.WHITE);
			}
			if (i < categorys.size()) {
				button.setText(categorys.get(i).name);
			}
			typesWrap.addView(button);
			button = (Button) typesWrap.getChildAt(i);
			final Button f = (Button) typesWrap.getChildAt(i);
			final int position = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every button's highlight so only the tapped one shows white.
					for (int k = 0; k < typesWrap.getChildCount(); k++) {
						((Button) typesWrap.getChildAt(k))
								.setBackgroundColor(Color.TRANSPARENT); // 恢复
					}// end for
					f.setBackgroundColor(Color.WHITE); // 设置当前组别的背景色
					cid = categorys.get(position).id;
					// Both branches reset paging before loading, so the new first page replaces
					// the rows and the offset starts at 0.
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
	 * Restores the start state for a fresh load: offset 0, paging allowed again, and the loading
	 * footer back in place of any completion footer.
	 */
	void initPage() {
		current = 0;
		isCompleted = false;
		memberList.removeFooterView(endView);
		endView = LayoutInflater.from(mContext).inflate(
				R.layout.item_group_members_message, null);
		memberList.addFooterView(endView, null, false);
	}

	void initData() {

	}

	/**
	 * The adapter gets the shared members list itself, so later additions show once
	 * notifyDataSetChanged runs.
	 */
	final void setMemberInfo(List<Member> members) {
		if (adapter == null) {
			adapter = new GroupMembersAdapter(this, members, true);
			memberList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The left text view acts as the back button.
	 */
	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}
}
