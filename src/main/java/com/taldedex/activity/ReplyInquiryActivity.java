/*
 * Shows one inquiry received as an intent extra, with the asker's portrait, nickname, time and
 * question, and pre-fills the reply box with any existing reply. Pressing reply sends the box text
 * with an HTTP PUT to the inquiry's URL. On success it shows a toast, posts ReplyedEvent, hides
 * the keyboard and closes.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.SAFUtils;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Inquiry;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.event.ReplyedEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.CommonUtils;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class ReplyInquiryActivity extends BaseActivity {
	/**
	 * Callers must put the Inquiry extra under this exact string, or the injected field stays
	 * unset.
	 */
	public static final String INQUIRY = "inquory";
	/**
	 * Renders createdTime as year, month, day, then 24-hour hour and minute, with Chinese unit
	 * characters between the date parts.
	 */
	private static final String PATTERN = "yyyy年MM月dd日 HH:mm";
	
	@InjectExtra(key = INQUIRY)
	Inquiry inquiry;

	@InjectView
	TextView left;
	@InjectView
	TextView title;
	
	@InjectView
	ImageView head;
	@InjectView
	TextView nickName;
	@InjectView
	TextView createdTime;
	@InjectView
	TextView question;
	@InjectView
	EditText edit;
	@InjectView
	Button reply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_inquiry);
		initViews();
	}

	private void initViews() {
		left.setText(R.string.back);
		title.setText(R.string.inquiry);
		// With no inquiry, every view keeps its layout content and clickReply sends nothing.
		if (inquiry != null) {
			if (inquiry.user != null) {
				// Portrait is stored as a JSON string on the user; none stored parses to null and
				// leaves the layout's head.
				Portrait portrait = JSONObject.parseObject(inquiry.user.portrait, Portrait.class);
				if (portrait != null) {
					app.imageLoader.displayImage(portrait.icon, head);
				}
				nickName.setText(inquiry.user.nickName);
			}
			createdTime.setText(CommonUtils.formatSeconds(inquiry.createdTime, PATTERN));
			question.setText(inquiry.question);
			// Puts the existing reply in the box and moves the cursor to its end; an unanswered
			// inquiry's null revert leaves the box empty.
			edit.setText(inquiry.revert);
			edit.setSelection(edit.getText().length());
		}
		ViewUtils.checkNotBlank(reply, edit);
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}
	
	@OnClick(id = R.id.reply)
	void clickReply() {
		// The id is placed into the URL, so a missing or blank id stops the request before it is
		// built.
		if (inquiry != null && StringUtils.isNotBlank(inquiry.id)) {
			replyInquiry();
		}
	}
	
	private void replyInquiry() {
		JSONObject json = new JSONObject();
		// The whole box text is sent as "revert", even if it is unchanged from the pre-filled
		// reply.
		json.put("revert", edit.getText().toString());
		String url = String.format(ApiUrls.inquiryUrl, inquiry.id);
		ApiClient.sendPut(this, url, json, new BaseResponseHandler(ReplyInquiryActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				YiqiToast toast = new YiqiToast(mContext);
				toast.showToast(R.string.reply_success);
				// Posted before finish, so subscribers learn of the new reply while this screen is
				// closing.
				eventBus.post(new ReplyedEvent());
				SAFUtils.hideSoftInputFromWindow(mContext, edit);
				finish();
			}
		});

	}

}
