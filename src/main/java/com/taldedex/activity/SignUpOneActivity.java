/*
 * First step of sign-up: the user enters a mobile number and taps verify, which posts the number
 * to the mobile-code endpoint. On success it opens SignUpTwoActivity with the number in a bundle
 * under "mobile" and closes itself. A separate link opens the login screen.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

public class SignUpOneActivity extends BaseActivity {

	@InjectView
	TextView left;
	@InjectView
	TextView title;

	@InjectView
	Button verify;

	@InjectView
	EditText mobile;

	@InjectView
	Button loginBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_one);
		
		// The labels are fixed Chinese strings rather than resources, meaning "back" and
		// "register".
		left.setText("返回");
		title.setText("注册");
		
		verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerify();
			}

		});
		
		ViewUtils.checkNotBlank(verify, mobile);

		// Records an analytics event each time this page is created.
		super.analytics("用户_注册_进入注册页面");
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	final void getVerify() {
		JSONObject json = new JSONObject();
		// The number is sent exactly as typed; nothing here checks its format.
		json.put("mobile", mobile.getText().toString());

		ApiClient.sendPost(this, ApiUrls.mobileCodeUrl, json, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JsonUtils.decodeUtf8(responseBody);
				System.out.println(JsonUtils.decodeUtf8(responseBody));
				
				Bundle bundle = new Bundle();
				// The field is read again when the response arrives, so an edit made while the
				// request was pending is what reaches step two.
				bundle.putString("mobile", mobile.getText().toString());
				ActivityNavigator.startActivityWithBundle(SignUpOneActivity.this, SignUpTwoActivity.class, bundle); 
				
				// Finishing here means pressing back from step two skips this screen.
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@OnClick(id = R.id.toSignIn)
	void clickLogin() {
		// Opens login without finishing this screen.
		ActivityNavigator.startActivityNewTask(mContext, LoginActivity.class);
	}
}
