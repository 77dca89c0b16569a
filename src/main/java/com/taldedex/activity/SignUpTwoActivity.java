/*
 * Second sign-up step: it takes the phone number passed in the intent's "extra" bundle, runs a
 * resend countdown on a Chronometer, and submits the code, nickname and password to the users
 * endpoint. A successful registration is followed by a token request that logs the user in,
 * registers the push installation id through sendToken, posts UpdateUserInfoEvent and closes the
 * screen. A registration failure with code 1003 goes to the mobile-password endpoint instead and
 * then logs in through loginIn. The send button and the countdown wrapper are shown one at a time:
 * clickSendBtn, getVerify's failure path and the end of initTime's count switch between them, and
 * leftTime holds the remaining seconds.
 */
package com.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Failure;
import com.taldedex.domain.User;
import com.taldedex.domain.event.user.UpdateUserInfoEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

public class SignUpTwoActivity extends BaseActivity{

	@InjectView
	TextView title;
	@InjectView
	TextView left;
	@InjectView
	Chronometer chronometer;
	@InjectView
	TextView verifySended;
	@InjectView
	EditText verifyCode;
	@InjectView
	EditText regNickName;
	@InjectView
	EditText regPassword;
	@InjectView
	Button signUp;
	@InjectView
	Button sendBtn;
	@InjectView
	LinearLayout chWrap;

