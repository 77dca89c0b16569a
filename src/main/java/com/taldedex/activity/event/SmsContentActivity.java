/*
 * Composes the SMS text and sends it with a PUT, either to the ids in the "userIds" extra or to
 * the whole event when that extra is blank. On success it shows a toast, then posts
 * UpdateSendSmsEvent so SendFreeSmsActivity rebuilds its tabs and view, and closes.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.event.event.UpdateSendSmsEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class SmsContentActivity extends BaseActivity {
	@InjectView
	TextView left,title;
	@InjectView
	EditText smsContent;
	@InjectView
	Button sendBtn;
	@InjectExtra(key = "userIds")
	String userIds;
	@InjectExtra(key = "event")
	Event event;
	@InjectExtra(key = "memberNum")
	String memberNum;
	@OnClick(id=R.id.left)
	void clickLeft(){
		finish();
	}
	@OnClick(id=R.id.send_btn)
	void clickSend(){
		// Non-blank ids go into the URL alongside the event id; blank or missing ids select the
		// event-wide endpoint instead.
		if(StringUtils.isNotBlank(userIds)){
			JSONObject body =new JSONObject();
			body.put("content", smsContent.getText().toString());
			// The body holds only the typed content, which is sent as entered, even when empty.
			ApiClient.sendPut(mContext, String.format(ApiUrls.eventSmsDetailUrl,event.id,userIds), body, new BaseResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					new YiqiToast(mContext).showToast("发送成功");
					eventBus.post(new UpdateSendSmsEvent());
					finish();
				}
			});
		}else {
			JSONObject body =new JSONObject();
			body.put("content", smsContent.getText().toString());
			ApiClient.sendPut(mContext, String.format(ApiUrls.eventSmsUrl,event.id), body, new BaseResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					new YiqiToast(mContext).showToast("发送成功");
					eventBus.post(new UpdateSendSmsEvent());
					finish();
				}
			});
		}
	}
	
	void initViews(){
		left.setText(R.string.back);
		title.setText(R.string.edit_sms);
		if(StringUtils.isNotBlank(userIds)){
			// Counts the comma-separated ids for the label, e.g. "3,7" gives 2.
			int num=userIds.split(",").length;
			sendBtn.setText("发送给"+num+"人");
		}else {
			// Without ids, the label uses the count passed in, the event's total.
			sendBtn.setText("发送给"+memberNum+"人");
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_sms);
		initViews();
	}
}
