/*
 * Lists the verified members of the event's group 20 at a time, sorted by id, and imports the
 * ticked ones into the event. onCreate loads the first page through getGroupMember. setMemberInfo
 * binds the adapter and installs a scroll listener that calls getMoreGroupMember when scrolling
 * stops at the list's end, unless isCompleted or isLoading is set. current holds the offset of the
 * last page requested. complete() adds the endView footer and stops further paging. Each Member's
 * isSelect flag records its tick and is read by getCheckNum and clickAdd.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.log.L;

import com.taldedex.R;
import com.taldedex.adapter.ImportGroupMembersAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.Member;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class EventImportGMemberActivity extends BaseActivity {

	@InjectView
	Button addmember;
	ImportGroupMembersAdapter adapter = null;
	
	@InjectExtra(key="event")
	private Event event;
	
	@InjectView
	RelativeLayout emptyLayout;
	
	private View endView;
	
	@InjectView
	TextView left;
	
	int lastItemIndex;
	
	@InjectView
	ListView memberList;
	List<Member> members = new ArrayList<Member>();
	
	@InjectView
	TextView title;
	
	int PER_PAGE=20;
	
	int current=0;
	
	boolean isCompleted=false;
	
	/**
	 * True while a page request is in flight, so scrolling to the bottom again asks for no second
	 * page.
	 */
	boolean isLoading=false;
	
	/**
	 * Clears members before sending, so the first page replaces whatever was shown. current is 0
	 * here, so the request asks for offset 0.
	 */
	private void getGroupMember() {
		members.clear();
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.groupMembersUrl, event.groupId));
		builder.parameter("from", current);
		builder.parameter("size", 20);
		builder.parameter("sort", "+id");
		builder.parameter("isVerify","Y");
		String url = builder.buildUrl();
		ApiClient.sendGet(url,null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				members.addAll(JsonUtils.parseArray(Member.class, response));
				
				if(members.size()>0){
					setMemberInfo();
				}else{
					memberList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					complete();
				}
			}
		});
	}
	
	final void getMoreGroupMember(){
		L.d("getGroupMember");
		L.d("before"+members.size());
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.groupMembersUrl,event.groupId));
		// current is raised before the request, so one page later from=20, then 40; a failed
		// request takes it back, so that page is asked for again.
		builder.parameter("from", current+=PER_PAGE);
		builder.parameter("size", 20);
		builder.parameter("sort", "+id");
		builder.parameter("isVerify","Y");
		String url = builder.buildUrl();
		// Set before sending and cleared in both onSuccess and onFailure, so a failed page does
		// not block later scrolling.
		isLoading=true;
		ApiClient.sendGet(url,null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				isLoading=false;
				members.addAll(JsonUtils.parseArray(Member.class, response));
				setMemberInfo();
				// Paging ends when the last page came back short. For example, with current=20 and
				// members at 40, 40>40 is false, so paging goes on; if the page held 15 rows,
				// 40>35 and complete() runs.
				if((current+PER_PAGE)>members.size()){
					complete();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				isLoading=false;
				current-=PER_PAGE;
				super.onFailure(statusCode, headers, response, error);
			}
		});
	}

	final void setMemberInfo() {

		if(adapter == null) {
			adapter = new ImportGroupMembersAdapter(this, members);
			memberList.setAdapter(adapter);
			// Removes the loading footer that onCreate added while the first page was pending.
			memberList.removeFooterView(endView);
		} else {
			adapter.notifyDataSetChanged();
		}
		memberList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (lastItemIndex == adapter.getCount() ||lastItemIndex == adapter.getCount()+1) && !isCompleted && !isLoading) {
					getMoreGroupMember();
					
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});
		memberList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes members directly, since the list has no header rows.
				Member m = members.get(position);
				CheckBox box = (CheckBox)view.findViewById(R.id.checkbox);
				// The checkbox and isSelect are flipped together; clickAdd reads isSelect, not the
				// checkbox.
				if(box.isChecked()){
					box.setChecked(false);
					m.isSelect= false;
				}else{
					box.setChecked(true);
					m.isSelect = true;
				}
			}
        	
        });
		
	}
	
	@OnClick(id = R.id.addmember)
	void clickAdd(){
		// Ticked ids are joined with commas, so ids 3 and 7 give "3,7,". deleteCharAt removes the
		// last comma to give "3,7", which is possible because getCheckNum>0 guarantees at least
		// one id was appended.
		if(getCheckNum()>0){
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<members.size();i++){
				if(members.get(i).isSelect){
					builder.append(members.get(i).id+",");
				}
			}
			builder.deleteCharAt(builder.length()-1);
			ApiClient.sendPut(mContext, String.format(ApiUrls.eventMemberDetailUrl, event.id,builder.toString()), null,new BaseResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					new YiqiToast(mContext).showToast(R.string.event_member_tip);
					finish();
				}
			});
		}else{
			toast("请选择导入的成员");
		}
		
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}
	
	/**
	 * Adds endView back as the last row, and isCompleted stops the scroll listener from requesting
	 * more pages.
	 */
	void complete(){
		memberList.addFooterView(endView);
		isCompleted =true;
	}
	
	/**
	 * The list is built only to count ticked members.
	 */
	int getCheckNum(){
		List<Member> checkedList = new ArrayList<Member>();
		for(int i=0;i<members.size();i++){
			if(members.get(i).isSelect){
				checkedList.add(members.get(i));
				System.out.println(members.get(i).nickName);
			}
		}
		return checkedList.size();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_import_g_member);
		
		left.setText(R.string.back);
		title.setText(R.string.addmember);
		
		getGroupMember();
		// endView is used twice: as the loading row while the first page is pending, and again by
		// complete() as the end row.
		endView = getLayoutInflater().inflate(R.layout.loading_bottom, null);
		// Because the view has its own click listener, taps on the footer are handled by the view
		// instead of the list's item click listener.
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
		memberList.addFooterView(endView);
	}

}
