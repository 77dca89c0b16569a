/*
 * Recovers a forgotten password by phone. The code button asks the server to send a verification
 * code, then swaps itself for a 60-second countdown driven by initTime. The submit button posts
 * the mobile number, new password and code; on success loginIn signs in with the same number and
 * password, stores the user and posts UpdateUserInfoEvent. leftTime is the countdown state shared
 * between initTime and the chronometer tick listener.
 */
package com.taldedex.activity.user;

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

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.activity.WebviewActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.User;
import com.taldedex.domain.event.user.UpdateUserInfoEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

/**
 * 找回密码
 */
public class GetPswActivity extends BaseActivity {

	@InjectView
	TextView title;

	@InjectView
	TextView left;

	@InjectView
	EditText findMobile, findVerifyNum, newPassword;

	@InjectView
	Button rePswBtn, codeBtn;

	@InjectView
	LinearLayout chWrap;

	@InjectView
	Chronometer chronometer;

	int leftTime = 0;
	private int allTime = 0;

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	/**
	 * Opens the feedback page in a web view, with the current user's token appended to the
	 * feedback URL.
	 */
	@OnClick(id = R.id.user_question)
	void clickUserQuestion() {
		Intent intent = new Intent(mContext, WebviewActivity.class);
		intent.putExtra("titleName", "反馈问题");
		intent.putExtra("url", ApiUrls.feedbackWebUrl + User.currentUser().token);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_psw);
		left.setText(R.string.back);
		title.setText("找回密码");
		reDefine();
		analytics("用户_忘记密码_进入忘记密码页");
	}

	/**
	 * 设置倒计时
	 * */
	public void initTime(final int time) {
		// Each tick checks for zero first, then decrements and shows the count, so with time 60
		// the first tick shows 59 and the sixtieth shows 0. The next tick stops the chronometer,
		// shows the code button again, hides the countdown and resets leftTime to 60. That reset
		// value is decremented at once, so the stopped display reads 59.
		leftTime = time;
		allTime = time;
		chronometer.start();
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			public void onChronometerTick(Chronometer timer) {
				if (leftTime == 0) {
					chronometer.stop();
					codeBtn.setVisibility(View.VISIBLE);
					chWrap.setVisibility(View.GONE);
					leftTime = time;
				}
				leftTime--;
				// The format has no %s placeholder, so the chronometer shows this countdown text
				// instead of its elapsed time.
				chronometer.setFormat(String.valueOf(leftTime) + "秒后重新发送");
			}
		});
	}

	/**
	 * Posts the credentials to the token endpoint. Only a parsed user with a non-blank uid is
	 * stored as the current user, announced through the event bus and followed by finish;
	 * otherwise nothing more happens here. Failures are left to BaseResponseHandler.
	 */
	public void loginIn(final String mobile, final String psw) {
		JSONObject postJson = new JSONObject();
		postJson.put("mobile", mobile);
		postJson.put("password", psw);
		ApiClient.sendPost(GetPswActivity.this, ApiUrls.tokenUrl, postJson, new BaseResponseHandler(this) {
			public void onSuccess(int responseCode, Header[] header, byte[] objects) {
				L.i("LogIn", "数据请求成功");
				User user = JsonUtils.parseObjectFromBytes(User.class, objects);
				if (user != null && StringUtils.isNotBlank(user.uid)) {
					User.currentUser().login(user);
					eventBus.post(new UpdateUserInfoEvent());
					analytics("用户_登录_登录成功");
					finish();
				}
			};
		});
	}

	/**
	 * 设置按钮效果
	 * 
	 * */
	public void reDefine() {
		// Field text is read when the button is clicked, not when the listeners are set, so the
		// values typed last are the ones sent.
		codeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JSONObject postJson = new JSONObject();
				postJson.put("mobile", findMobile.getText().toString());
				ApiClient.sendPost(mContext, ApiUrls.mobileCodeUrl, postJson, new BaseResponseHandler(GetPswActivity.this) {
					public void onSuccess(int responseCode, Header[] header, byte[] objects) {
						System.out.println(JsonUtils.decodeUtf8(objects));
						// The button is hidden and the 60-second countdown started only after the
						// server accepts the request, so a failed request leaves the button
						// available.
						codeBtn.setVisibility(View.GONE);
						chWrap.setVisibility(View.VISIBLE);
						initTime(60);
					};
				});
			}
		});

		rePswBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JSONObject postJson = new JSONObject();
				postJson.put("mobile", findMobile.getText().toString());
				postJson.put("password", newPassword.getText().toString());
				postJson.put("mobileCode", findVerifyNum.getText().toString());
				analytics("用户_忘记密码_点击提交按钮");
				ApiClient.sendPost(mContext, ApiUrls.mobilePasswordUrl, postJson, new BaseResponseHandler(GetPswActivity.this) {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						toast("没有找回成功");
					}

					@Override
					public void onSuccess(int responseCode, Header[] header, byte[] objects) {
						toast("找回成功");
						System.out.println("找回返回：" + JsonUtils.decodeUtf8(objects));
						// loginIn reuses the number and password still in the fields. finish is
						// called right after the login request is sent, so its result arrives
						// after the screen has started closing.
						loginIn(findMobile.getText().toString(), newPassword.getText().toString());
						analytics("用户_忘记密码_重设成功");
						finish();
					};
				});
			}
		});

	}
}
