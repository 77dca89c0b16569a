/*
 * Shows an event's join requests in two tabs, pending and rejected, both loaded from the event
 * member list URL for `eid` with isVerify=N, the rejected tab adding isDelete=Y. Each answer
 * clears and refills the one `members` list, then `setMemberInfo` either builds an adapter over
 * that list or notifies the existing one. A tab click or a `VerifyMemberEvent` first drops the
 * adapter and then reloads. Tapping a row opens `VerifyEventDetailActivity` with that member and
 * the event id.
 */
package com.taldedex.activity.event;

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

public class VerifyEventMemberActivity extends BaseActivity {
    
    /**
     * Formatted into the list URL for both tabs and passed on to the detail screen with each
     * tapped member.
     */
    @InjectExtra(key = "eid")
    String eid;
    
    @InjectView
    TextView left,title,virifing,rejected,emptyText;
    @InjectView
    RelativeLayout emptyLayout;
    @InjectView
    ListView memberList;
    
    /**
     * While null, the next `setMemberInfo` call creates an adapter bound to `members`; otherwise
     * that call only notifies.
     */
    GroupMembersAdapter adapter = null;
    /**
     * Shared by both tabs and by the row click handler. Each answer changes it in place, so an
     * adapter built over it sees every later change.
     */
    List<Member> members = new ArrayList<Member>();
    List<Integer> selectMember = new ArrayList<Integer>();
    
    @OnClick(id = R.id.left)
    void clickLeft() {
        finish();
    }
    
    @OnClick(id = R.id.virifing)
    void clickVerify() {
        // The chosen tab gets white text and the pressed drawable, and the other tab gets the
        // plain drawable and the app_field colour; `clickReject` mirrors this.
        virifing.setTextColor(getResources().getColor(R.color.white));
        virifing.setBackgroundResource(R.drawable.shape_event_left_pressed);
        rejected.setTextColor(getResources().getColor(R.color.app_field));
        rejected.setBackgroundResource(R.drawable.shape_event_right);
        // Dropping the adapter makes setMemberInfo build a fresh adapter for the new tab rather
        // than notify the old one; the old rows show until the answer replaces them.
        adapter = null;
        getPendingMembers();
    }
    
    @OnClick(id = R.id.rejected)
    void clickReject() {
        rejected.setTextColor(getResources().getColor(R.color.white));
        rejected.setBackgroundResource(R.drawable.shape_event_right_pressed);
        virifing.setTextColor(getResources().getColor(R.color.app_field));
        virifing.setBackgroundResource(R.drawable.shape_event_left);
        adapter = null;
        getDeleteMembers();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventmemberlist);
        // When the login check fails, the login screen is started as a new task and this screen is
        // finished.
        if (! JsonUtils.isLoginValid(this)) {
            ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
            finish();
        }
        left.setText(R.string.f_back);
        title.setText("处理加入申请");
        initViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.remove, menu);
        return true;
    }
    
    private void initViews () {
        // Loads the pending tab and then attaches the row listener. A later call from
        // `onVerifyMemberEvent` sends the request again and replaces the listener with a new one.
        getPendingMembers();
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Reads the list at click time, as the latest response filled it.
                Member m = members.get(position);
                Intent i = new Intent(VerifyEventMemberActivity.this, VerifyEventDetailActivity.class);
                i.putExtra("member", m);
                i.putExtra("eid", eid);
                startActivity(i);
            }
            
        });
    }
    
    private void getPendingMembers () {
        // The pending tab asks only for members with isVerify=N.
        UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventMembersListUrl, eid));
            url.parameter("isVerify", "N");
        ApiClient.sendGet(url.buildUrl(), null,
                new BaseResponseHandler(this) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] response) {
                        // The answer refills the one list every adapter shows, so taps index
                        // the rows shown.
                        members.clear();
                        // A body of two bytes or fewer, such as an empty JSON array "[]", counts
                        // as no members; anything longer is parsed as a `Member` array.
                        if(response.length>2){
                            emptyLayout.setVisibility(View.GONE);
                            memberList.setVisibility(View.VISIBLE);
                            members.addAll(JsonUtils.parseArray(Member.class,
                                    response));
                        } else {
                            emptyText.setText("暂无等待审核用户");
                            emptyLayout.setVisibility(View.VISIBLE);
                            memberList.setVisibility(View.GONE);
                        }
                        // Called on the empty path too, so an adapter that still exists is
                        // notified that the list is now empty.
                        setMemberInfo(members);
                    }
                });
    }
    
    private void getDeleteMembers () {
        UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventMembersListUrl, eid));
        // The rejected tab uses the same endpoint and filter, with isDelete=Y added.
        url.parameter("isVerify", "N");
        url.parameter("isDelete", "Y");
        ApiClient.sendGet(url.buildUrl(), null,
                new BaseResponseHandler(this) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] response) {
                        members.clear();
                        if(response.length>2){
                            emptyLayout.setVisibility(View.GONE);
                            memberList.setVisibility(View.VISIBLE);
                            members.addAll(JsonUtils.parseArray(Member.class,
                                    response));
                        } else {
                            emptyText.setText("暂无未通过用户");
                            emptyLayout.setVisibility(View.VISIBLE);
                            memberList.setVisibility(View.GONE);
                        }
                        setMemberInfo(members);
                    }
                });
    }
    
    @Subscribe
    public void onVerifyMemberEvent(VerifyMemberEvent event) {
        // Type 1 reloads the pending tab, type 2 the rejected tab; any other type does nothing.
        // The adapter is rebuilt over the list the reload refills.
        adapter = null;
        if(event.type == VerifyMemberEvent.PASS) {
            // Besides reloading the pending rows, this call registers a fresh row click listener.
            initViews();
        } else if (event.type == VerifyMemberEvent.ISAGREE){
            getDeleteMembers();
        }
    }
    
    /**
     * The parameter is the same `members` list the callers pass. The first call binds a new
     * adapter to it and sets it on the list view; later calls only notify, so the list must be
     * changed in place and never swapped for another object.
     */
    final void setMemberInfo(final List<Member> members) {
        if(adapter==null){
            adapter = new GroupMembersAdapter(VerifyEventMemberActivity.this, members);
            memberList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        
        
    }
    
}
