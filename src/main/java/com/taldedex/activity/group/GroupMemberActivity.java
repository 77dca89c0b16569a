/*
 * Paged list of either a group's members or an event's applicants, chosen by the type extra ("1"
 * or "2"), with gid as the group or event id. onCreate loads the first page. Later pages load when
 * scrolling stops at the bottom, and a pull to refresh resets the offset and reloads. The members
 * list is shared with the adapter and grows page by page. current, isCompleted and lastItemIndex
 * carry the paging state between the scroll listener and the loaders. The endView footer is
 * attached only when no more pages are expected.
 */
package com.taldedex.activity.group;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.route.Router;

import com.taldedex.R;
import com.taldedex.adapter.GroupMembersAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseActivity implements
		OnRefreshListener {
	
	@InjectView
	TextView left;
	@InjectView
	TextView title;
	
	 @InjectView
	 SwipeRefreshLayout swipeContainer;
	 @InjectView
	 ListView memberList;
	 View endView;
	@InjectView
	RelativeLayout emptyLayout;
	
	GroupMembersAdapter adapter =null;
	
	/**
	 * PER_PAGE is the page size, and current is the offset sent as "from".
	 */
	int PER_PAGE = 20;
	int current = 0;
	/**
	 * Once true, reaching the bottom no longer asks for another page; onRefresh clears it.
	 */
	boolean isCompleted=false;
	/**
	 * Position just past the last visible row; the scroll listener updates it.
	 */
	int lastItemIndex;

	public static final String GROUP_MEMBER_TYPE="1";
	public static final String APPLICANT_TYPE="2";
	
	@InjectExtra(key="gid")
	private String gid;
	@InjectExtra(key="type")
	private String type;
	
	List<Member> members=new ArrayList<Member>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		
		left.setText(R.string.back);
		if(GROUP_MEMBER_TYPE.equals(type)){
			title.setText("群成员");
		}else if(APPLICANT_TYPE.equals(type)){
			title.setText("活动报名者");
		}
		getGroupMember();
		
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_purple, android.R.color.holo_orange_light);
		
		 endView = getLayoutInflater().inflate(R.layout.end_view, null);
			endView.setOnClickListener(new OnClickListener() {
				// Gives the footer its own click handler, so taps on it are taken by the footer
				// itself.
				@Override
				public void onClick(View v) {
				}
			});
		 // The footer is attached before any adapter is set. setMemberInfo takes it off when the
		 // first page arrives, and complete puts it back.
		 memberList.addFooterView(endView);
	}
	
	final void getGroupMember(){
		// A fresh load starts from an empty list, which the adapter is told of. Pages are appended
		// to it after each reply.
		members.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		UrlBuilder builder=null;
		// The type picks the list endpoint; both take the same paging parameters.
		if(GROUP_MEMBER_TYPE.equals(type)){
			builder = new UrlBuilder(String.format(ApiUrls.groupMembersUrl,gid));
			title.setText("群成员");
		}else if(APPLICANT_TYPE.equals(type)){
			builder=new UrlBuilder(String.format(ApiUrls.eventMembersListUrl,gid));
			title.setText("活动报名者");
		}
		
		builder.parameter("from",current);
		builder.parameter("size", PER_PAGE);
		builder.parameter("sort", "+id");
		builder.parameter("isVerify", "Y");
		
		BaseResponseHandler handler =new BaseResponseHandler(GroupMemberActivity.this){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				// An empty first page swaps the list for the empty layout and marks paging
				// complete.
				if(members.size()>0){
					setMemberInfo();
				}else{
					swipeContainer.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					complete();
				}
				// Ends the spinner that onRefresh started.
				swipeContainer.setRefreshing(false);
			}
			
		};
		ApiClient.sendGet(builder.buildUrl(), null, handler);
	
	}
	
	final void getMoreGroupMember(){
		L.d("getGroupMember");
		L.d("before"+members.size());
		UrlBuilder builder=null;
		if(GROUP_MEMBER_TYPE.equals(type)){
			builder = new UrlBuilder(String.format(ApiUrls.groupMembersUrl,gid));
			title.setText("群成员");
		}else if(APPLICANT_TYPE.equals(type)){
			builder=new UrlBuilder(String.format(ApiUrls.eventMembersListUrl,gid));
			title.setText("活动报名者");
		}
		// The offset moves forward before the request. With a first page at 0, this call asks from
		// 20.
		current=current+PER_PAGE;
		builder.parameter("from",current);
		builder.parameter("size", PER_PAGE);
		builder.parameter("sort", "+id");
		builder.parameter("isVerify", "Y");
		
		BaseResponseHandler handler =new BaseResponseHandler(GroupMemberActivity.this){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				setMemberInfo();
				
				// For example, current 20 with 15 new rows gives 35 members, and 20+20 > 35, so
				// paging ends. With 20 new rows, 40 is not > 40, so the next scroll asks again.
				if((GroupMemberActivity.this.current+GroupMemberActivity.this.PER_PAGE) > GroupMemberActivity.this.members.size()){
					complete();
				}
			}
			
		};
		ApiClient.sendGet(builder.buildUrl(), null, handler);
	}
	
	final void setMemberInfo(){
		
		// The adapter wraps the same members list, so after the first page only a data change
		// notice is needed.
		if(adapter==null){
			 adapter= new GroupMembersAdapter(this, members);
			memberList.setAdapter(adapter);
			memberList.removeFooterView(endView);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		// The listener is set again on each call and replaces the previous one.
		memberList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				GroupMemberActivity.this.lastItemIndex =firstVisibleItem+visibleItemCount;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&&(GroupMemberActivity.this.lastItemIndex == GroupMemberActivity.this.adapter.getCount()||GroupMemberActivity.this.lastItemIndex == GroupMemberActivity.this.adapter.getCount()+1)){
					if(GroupMemberActivity.this.isCompleted==false){
						getMoreGroupMember();
					}
				}
			}
		});
		memberList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header, so the clicked position indexes members directly.
				Member member = members.get(position);
				Router.getInstance().open("uid/"+member.id);
			}
		});
	}
	
	@OnClick(id=R.id.left_area)
	void clickLeft(){
		this.finish();
	}
	
	void complete(){
		this.memberList.addFooterView(endView);
		isCompleted=true;
	}

	@Override
	public void onRefresh() {
		// After 300 ms the offset and completion flag are reset and the footer is taken off before
		// reloading from the first page. mHandler comes from BaseActivity.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GroupMemberActivity.this.swipeContainer.setRefreshing(true);
				GroupMemberActivity.this.current=0;
				isCompleted=false;
				memberList.removeFooterView(endView);
				getGroupMember();
			}
		}, 300);
	}
}
