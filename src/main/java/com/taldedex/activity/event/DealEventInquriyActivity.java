/*
 * Lists the inquiries for the event in the eid extra under two tabs: unanswered (isRevert=N) and
 * answered (isRevert=Y). initData fetches both lists once and binds the unanswered one. Tab clicks
 * restyle the buttons, set the empty hint, set isRepliedTab and post UpdateGroupInquiryEvent. The
 * subscriber for that event refetches only the selected tab's list and rebinds the adapter. A
 * ReplyedEvent switches to the answered tab the same way, and tapping a row opens
 * ReplyInquiryActivity with that Inquiry.
 */
package com.taldedex.activity.event;

import android.content.Intent;
import android.os.Bundle;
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
import com.taldedex.domain.event.ReplyedEvent;
import com.taldedex.domain.event.group.UpdateGroupInquiryEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class DealEventInquriyActivity extends BaseActivity{
	@InjectExtra(key="eid") String eid;
	@InjectView TextView left;
	@InjectView TextView title;
	@InjectView ListView inquiryList;
	@InjectView TextView no_reply;
	@InjectView TextView replyed;
	@InjectView RelativeLayout emptyLayout;
	@InjectView TextView emptyText;
	private View endView;
	
	/**
	 * Both lists are cleared and refilled in place, and the adapter keeps a reference to whichever
	 * list setInquiryInfo last received.
	 */
	List<Inquiry> noReplyInquiries = new ArrayList<Inquiry>();
	List<Inquiry> replyedInquiries = new ArrayList<Inquiry>();
	private GroupInquiriesAdapter adapter;
	/**
	 * Chooses which list onUpdateGroupInquiryEvent refetches and rebinds; clickNoReply,
	 * clickReplyed and onReplyedEvent set it.
	 */
	private boolean isRepliedTab = false;
	
	private void initData() {
		//取出未处理数据
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventInquiriesUrl,eid));
		url.parameter("isRevert", "N");
		// The two requests run independently and may answer in either order. Only this one binds
		// the adapter, so the first screen shows unanswered inquiries.
		ApiClient.sendGet(url.buildUrl(), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				noReplyInquiries.clear();
				noReplyInquiries.addAll(JsonUtils.parseArray(Inquiry.class, responseBody));		
				setInquiryInfo(noReplyInquiries);
				if(noReplyInquiries.size()>0){
					emptyLayout.setVisibility(View.GONE);
					inquiryList.setVisibility(View.VISIBLE);
				}else{
					emptyText.setText("暂无未回复");
					emptyLayout.setVisibility(View.VISIBLE);
					inquiryList.setVisibility(View.GONE);

				}
			}
		});
		//取出已处理数据
		UrlBuilder nurl = new UrlBuilder(String.format(ApiUrls.eventInquiriesUrl,eid));
		nurl.parameter("isRevert", "Y");
		// This response only caches the answered list for the empty check in clickReplyed; the
		// list view is not rebound here.
		ApiClient.sendGet(nurl.buildUrl(), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				replyedInquiries.clear();
				replyedInquiries.addAll(JsonUtils.parseArray(Inquiry.class, responseBody));		
			}
		});
	}
	
	/**
	 * Initialize the title bar and the list footer
	 */
	private void initViews() {
		left.setText(R.string.back);
		title.setText(R.string.temp_receive_appraise_title);
		
		endView = getLayoutInflater().inflate(R.layout.group_tv_bottom_logo, null);
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
			}
		});
		// The footer is added in initViews, before any response calls setAdapter; older Android
		// versions do not allow adding a footer after an adapter is set.
		inquiryList.addFooterView(endView);
	}
	
	final void setInquiryInfo(List<Inquiry> inquiries) {
		// Each call builds a new adapter over the given list, replacing the one that
		// itemInquiryList reads rows from.
		adapter = new GroupInquiriesAdapter(this, inquiries,true);
		inquiryList.setAdapter(adapter);
	}
	
	@OnClick(id = R.id.left_action_text)
	void clickLeft() {
		finish();
	}
	
	@OnClick(id = R.id.no_reply)
	void clickNoReply() {
		no_reply.setTextColor(getResources().getColor(R.color.appmain));
		no_reply.setBackgroundResource(R.drawable.btn_left_selected);
		
		replyed.setTextColor(getResources().getColor(R.color.appGray));
		replyed.setBackgroundResource(R.drawable.btn_right);

		// The empty hint comes from the cached list right away. The list view keeps its current
		// adapter until the refetch triggered below arrives and rebinds it.
		if(noReplyInquiries.size()>0){
			emptyLayout.setVisibility(View.GONE);
			inquiryList.setVisibility(View.VISIBLE);
		}else{
			emptyText.setText("暂无未回复");
			inquiryList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		isRepliedTab = false;
		eventBus.post(new UpdateGroupInquiryEvent());
	}
	
	
	@OnClick(id = R.id.replyed)
	void clickReplyed() {
		no_reply.setTextColor(getResources().getColor(R.color.appGray));
		no_reply.setBackgroundResource(R.drawable.btn_left);
		
		replyed.setTextColor(getResources().getColor(R.color.appmain));
		replyed.setBackgroundResource(R.drawable.btn_right_selected);
		
		if(replyedInquiries.size()>0){
			emptyLayout.setVisibility(View.GONE);
			inquiryList.setVisibility(View.VISIBLE);
		}else{
			emptyText.setText("暂无已回复");
			emptyLayout.setVisibility(View.VISIBLE);
			inquiryList.setVisibility(View.GONE);
		}
		isRepliedTab = true;
		eventBus.post(new UpdateGroupInquiryEvent());
	}
	
	@OnItemClick(id = R.id.inquiryList)
	void itemInquiryList(AdapterView<?> parent, View view,
			int position, long id) {
		// Rows are read from the adapter most recently bound, so a tap maps to whichever tab's
		// list was loaded last. Passing the Inquiry as an extra requires it to be Serializable or
		// Parcelable, and the key "inquory" is used as written.
		Inquiry inquiry = (Inquiry) adapter.getItem(position);
		Intent intent = new Intent(mContext, ReplyInquiryActivity.class);
		intent.putExtra("inquory", inquiry);
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_receive_appraise);		
		
		initViews();
		// Views are set up first so the footer exists before either response binds the list.
		initData();
	}
	
	@Subscribe
	public void onReplyedEvent(ReplyedEvent event) {
		no_reply.setTextColor(getResources().getColor(R.color.appGray));
		no_reply.setBackgroundResource(R.drawable.btn_left);
		
		replyed.setTextColor(getResources().getColor(R.color.appmain));
		replyed.setBackgroundResource(R.drawable.btn_right_selected);
		isRepliedTab = true;
		eventBus.post(new UpdateGroupInquiryEvent());
	}
	
	@Subscribe
	public void onUpdateGroupInquiryEvent(UpdateGroupInquiryEvent event) {
		//重新获取数据
		if(!isRepliedTab){
			UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventInquiriesUrl,eid));
			url.parameter("isRevert", "N");
			ApiClient.sendGet(url.buildUrl(), null, new BaseResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					noReplyInquiries.clear();
					noReplyInquiries.addAll(JsonUtils.parseArray(Inquiry.class, responseBody));		
					setInquiryInfo(noReplyInquiries);
					if(noReplyInquiries.size()>0){
						emptyLayout.setVisibility(View.GONE);
						inquiryList.setVisibility(View.VISIBLE);
					}else{
						emptyText.setText("暂无未回复");
						emptyLayout.setVisibility(View.VISIBLE);
						inquiryList.setVisibility(View.GONE);
					}
				}
			});
		}else{
			UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventInquiriesUrl,eid));
			url.parameter("isRevert", "Y");
			ApiClient.sendGet(url.buildUrl(), null, new BaseResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					replyedInquiries.clear();
					replyedInquiries.addAll(JsonUtils.parseArray(Inquiry.class, responseBody));	
					setInquiryInfo(replyedInquiries);
					if(replyedInquiries.size()>0){
						emptyLayout.setVisibility(View.GONE);
						inquiryList.setVisibility(View.VISIBLE);
					}else{
						emptyText.setText("暂无已回复");
						emptyLayout.setVisibility(View.VISIBLE);
						inquiryList.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
