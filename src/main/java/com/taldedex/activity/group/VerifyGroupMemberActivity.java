/*
 * Shows the members of the group named by the "gid" intent extra, switching between a pending list
 * and a rejected list fetched from the server. Each fetch fills the group members URL with the
 * gid, adds query flags and parses the JSON reply into the members list. It then shows either the
 * list or an empty message, and hands the list to setMemberInfo. The two tab clicks restyle the
 * tabs, reset the list and the adapter, and fetch again. Tapping a row opens VerifyDetailActivity,
 * and a VerifyMemberEvent from the event bus triggers a reload.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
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
import com.taldedex.domain.Member;
import com.taldedex.domain.event.group.VerifyMemberEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class VerifyGroupMemberActivity extends BaseActivity {
	@InjectView RelativeLayout emptyLayout;
	@InjectView TextView emptyText,left, title,virifing,rejected;
	@InjectView ListView memberList;
	GroupMembersAdapter adapter = null;
	List<Member> members = new ArrayList<Member>();
	List<Integer> selectMember = new ArrayList<Integer>();
	/**
	 * Injected from the starting intent. It is put into groupMembersUrl by String.format for both
	 * fetches and is passed on to the detail screen.
	 */
	@InjectExtra(key = "gid") String gid;

	private void getDeleteMembers() {
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.groupMembersUrl, gid));
		// Both requests ask for isVerify=N; the rejected list differs from the pending one only by
		// the added isDelete=Y flag.
		builder.parameter("isVerify", "N");
		builder.parameter("isDelete", "Y");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				// A body of two bytes or fewer, such as an empty JSON array "[]", counts as empty,
				// so the empty message is shown and the list is hidden.
				if (responseBytes.length > 2) {
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					members = JsonUtils.parseArray(Member.class, responseBytes);
				} else {
					emptyText.setText("暂无未通过用户");
					emptyLayout.setVisibility(View.VISIBLE);
					memberList.setVisibility(View.GONE);
				}
				// Runs in both branches; on an empty reply it gets the current members list, which
				// a tab click has just cleared.
				setMemberInfo(members);
			}
		});
	}

	private void getPendingMembers() {
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.groupMembersUrl, gid));
		builder.parameter("isVerify", "N");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				if (responseBytes.length > 2) {
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					// Assigns a new list object rather than filling the old one, so setMemberInfo
					// must hand the adapter this new list.
					members = JsonUtils.parseArray(Member.class, responseBytes);
				} else {
					emptyText.setText("暂无等待审核用户");
					emptyLayout.setVisibility(View.VISIBLE);
					memberList.setVisibility(View.GONE);
				}
				setMemberInfo(members);
			}
		});
	}

	private void initViews() {
		// Fetching pending members first makes the pending tab the one shown on opening.
		getPendingMembers();
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The index maps into members, the same list last given to the adapter, so a row
				// and its Member stay matched.
				Member member = members.get(index);
				Intent intent = new Intent(VerifyGroupMemberActivity.this,VerifyDetailActivity.class);
				intent.putExtra("member", member);
				intent.putExtra("gid",gid);
				startActivity(intent);
			}
		});
	}

	/**
	 * The adapter is created only on the first call after it is null; later calls hand it the
	 * newly parsed list, which the clicks index, and ask it to redraw.
	 */
	final void setMemberInfo(List<Member> list) {
		if (adapter == null) {
			adapter = new GroupMembersAdapter(this, list);
			memberList.setAdapter(adapter);
		} else {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
	}

	@OnClick(id = R.id.btn_left)
	void clickLeft() {
		finish();
	}
	
	@OnClick(id = R.id.rejected)
	@SuppressWarnings("deprecation")
	void clickReject(){
		// The tapped tab gets white text and the selected background, and the other tab is reset
		// to the reference colour.
		rejected.setTextColor(getResources().getColor(R.color.white));
		rejected.setBackgroundResource(R.drawable.bg_report_list_shape);
		virifing.setTextColor(getResources().getColor(R.color.reference_content));
		virifing.setBackgroundResource(R.drawable.bg_report_list_right_shape);
		// Clearing the list and dropping the adapter makes the next response build a fresh adapter
		// around the newly parsed list; the list view drops it too, as its rows are of the emptied list.
		members.clear();
		adapter = null;
		memberList.setAdapter(null);
		getDeleteMembers();
	}
	
	@OnClick(id = R.id.vrifing)
	@SuppressWarnings("deprecation")
	void clickVerify(){
		virifing.setTextColor(getResources().getColor(R.color.white));
		virifing.setBackgroundResource(R.drawable.bg_report_list_right_lebel_shape);
		rejected.setTextColor(getResources().getColor(R.color.reference_content));
		rejected.setBackgroundResource(R.drawable.bg_report_list_left_lebel_shape);
		members.clear();
		adapter = null;
		memberList.setAdapter(null);
		getPendingMembers();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_veriry_group_member);
		// Without a valid login the login screen is opened as a new task and this activity is
		// finished.
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			finish();
		}
		// The left title-bar text acts as the exit button handled by clickLeft.
		left.setText(R.string.exit);
		title.setText("参与者审核");
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_group, menu);
		return true;
	}

	@Subscribe
	public void onVerifyMemberEvent(VerifyMemberEvent event) {
		// Type 1 reloads the pending list, type 2 the rejected list.
		// The reload assigns a new members list, so the adapter is rebuilt over it.
		adapter = null;
		// PASS calls initViews, which refetches the pending list and sets the row click listener
		// again; ISAGREE refetches the rejected list. Any other type only clears the adapter.
		if (event.type == VerifyMemberEvent.PASS) {
			initViews();
		} else if (event.type == VerifyMemberEvent.ISAGREE) {
			getDeleteMembers();
		}
	}
}
