/*
 * Lists a group's inquiries in two tabs, unreplied (isRevert=N) and replied (isRevert=Y), fetched
 * from the group inquiries URL for `gid`. `page` records the current tab: `onResume` re-clicks
 * that tab, so each return to the screen reloads it, and a swipe posts `UpdateGroupInquiryEvent`,
 * which the subscriber routes to the loader for `page`. Each loader ignores answers for a tab that
 * is no longer shown, replaces its own list and passes it to `setInquiryInfo`, which builds a new
 * adapter. Tapping a row opens `ReplyInquiryActivity` with that inquiry.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import cn.salesuite.saf.inject.annotation.OnItemClick;

import com.taldedex.R;
import com.taldedex.activity.ReplyInquiryActivity;
import com.taldedex.adapter.GroupInquiriesAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Inquiry;
import com.taldedex.domain.event.group.UpdateGroupInquiryEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class DealwithInquiriesActivity extends BaseActivity {
    
    @InjectView
    ListView inquiryList;
    @InjectView
    TextView left,title,no_reply,replyed,emptyText;
    @InjectView
    SwipeRefreshLayout swipeContainer;
    @InjectView
    RelativeLayout emptyLayout;
    @InjectExtra(key = "gid")
    String gid;

    
    /**
     * 1 means the unreplied tab and 2 the replied tab. It starts at 1, so the first `onResume`
     * loads unreplied inquiries; `onCreate` loads nothing itself.
     */
    private int page = 1;
    /**
     * Replaced by `setInquiryInfo` on every load, so it always wraps the list shown last.
     */
    private GroupInquiriesAdapter adapter;
    
    /**
     * Each tab keeps its own list, so refilling one leaves the other untouched.
     */
    List<Inquiry> noReplyInquiries = new ArrayList<Inquiry>();
    List<Inquiry> replyedInquiries = new ArrayList<Inquiry>();
    
    boolean repliedLoaded = false;
    
    @OnItemClick(id = R.id.inquiryList)
    void itemInquiryList(AdapterView<?> parent, View view, int position, long id) {
        // The inquiry is taken from the current adapter, so the tap maps to whichever tab's list
        // was set last.
        Inquiry i = (Inquiry) adapter.getItem(position);
        Intent intent = new Intent(mContext, ReplyInquiryActivity.class);
        intent.putExtra("inquory", i);
        startActivity(intent);
    }
    
    @OnClick(id = R.id.left)
    void clickLeft() {
        finish();
    }
    
    @OnClick(id = R.id.no_reply)
    void clickNoReply() {
        getUnReplyed() ;
        no_reply.setTextColor(getResources().getColor(R.color.white));
        no_reply.setBackgroundResource(R.drawable.shape_inquiry_left_pressed);
        replyed.setTextColor(getResources().getColor(R.color.app_field));
        replyed.setBackgroundResource(R.drawable.shape_inquiry_right);
        // Setting `page` after sending the request still matters: the answer handler, the swipe
        // refresh and `onResume` all read it to decide which tab to load or show.
        page = 1;
    }
    
    @OnClick(id = R.id.replyed)
    void clickReplyed() {
        getReplyed() ;
        no_reply.setTextColor(getResources().getColor(R.color.app_field));
        no_reply.setBackgroundResource(R.drawable.shape_inquiry_left);
        replyed.setTextColor(getResources().getColor(R.color.white));
        replyed.setBackgroundResource(R.drawable.shape_inquiry_right_pressed);
        page = 2;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_dealwith_inquiries);
        initViews();
    }
    
    private void initViews() {
        left.setText(R.string.f_back);
        title.setText(R.string.group_question_question);
        
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 300 ms delay the spinner is turned on and the event is posted;
                // `onUpdateGroupInquiryEvent` then reloads the current tab.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(true);
                        eventBus.post(new UpdateGroupInquiryEvent());
                    }
                }, 300);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_purple,
                android.R.color.holo_orange_light);
    }
    
    @Subscribe
    public void onUpdateGroupInquiryEvent(UpdateGroupInquiryEvent event) {
        // Any other value of `page` reloads nothing.
        if(page == 1) {
            getUnReplyed();
        }
        if(page == 2) {
            getReplyed();
        }
    }

    public void getReplyed() {
        UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupInquiriesUrl, gid));
        url.parameter("isRevert", "Y");
        ApiClient.sendGet(url.buildUrl(), null,
                new BaseResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] response) {
                        // an answer coming after the user went to the other tab shows nothing
                        if (page != 2) {
                            return;
                        }
                        // the answer replaces the list, so loads in flight together don't add twice
                        replyedInquiries.clear();
                        replyedInquiries.addAll(JsonUtils.parseArray(
                                Inquiry.class, response));
                        setInquiryInfo(replyedInquiries);
                        // Only a non-empty answer stops the spinner. An empty one shows the empty
                        // layout and hides the whole swipe container instead.
                        if(replyedInquiries.size()>0){
                            emptyLayout.setVisibility(View.GONE);
                            swipeContainer.setVisibility(View.VISIBLE);
                            swipeContainer.setRefreshing(false);
                        } else {
                            emptyText.setText("暂无已回复");
                            emptyLayout.setVisibility(View.VISIBLE);
                            swipeContainer.setVisibility(View.GONE);
                        }
                        repliedLoaded = true;
                    }
                });
    }
    
    public void getUnReplyed() {
        UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupInquiriesUrl, gid));
        url.parameter("isRevert", "N");
        ApiClient.sendGet(url.buildUrl(), null,
                new BaseResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] response) {
                        if (page != 1) {
                            return;
                        }
                    	noReplyInquiries.clear();
                    	noReplyInquiries.addAll(JsonUtils.parseArray(
                                Inquiry.class, response));
                        setInquiryInfo(noReplyInquiries);
                        if(noReplyInquiries.size()>0){
                            emptyLayout.setVisibility(View.GONE);
                            swipeContainer.setVisibility(View.VISIBLE);
                            swipeContainer.setRefreshing(false);
                        } else {
                            emptyText.setText("暂无未回复");
                            emptyLayout.setVisibility(View.VISIBLE);
                            swipeContainer.setVisibility(View.GONE);
                        }
                    }
                });
    }
    
  /**
   * Builds a new adapter over the given list on every call and sets it on the list view; the
   * notify that follows runs on the adapter just set.
   */
  final void setInquiryInfo(final List<Inquiry> inquiries){

    adapter = new GroupInquiriesAdapter(
            DealwithInquiriesActivity.this, inquiries,true);
    inquiryList.setAdapter(adapter);
    adapter.notifyDataSetChanged();
}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return, for example from `ReplyInquiryActivity`, so
        // the current tab is restyled and reloaded each time.
        if(page == 1) {
            clickNoReply();
        }
        if(page == 2) {
            clickReplyed();
        }
    }
}
