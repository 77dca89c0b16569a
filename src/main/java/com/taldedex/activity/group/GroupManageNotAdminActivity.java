/*
 * Screen for a group member without admin rights, opened with the group and its intro as extras.
 * Each resume sets the back label and the title. The buttons close the screen, leave the group,
 * show the intro text in a detail screen, or route to the group's inquiries by its id.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.salesuite.mlogcat.app.BaseActivity;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.activity.event.AppraiseDetailActivity;
import com.taldedex.api.HomeApi;
import com.taldedex.domain.Group;
import com.taldedex.domain.GroupIntro;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class GroupManageNotAdminActivity extends BaseActivity{
	@InjectExtra(key="group")
	Group group;
	@InjectExtra(key="intro")
	GroupIntro intro;
	
	@InjectView
	TextView left;
	@InjectView
	TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage_notadmin);
	}
	
	/**
	 * Runs from onResume rather than onCreate, so the labels are set again every time the screen
	 * comes back to the front.
	 */
	private void initViews(){
		left.setText(R.string.back);
		title.setText(R.string.group_manage);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initViews();
	}
	
	@OnClick(id=R.id.left_area)
	void clickLeft(){
		finish();
	}
	@OnClick(id=R.id.logout)
	void clicklogout(){
		// The quit request goes out and the screen closes at once without waiting for the reply,
		// so the toast or error message is shown with an activity that is already finishing.
		HomeApi.quitGroup(this, group.id, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				YiqiToast.showToast(GroupManageNotAdminActivity.this, "已退出该群组", false);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				JsonUtils.showResponseMessage(GroupManageNotAdminActivity.this, responseBody);
			}
		});
		finish();
	}
	@OnClick(id=R.id.intro)
	void clickIntro(){
		// When no intro extra was passed, the tap does nothing.
		if(intro!=null){
			Intent intent=new Intent();
			// The detail screen reads the intro text under the "eventAppraise" key and its heading
			// under "title".
			intent.setClass(this,  AppraiseDetailActivity.class);
			intent.putExtra("eventAppraise", intro.text);
			intent.putExtra("title", "查看群组介绍");
			startActivity(intent);
		}
	}
	@OnClick(id=R.id.inquiry)
	void clickInquire(){
		Router.getInstance().open("inquiries/"+group.id);
	}

}
