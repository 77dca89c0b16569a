/*
 * Signs a user in with mobile and password, then registers this device for push and loads the
 * member profile. The credentials are posted to the token endpoint. A reply that parses to a User
 * with a non-blank uid is stored as the current user. sendToken and the profile request then run,
 * both building their URLs from JsonUtils.getCurrentUid. The profile is stored in app.session,
 * UpdateUserInfoEvent is posted, and the screen closes only after that second reply.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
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
import com.taldedex.activity.user.GetPswActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.domain.User;
import com.taldedex.domain.event.user.UpdateUserInfoEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

/*
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	@InjectView
	EditText mobile, password;

	@InjectView
	TextView left, title, forgetPsw;

	@InjectView
	Button regBtn, loginIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (getActionBar() != null)
			getActionBar().hide();
		left.setText(R.string.app_name);
		title.setText("登录");
		// The login button is handed to ViewUtils.checkNotBlank together with both input fields.
		ViewUtils.checkNotBlank(loginIn, mobile, password);
		super.analytics("用户_登录_进入登录页面");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@OnClick(id = R.id.top_back_btn)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.loginIn)
	void clickLoginIn() {
		super.analytics("用户_登录_点击登录按钮");
		loginIn(mobile.getText().toString(), password.getText().toString());
	}

	@OnClick(id = R.id.reg_btn)
	void clickRegBtn() {
		// The next screen starts in a new task and this one finishes, so Back does not return to
		// login; the forgot-password button works the same way.
		ActivityNavigator.startActivityNewTask(mContext, SignUpOneActivity.class);
		finish();
	}
	
	@OnClick(id = R.id.forget_btn)
	void clickForget(){
		ActivityNavigator.startActivityNewTask(mContext, GetPswActivity.class);
		finish();
	}
	
	/**
	 * Sends the strings exactly as given; any blank check comes from the button wiring, not from
	 * here.
	 */
	public void loginIn(final String phone, final String pass) {
		JSONObject params = new JSONObject();
		params.put("mobile", phone);
		params.put("password", pass);

		 System.out.println("提交参数的URL："+ApiUrls.tokenUrl);
		ApiClient.sendPost(this, ApiUrls.tokenUrl, params,
				new BaseResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						L.i("LogIn", "数据请求成功");
						User user = JsonUtils.parseObjectFromBytes(User.class,
								responseBody);
						// An unparsable reply or one without a uid leaves the screen open and
						// triggers nothing further.
						if (user != null && StringUtils.isNotBlank(user.uid)) {
							toast(R.string.login_already);
							// The user is stored first; the later uid lookups go through
							// JsonUtils.getCurrentUid rather than user.uid.
							User.currentUser().login(user);
							analytics("用户_登录_登录成功");
							String currentId = JsonUtils.getCurrentUid();
							sendToken();

							// userUrl is a format template with the current uid filled in.
							String url = String.format(ApiUrls.userUrl,
									currentId);
							ApiClient.sendGet(url, null,
									new BaseResponseHandler(LoginActivity.this) {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											Member member = JsonUtils
													.parseObjectFromBytes(
															Member.class,
															responseBody);
											// The parsed profile is stored before the event is
											// posted, so listeners reading the session see the new
											// value; finish happens only here, after both
											// requests.
											app.session.put("member_info", member);
											eventBus.post(new UpdateUserInfoEvent());
											
											finish();
										}
									});
						}
					}
				});
	}

	/**
	 * Posts the LeanCloud installation id as a "leanCloudAndroid" channel token for the current
	 * uid. It uses a plain AsyncHttpResponseHandler rather than BaseResponseHandler.
	 */
	void sendToken() {
		String url = String.format(ApiUrls.userChannelsUrl,
				JsonUtils.getCurrentUid());
		JSONObject params = new JSONObject();
		params.put("type", "leanCloudAndroid");
		System.out.println("--------install："
				+ AVInstallation.getCurrentInstallation().getInstallationId());
		params.put("token", AVInstallation.getCurrentInstallation()
				.getInstallationId());
		// 传给服务器Installation
		ApiClient.sendPost(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// The installation is saved in the background only after the server accepts the
				// token; the callback just logs the id when there is no error.
				AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
					
					@Override
					public void done(AVException error) {
						if(error == null){
							AVInstallation.getCurrentInstallation().getInstallationId();
							System.out.println("--------install：：："+AVInstallation.getCurrentInstallation().getInstallationId());
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed upload only shows a toast saying push will not work; the login flow
				// carries on regardless.
				toast("不会推送");
			}
		});
	}
}
