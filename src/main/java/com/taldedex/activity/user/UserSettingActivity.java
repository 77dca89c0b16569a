/*
 * Settings screen that opens the thanks and feedback web pages with the current user's token
 * appended to their URLs, and shows the version name and the cache size. It also clears the cache
 * directory, logs out, and toggles logcat on every fifth tap of the title. ClearCacheEvent drives
 * the cache-size label: initView posts one, clearing posts another, and onUpdateClear measures
 * cacheDir again each time. cacheDir is set in initView, so the cache handlers depend on onCreate
 * having run.
 */
package com.taldedex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.mlogcat.activity.LogcatActivity;
import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.WebviewActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.User;
import com.taldedex.domain.event.ClearCacheEvent;
import com.taldedex.domain.event.user.UpdateUserInfoEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.AppUtils;
import com.taldedex.utils.FileUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.YiqiToast;

import java.io.File;

import org.apache.http.Header;

/**
 * 设置界面
 * 
 */
public class UserSettingActivity extends BaseActivity {
	/**
	 * Title taps since the last logcat toggle.
	 */
	private int count=0;
	File cacheDir = null;

	@InjectView
	TextView title;
	@InjectView
	TextView left;
	@InjectView
	TextView quanNum;
	@InjectView
	TextView version_name;
	@InjectView
	RelativeLayout clearCookie ;
	@InjectView
	RelativeLayout userThanks;
	@InjectView
	RelativeLayout userLogout;
	
	@OnClick(id =R.id.user_setting_thresks)
	void clickUserThanks(){
		Intent intent = new Intent(mContext, WebviewActivity.class);
		intent.putExtra("titleName", "特别感谢");
		// The token is concatenated straight onto the base URL.
		intent.putExtra("url", ApiUrls.quanWebUrl + User.currentUser().token);
		startActivity(intent);
	}
	
	@OnClick(id =R.id.user_question)
	void clickUserQuestion(){
		Intent intent = new Intent(mContext, WebviewActivity.class);
		intent.putExtra("titleName", "反馈问题");
		intent.putExtra("url", ApiUrls.feedbackWebUrl + User.currentUser().token);
		startActivity(intent);
	}
	
	@OnClick(id =R.id.user_setting_top_left)
	void clickLeft(){
		finish();
	}
	@OnClick(id =R.id.user_setting_logout)
	void clickLogout(){
		
		// Logout needs a member_info session entry. The steps run in this order: delete the push
		// channel, log the user out, remove the entry, post UpdateUserInfoEvent, open login in a
		// new task, then finish.
		if(app.session.get("member_info")!=null){
			userLogout.setVisibility(View.GONE);
			deleteChannel();
			User.currentUser().logout();
			app.session.remove("member_info");
			eventBus.post(new UpdateUserInfoEvent());
			ActivityNavigator.startActivityNewTask(mContext, LoginActivity.class);
			finish();
		}else{
			userLogout.setVisibility(View.VISIBLE);
		}
	}
	@OnClick(id =R.id.user_setting_title)
	void clickTitle(){
		// Example: on the fifth tap with logcat off, logcat is enabled, the count resets and
		// LogcatActivity opens; on the fifth tap with it on, logcat is disabled. The preferences
		// are saved on every tap.
		count++;
		if(count>=5&&!appPrefs.isLogcatEnabled()){
			appPrefs.setLogcatEnabled(true);
			count = 0;
			toast("进入logcat");
			ActivityNavigator.startActivityNewTask(mContext, LogcatActivity.class);
		}else if(count>=5&&appPrefs.isLogcatEnabled()){
			appPrefs.setLogcatEnabled(false);
			count = 0;
			toast("关闭logcat");
		}
		appPrefs.save();
	}
	//清除缓存
	@OnClick(id= R.id.user_setting_clear_cookies)
	void clickClearCookie(){
		System.out.println("---"+cacheDir.exists()+"---"+cacheDir.listFiles().length);
		if(cacheDir!=null){
			// Deletes every entry under cacheDir, but not cacheDir itself. The event posted
			// afterwards updates the size label.
			File[] files = cacheDir.listFiles();
			for (File f : files) {
				FileUtils.deleteRecursively(f);
			}
		}
		eventBus.post(new ClearCacheEvent());
		new YiqiToast(mContext).showToast(R.string.clear_cache_success);
	}
	
	@Subscribe
	public void onUpdateClear(ClearCacheEvent event){
		try {
			// If measuring throws, the trace is printed and the label keeps its previous text.
			size = FileUtils.formatFileSize(FileUtils.getDirSize(cacheDir));
			quanNum.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Formatted cache size from the last ClearCacheEvent.
	 */
	String size = "";
	

	public void initView() {
		
		left.setText(R.string.back);
		title.setText(R.string.setting);
		// Set before the event is posted, because onUpdateClear reads it.
		cacheDir = getCacheDir();
		System.out.println("------"+cacheDir.getAbsolutePath());
		
		eventBus.post(new ClearCacheEvent());
		String versionName = AppUtils.getVersionName(this);
		if (versionName != null) {
			version_name.setText(versionName);
		}
		// The logout row shows only while a session entry exists.
		if(app.session.get("member_info")==null){
			userLogout.setVisibility(View.GONE);
		}else{
			userLogout.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		initView();
	}
	
	void deleteChannel(){
		// Formats the current uid and a fixed channel name into the URL. Both callbacks are empty,
		// so logout does not wait for or depend on the result.
		String url = String.format(ApiUrls.userChannelDetailUrl, JsonUtils.getCurrentUid(),"leanCloudAndroid");
		
		ApiClient.sendDelete(mContext, url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
