/*
 * Shows one group's home screen: the group's header, member and intro views above a list of its
 * posts, which pages in 20 at a time and reloads on swipe or after a like changes. onCreate calls
 * initViews, which starts getGroupInfo, then setQuanList, then refresh. getGroupInfo adds the
 * headers and footer, loads the intro and then checks membership, which may add one more header.
 * Paging state (quans, currentQuan, hasGetMoreCalled, isCompleted) is shared by getMoreGroupQuans,
 * complete and refresh. setQuanList must run before refresh, because refresh uses the adapter it
 * creates.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.activity.quan.QuanPostActivity;
import com.taldedex.adapter.QuansAdapter;
import com.taldedex.adapter.QuansAdapter.QuanCallBack;
import com.taldedex.api.HomeApi;
import com.taldedex.api.PostApi;
import com.taldedex.app.BaseFragmentActivity;
import com.taldedex.domain.Group;
import com.taldedex.domain.GroupIntro;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.User;
import com.taldedex.domain.user.Quan;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.FooterListView;
import com.taldedex.view.GroupDetailHeaderIntroView;
import com.taldedex.view.GroupDetailHeaderMemberView;
import com.taldedex.view.GroupDetailHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户圈子主页
 */
public class UserGroupDetailActivity extends BaseFragmentActivity implements
		OnRefreshListener {

	@InjectView
	FooterListView quanList;

	@InjectExtra(key = "gid")
	private String gid;

	@InjectExtra(key = "name")
	private String name;

	@InjectView
	ViewGroup top;
	
	@InjectView
	TextView left;


	
	@InjectView
	ImageView manager;

	@InjectView
	TextView title;

	@InjectView
	ImageView right_post;
	
	@InjectView
	ImageView right_share;

	/**
	 * first, visCount and total are copied from each onScroll call so that onScrollStateChanged
	 * can tell whether the last row is on screen.
	 */
	int first;

	int visCount;

	int total;

	private QuansAdapter quanAdapter = null;

	/**
	 * Offset of the next page to request; it moves forward by 20 only after a full page arrives.
	 */
	int currentQuan = 0;

	List<Quan> quans = new ArrayList<Quan>();

	/**
	 * Set once a short or empty page arrives; it stops further loads until refresh clears it.
	 */
	boolean isCompleted = false;

	@InjectView
	SwipeRefreshLayout swipeContainer;

	/**
	 * True while a page request is in flight, so repeated scroll events don't send the same
	 * request twice.
	 */
	boolean hasGetMoreCalled = false;

	GroupDetailHeaderView groupDetailHeaderView = null;

	GroupDetailHeaderMemberView headerMemberView = null;
	
	GroupDetailHeaderIntroView headerIntroView = null;

	View endView = null;
	
	/**
	 * Set by checkGroupMember; when true, the post button replaces share once the list scrolls
	 * past its second row.
	 */
	boolean isMember = false;
	
	/**
	 * Chooses which management screen the manager icon opens; it keeps its last value if the check
	 * fails.
	 */
	boolean isAdmin = false;
	
	/**
	 * Stays null until getGroupInfo succeeds; clickShare returns early while it is null.
	 */
	Group group;
	
	GroupIntro intro;

	/**
	 * Fetches the group again and grants admin when the current user is the owner or the server
	 * flag is "true". getMoreGroupQuans calls it on every page load.
	 */
	private void checkGroupAdmin() {
		HomeApi.getHomeInfo(gid, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Group group = JsonUtils.parseObjectFromBytes(Group.class, responseBody);
				if(group.ownerUserId.equals(User.currentUser().uid) || "true".equals(group.isAdmin) ){
					isAdmin = true;
				}else{
					isAdmin = false;
				}
			}
		});
	}
	
	final void checkGroupMember() {
		HomeApi.getMember(gid, User.currentUser().uid,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Group group = JsonUtils.parseObjectFromBytes(
								Group.class, responseBody);
						// Only a verify value of "Y" counts as membership; any other value hides
						// the manager icon and adds the intro header.
						if ("Y".equals(group.isVerify)) {
							isMember = true;
							manager.setVisibility(View.VISIBLE);
						} else {
							isMember = false;
							manager.setVisibility(View.INVISIBLE);
							// The local group parsed above shadows the field, so this qualified
							// name reads the group loaded by getGroupInfo. intro is already set
							// here because getDetail's success is what calls this method.
							headerIntroView = new GroupDetailHeaderIntroView(
									UserGroupDetailActivity.this,
									UserGroupDetailActivity.this.group,
									intro, null);
							quanList.addHeaderView(headerIntroView);
						}
					}
				});
	}

	/**
	 * Headers go in the order group header, then member header, then the intro header that
	 * checkGroupMember adds for non-members. Loading the details before checking membership makes
	 * sure intro exists when that header is built.
	 */
	private void getGroupInfo() {
		// 查询圈子信息
		HomeApi.getHomeInfo(gid, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				group = JsonUtils.parseObjectFromBytes(
						Group.class, responseBody);
				groupDetailHeaderView = new GroupDetailHeaderView(
						UserGroupDetailActivity.this, group, null);
				headerMemberView = new GroupDetailHeaderMemberView(
						UserGroupDetailActivity.this, group, null);
				quanList.addHeaderView(groupDetailHeaderView);
				quanList.addHeaderView(headerMemberView);
				// endView was inflated in initViews before this request started, so it is never
				// null here.
				quanList.addFooterView(endView);
				// 查询简介
				HomeApi.getDetail(group.id, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						intro = JsonUtils.parseObjectFromBytes(
								GroupIntro.class, responseBody);
						checkGroupMember();
					}
				});
				title.setText(group.name);
			}
		});

	}

	/**
	 * A page at offset 0 with 20 rows moves currentQuan to 20, and the next scroll to the bottom
	 * asks for offset 20. A page with 7 rows is appended and calls complete. An empty page at
	 * offset 0 shows endView for a group with no posts.
	 */
	final void getMoreGroupQuans() {
		if (hasGetMoreCalled || isCompleted == true) {
			return;
		}
		hasGetMoreCalled = true;
		checkGroupAdmin();
		// The offset this request was made for, compared on return with the list's current length.
		final int from = currentQuan;
		PostApi.listPosts(this, gid, currentQuan,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hasGetMoreCalled = false;
						swipeContainer.setRefreshing(false);
						quanList.setFooterText("数据加载失败，请重试");
						quanList.showFooter();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A page that no longer follows the list (a load that a refresh
						// started again while it was in flight) is dropped.
						if (from != quans.size()) {
							return;
						}
						quanList.hideFooter();
						List<Quan> resultList = JsonUtils.parseArray(
								Quan.class, responseBody);
						// Only the empty case reaches the inner branch. It returns without
						// clearing hasGetMoreCalled, but isCompleted already blocks loads, and
						// refresh clears both flags.
						if (resultList.size() <= 0) {
							if (resultList.size() == 0) {
								if (currentQuan == 0) {
									isCompleted = true;
									endView.setVisibility(View.VISIBLE);
								}
								complete();
								return;
							}
						} else {
							quans.addAll(resultList);
							setQuanList();
							// A page of exactly 20 rows counts as full; fewer means the server has
							// no more.
							if(resultList.size() == 20){
								currentQuan += 20;
							}else{
								complete();
							}
							endView.setVisibility(View.GONE);
						}
						hasGetMoreCalled = false;
						swipeContainer.setRefreshing(false);
					}
				});
	}

	/**
	 * The adapter is built once over the shared quans list, so later changes only need
	 * notifyDataSetChanged. The listeners are set again on each call and replace the earlier ones.
	 */
	final void setQuanList() {
		if (quanAdapter == null) {
			quanAdapter = new QuansAdapter(this, quans, callBack);
			quanList.setAdapter(quanAdapter);
		} else {
			quanList.hideFooter();
			quanAdapter.notifyDataSetChanged();
		}
		quanList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 满足下列条件可开始加载新一页数据: 1.空闲状态2.滚动至最底部3.不曾加载至最后一页
				if (scrollState == SCROLL_STATE_IDLE
						&& first + visCount == total && total != 0
						&& isCompleted == false) {
					getMoreGroupQuans();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Row 0 is the group header. The bar stays transparent with no title until it
				// scrolls off. This works on the drawable mutated in initViews.
				if (firstVisibleItem == 0) { 
					top.getBackground().setAlpha(0);
					title.setVisibility(View.INVISIBLE);
				}else if (firstVisibleItem == 1) { 
					top.getBackground().setAlpha(0xff);
					right_share.setVisibility(View.VISIBLE);
					title.setVisibility(View.VISIBLE);
					right_post.setVisibility(View.GONE);
				}else {
					// Non-members keep the share and post state set at row 1.
					if(isMember){
						right_post.setVisibility(View.VISIBLE);
						right_share.setVisibility(View.GONE);
					}
					top.getBackground().setAlpha(0xff);
					title.setVisibility(View.VISIBLE);
				}
				
				first = firstVisibleItem;
				visCount = visibleItemCount;
				total = totalItemCount;
			}
		});
		quanList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on rows that carry no item stop here, so only post rows open the details
				// screen.
				if (parent.getAdapter() == null
						|| parent.getAdapter().getItem(position) == null) {
					return;
				}
				Quan quan = (Quan) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent();
				intent.setClass(UserGroupDetailActivity.this,
						QuanDetailsActivity.class);
				intent.putExtra("quanId", quan.id + "");
				startActivity(intent);
			}
		});
	}

	/**
	 * The "no more" footer appears only after at least one full page. A single short page of 7
	 * rows leaves currentQuan at 0 and shows no footer, while 20 rows then 5 rows leave it at 20
	 * and show the footer.
	 */
	void complete() {
		isCompleted = true;
		swipeContainer.setRefreshing(false);
		if (currentQuan != 0) {
			endView.setVisibility(View.GONE);
			quanList.setFooterText("没有更多消息了");
			quanList.showFooter();
		}
	}

	/**
	 * A like or unlike reloads the whole list from offset 0 without the spinner when it succeeds;
	 * failures change nothing.
	 */
	private QuanCallBack callBack = new QuanCallBack() {
		@Override
		public void OnZanCreate(final int quanId) {
			PostApi.createZan(UserGroupDetailActivity.this, quanId,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							refresh(false);
						}
					});

		}

		@Override
		public void OnZanDelete(int quanId) {
			PostApi.deleteZan(UserGroupDetailActivity.this, quanId,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							refresh(false);
						}
					});

		}
	};

	public void initViews() {
		// checkGroupMember can still make the icon visible again for a verified member.
		if (!JsonUtils.isLoginValid(this)) {
			manager.setVisibility(View.GONE);
		}
		// the bar's colour is shared with every blue title bar until mutated: only this one fades
		top.getBackground().mutate();
		// It must be inflated before getGroupInfo, whose callback adds it as the list footer.
		endView = LayoutInflater.from(UserGroupDetailActivity.this).inflate(
				R.layout.fragment_user_end, null);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		getGroupInfo();
		// This creates the adapter that refresh dereferences on the next line.
		setQuanList();
		refresh(true);
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		this.finish();
	}
	
	@OnClick(id = R.id.manager)
	void clickEventWrap() {
		// Admins get only the gid. Everyone else gets the loaded group and intro objects as
		// extras.
		if(isAdmin){
			Intent intent = new Intent();
			intent.setClass(this, GroupManagerActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, GroupManageNotAdminActivity.class);
			intent.putExtra("group", group);
			intent.putExtra("intro", intro);
			startActivity(intent);
		}
		
	}
	
	@OnClick(id = R.id.right_post)
	void clickPost(){
		Intent intent = new Intent();
		intent.setClass(this, QuanPostActivity.class);
		Bundle bundle = new Bundle();
		// The gid goes in a Bundle so the post screen knows which group it posts to.
		bundle.putString("gid", gid);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	@OnClick(id = R.id.right_share)
	void clickShare(){
		// Nothing to share until the group has loaded; its intro's text goes along once it has.
		// group.logo holds JSON that is parsed into a Portrait for the share icon.
		if (group == null) {
			return;
		}
		Portrait protrait = JSON.parseObject(group.logo, Portrait.class);
		CommonUtils.share(this, group.name, group.link, intro == null ? null : intro.text, protrait.icon);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because initViews uses its views.
		setContentView(R.layout.activity_group_detail);
		initViews();
	}

	@Override
	public void onRefresh() {
		// A swipe shows the spinner, unlike the silent reloads after a like.
		refresh(true);
	}

	/**
	 * Resets paging state to offset 0 and clears both guard flags before loading. Without clearing
	 * them getMoreGroupQuans would return immediately after a completed or in-flight load. showSpinner
	 * only controls the spinner, so callbacks pass false to reload silently.
	 */
	public void refresh(boolean showSpinner) {
		swipeContainer.setRefreshing(showSpinner);
		quans.clear();
		// the list is told at once, or its next layout finds fewer rows than it was shown
		quanAdapter.notifyDataSetChanged();
		currentQuan = 0;
		hasGetMoreCalled = false;
		isCompleted = false;
		quanList.hideFooter();
		// With the flags cleared and currentQuan at 0, this always sends a request for the first
		// page.
		getMoreGroupQuans();
	}
}