	/**
	 * Phone number from the "extra" bundle's "mobile" key, or "none" when that key is missing; it
	 * stays null when the intent has no bundle, and it is sent with every request here.
	 */
	String mMoblie;
	String mNickName;
	/**
	 * Seconds left before the send button returns; set by initTime and lowered by one on each
	 * chronometer tick.
	 */
	int leftTime = 0;

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.user_question)
	void clickUserQuestion() {
		Intent intent = new Intent(mContext, WebviewActivity.class);
		intent.putExtra("titleName", "反馈问题");
		// The current user's token is appended straight to the feedback URL.
		intent.putExtra("url", ApiUrls.feedbackWebUrl + User.currentUser().token);
		startActivity(intent);	
	}
	@OnClick(id = R.id.btn_send_verify)
	void clickSendBtn() {
		// The button is swapped for the countdown at once, before the server answers.
		sendBtn.setVisibility(View.GONE);
		chWrap.setVisibility(View.VISIBLE);
		getVerify();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_two);
		left.setText("返回");
		title.setText("填写验证码");
		Bundle bundle = getIntent().getBundleExtra("extra");
		if (bundle != null) {
			mMoblie = bundle.getString("mobile", "none");
			verifySended.setText(mMoblie);
			// The countdown starts as soon as the screen opens with a number.
			initTime(60);
		}

		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUp();
				analytics("用户_注册_点击提交按钮");
			}
		});
		ViewUtils.checkNotBlank(signUp, regPassword, verifyCode);
	}

	/**
	 * Checks the code, nickname and password in that order and stops at the first blank one with a
	 * toast, so only one message shows per click.
	 */
	public void signUp() {
		if(StringUtils.isBlank(verifyCode.getText().toString())) {
			toast("验证码不能为空");
			return;
		}
		if(StringUtils.isBlank(regNickName.getText().toString())) {
			toast("昵称不能为空");
			return;
		}
		if(StringUtils.isBlank(regPassword.getText().toString())) {
			toast("密码不能为空");
			return;
		}
		final JSONObject object = new JSONObject();
		object.put("mobile", mMoblie);
		object.put("mobileCode", verifyCode.getText().toString());
		object.put("nickName", regNickName.getText().toString());
		object.put("password", regPassword.getText().toString());
		// Registers the user; on success it logs in right away with the same mobile and password,
		// so no separate login step is needed.
		ApiClient.sendPost(this, ApiUrls.usersUrl, object, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				JSONObject object = new JSONObject();
				object.put("mobile", mMoblie);
				object.put("password", regPassword.getText().toString());
				analytics("用户_注册_注册成功");
				ApiClient.sendPost(mContext, ApiUrls.tokenUrl, object, new BaseResponseHandler(SignUpTwoActivity.this) {

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
						User user = JsonUtils.parseObjectFromBytes(User.class, responseBody);
						// Only a reply with a non-blank uid counts as a login; otherwise the
						// screen stays open and nothing is shown.
						if (null != user && StringUtils.isNotBlank(user.uid)) {
							toast(R.string.login_success);
							User.currentUser().login(user);
							// sendToken runs after login so that getCurrentUid yields the new
							// account's uid for the channel URL.
							sendToken();
							eventBus.post(new UpdateUserInfoEvent());
							finish();
						}
					}
				});
				}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Failure failure = JsonUtils.parseObjectFromBytes(Failure.class, responseBody);
				// On code 1003, reset the password with the same data and log in
				if(failure != null && "1003".equals(failure.code)){
					// object here is the outer request body with mobile, code, nickname and
					// password; the local object declared in onSuccess does not reach this method.
					ApiClient.sendPost(mContext, ApiUrls.mobilePasswordUrl, object, new BaseResponseHandler(SignUpTwoActivity.this) {

						@Override
						public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
							System.out.println("++++"+JsonUtils.decodeUtf8(responseBody));
							// finish runs right after loginIn is started, so the login reply
							// arrives after this screen has begun closing.
							loginIn(mMoblie,regPassword.getText().toString());
							analytics("用户_忘记密码_重设成功");
							finish();
							}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
						}
					});
				}
				else{	
					// Any other failure shows the server's message and leaves the form filled in
					// for another try.
					JsonUtils.showResponseMessage(SignUpTwoActivity.this, responseBody);
				}
			}
		});
		}
	/**
	 * Registers this device's LeanCloud installation id as a push channel for the logged-in user,
	 * then saves the installation in the background; a failed post is ignored.
	 */
	void sendToken() {
		String url = String.format(ApiUrls.userChannelsUrl, JsonUtils.getCurrentUid());
		JSONObject obj = new JSONObject();
		obj.put("type", "leanCloudAndroid");
		System.out.println("--------install"+AVInstallation.getCurrentInstallation().getInstallationId());
		obj.put("token", AVInstallation.getCurrentInstallation().getInstallationId());
		ApiClient.sendPost(this, url, obj, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
	        		  @Override
	        		  public void done(AVException e) {
	        		    if (e == null) {
	        		    	AVInstallation.getCurrentInstallation().getInstallationId();
	        		    	System.out.println("--------install：：："+AVInstallation.getCurrentInstallation().getInstallationId());
	        		    }
	        		  }
	        		});	
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Sends the same token request as the one after registration, but without the success toast or
	 * sendToken; the parameter mMoblie shadows the field.
	 */
	public void loginIn(String mMoblie,String password) {
		final JSONObject object = new JSONObject();
		object.put("mobile", mMoblie);
		object.put("password", password);
		ApiClient.sendPost(SignUpTwoActivity.this, ApiUrls.tokenUrl, object, new BaseResponseHandler(SignUpTwoActivity.this) {

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				 L.i("LogIn", "数据请求成功");
				 User user = JsonUtils.parseObjectFromBytes(User.class, responseBody);
				 if (null != user && StringUtils.isNotBlank(user.uid)) {
					 User.currentUser().login(user);
					 eventBus.post(new UpdateUserInfoEvent());
					 analytics("用户_登录_登录成功");
					 SignUpTwoActivity.this.finish();
				 }
			}
		});
	}

	/**
	 * Every tick lowers leftTime by one and shows it: starting from 60, the first tick shows 59
	 * and the sixtieth shows 0. The next tick sees 0, stops the chronometer, brings the send
	 * button back and resets the count to seconds, then still drops it to 59 for the label.
	 */
	public void initTime(final int seconds) {
		leftTime = seconds;
		chronometer.start();
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Countdown finished: show the send button again and restart the count
				if (leftTime == 0) {
					SignUpTwoActivity.this.chronometer.stop();
					sendBtn.setVisibility(View.VISIBLE);
					chWrap.setVisibility(View.GONE);
					leftTime = seconds;
				}
				leftTime--;
				SignUpTwoActivity.this.chronometer.setFormat(leftTime +"秒后重新发送");
			}

		});
	}

	/**
	 * Asks the server to send a code to mMoblie; a success restarts the 60-second countdown from
	 * the top.
	 */
	private void getVerify() {
		final JSONObject object = new JSONObject();
		object.put("mobile", mMoblie);
		ApiClient.sendPost(this, ApiUrls.mobileCodeUrl, object, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				System.out.println(JsonUtils.decodeUtf8(response));
				initTime(60);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// no code went out: the send button comes back for another try
				sendBtn.setVisibility(View.VISIBLE);
				chWrap.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Posts the number, the code and mNickName to the same code URL as getVerify; a success reply
	 * is decoded but not used, and a failure shows the server message plus a registration-failed
	 * toast.
	 */
	private void checkVerify(String mobile, String mobileCode) {
		final JSONObject object = new JSONObject();
		object.put("mobile", mobile);
		object.put("mobileCode", mobileCode);
		object.put("nickName", mNickName);

		ApiClient.sendPost(this, ApiUrls.mobileCodeUrl, object, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				JsonUtils.decodeUtf8(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				JsonUtils.showResponseMessage(getApplicationContext(), responseBody);
				toast(R.string.register_failed);
			}

		});
	}
}
