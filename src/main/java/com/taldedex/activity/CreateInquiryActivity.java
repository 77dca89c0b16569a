/*
 * Posts a new inquiry whose question text comes from the edit field, tagged with the type and
 * parentId extras from the launching intent. On success, a toast is shown and an
 * UpdateGroupInquiryEvent is published on the event bus. The keyboard is then hidden and the
 * screen closes.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.SAFUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.event.group.UpdateGroupInquiryEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class CreateInquiryActivity extends BaseActivity {

	@InjectView
	private TextView left;

	@InjectView
	private Button submit;

	@InjectView
	private TextView title;

	@InjectView
	EditText edit;

	/**
	 * Copied unchanged into the request body along with parentId below.
	 */
	@InjectExtra(key = "type")
	private String type;

	@InjectExtra(key = "parentId")
	private String parentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create);
		initViews();
	}

	private void initViews() {
		left.setText(R.string.app_name);
		title.setText(R.string.inquiry_create_title);
		// The button is enabled first and then handed to ViewUtils.checkNotBlank together with the
		// edit field that supplies the question text.
		submit.setEnabled(true);
		ViewUtils.checkNotBlank(submit, edit);
	}

	private void createInquiry() {
		JSONObject params = new JSONObject();
		params.put("type", type);
		params.put("parentId", parentId);
		params.put("question", edit.getText().toString());
		// Only onSuccess is overridden, so failure handling is left to BaseResponseHandler.
		ApiClient.sendPost(this, ApiUrls.inquiriesUrl, params,
				new BaseResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						new YiqiToast(mContext)
								.showToast(R.string.inquiry_create_success);
						// The event carries no data; it only signals listeners that the group's
						// inquiries changed.
						eventBus.post(new UpdateGroupInquiryEvent());
						SAFUtils.hideSoftInputFromWindow(mContext, edit);
						finish();
					}
				});
	}

	@OnClick(id = R.id.top_back_btn)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.act_create_btn)
	void clickSubmit() {
		createInquiry();
	}
}
