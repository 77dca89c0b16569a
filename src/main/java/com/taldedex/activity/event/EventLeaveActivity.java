/*
 * Lets the user leave an event with an optional reason: confirming sends a DELETE to the event's
 * members URL with the reason as the content query parameter, and on success shows a toast, posts
 * UpdateEventEvent on the event bus and closes.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.event.event.UpdateEventEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class EventLeaveActivity extends BaseActivity {

	@InjectView
	private TextView left;
	@InjectView
	private TextView title;
	/**
	 * Read from the "eventid" extra and filled into the members URL.
	 */
	@InjectExtra(key="eventid") private String eid;
	@InjectView
	private Button leaveBtn;
	@InjectView
	private EditText leaveReason;
	
	@OnClick(id = R.id.make_sure)
	void clickLeaveBtn() {
		super.analytics("活动_退出_点击退出");
		UrlBuilder sb = new UrlBuilder(String.format(ApiUrls.eventMembersUrl, eid));
		// The reason is sent as typed and may be empty.
		sb.parameter("content", leaveReason.getText().toString());
		ApiClient.sendDelete(EventLeaveActivity.this,
				sb.buildUrl(), null, new BaseResponseHandler(
						EventLeaveActivity.this) {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, final byte[] responseBody) {
						new YiqiToast(mContext).showToast("退出成功");
						// Lets other screens on the event bus refresh the event after the user
						// leaves.
						eventBus.post(new UpdateEventEvent());
						EventLeaveActivity.super.analytics("活动_退出_退出成功");
						EventLeaveActivity.this.finish();
					}
				});
	}
	
	@OnClick(id = R.id.left_btn)
	void clickLeft() {
		finish();
	}
	
	public void initViews() {
		left.setText("返回");
		title.setText("退出活动");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_leave);
		// Hides the platform action bar; the back and title texts are set in initViews.
		getActionBar().hide();
		initViews();
	}

}
