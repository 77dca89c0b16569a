/*
 * Admin screen for one group, identified by the gid extra. On the first resume initData fetches
 * the group, and its reply calls initViews. Later resumes call initViews directly. initViews sets
 * the header and calls getCounts, which fetches the group's counters and shows badges for pending
 * members and unreplied inquiries, along with a member count. Most rows route by gid and so work
 * before the group has loaded. The bar code row needs the loaded group.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;

import com.readystatesoftware.viewbadger.BadgeView;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.ExtraField;
import com.taldedex.domain.Group;
import com.taldedex.domain.Inquiry;
import com.taldedex.domain.Member;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerActivity extends BaseActivity {
	
	/**
	 * Group id from the launching intent; it builds every request and route until group is loaded.
	 */
	@InjectExtra(key="gid")
	String gid;
	
	@InjectView
	TextView left;
	@InjectView
	TextView title;
	@InjectView
	RelativeLayout editGroupWrap;						//编辑群组
	@InjectView
	RelativeLayout verifyWrap;							//验证群组
	@InjectView
	TextView badgeView;
	@InjectView
	TextView verifyBadgeView;
	@InjectView
	RelativeLayout categoryWrap;						//群组分类
	@InjectView
	RelativeLayout memberWrap;							//群成员
	@InjectView
	TextView memberNum;
	@InjectView
	RelativeLayout addMemberWrap;						//添加会员
	@InjectView
	RelativeLayout dealWithWrap;						//查询选择
	
	public static final String GROUP = "group";
	/**
	 * Null until initData's reply is parsed; onResume checks it to choose between fetching and
	 * refreshing.
	 */
	Group group;
	BadgeView inqueryBadge;
	BadgeView verifyBadge;
	List<Member> members = new ArrayList<Member>();
	List<Inquiry> noReplyInquiries = new ArrayList<Inquiry>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manager);
	}
	
	private void initData(){
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.groupItemUrl, gid));
		// If this request fails, group stays null and the next resume tries again.
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				GroupManagerActivity.this.group = JsonUtils.parseObjectFromBytes(Group.class, responseBody);
				initViews();
			}
			
		});
	}
	
	final void initViews(){
		left.setText(R.string.back);
		title.setText(R.string.group_manager);
		
		getCounts();
	}
	
	//创建badgeView
	final BadgeView createBadge(String text,View v){
		BadgeView badgeView = new BadgeView(this, v);
		badgeView.setText(text);
		badgeView.setBadgePosition(BadgeView.POSITION_CENTER);
		return badgeView;
	}
	
	/**
	 * Each badge is created once and reused, so a repeat resume changes its text instead of
	 * building another badge on the same view.
	 */
	BadgeView verifyBv, inquiryBv;
	//获取自定义字段未处理数量及群成员数量
	void getCounts(){
		UrlBuilder builder;
		// Before the group arrives the gid extra is used. After that the loaded group's id is
		// used.
		if(group==null){
			builder = new UrlBuilder(String.format(ApiUrls.groupExtraUrl, gid));
		}else{
			builder = new UrlBuilder(String.format(ApiUrls.groupExtraUrl, group.id));
		}
		// Four counters are asked for. Only pendingMemberNum, notRevertNum and applyVerifyUserNum
		// are read from the reply.
		builder.parameter("fields", "inquiryNum,applyVerifyUserNum,pendingMemberNum,notRevertNum");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				ExtraField field = JsonUtils.parseObjectFromBytes(ExtraField.class, responseBody);
				// For example, pendingMemberNum 3 shows the anchor view with a badge reading "3".
				// A later 0 hides the badge but leaves the anchor view's visibility as it was.
				if(field.pendingMemberNum>0){
					verifyBadgeView.setVisibility(View.VISIBLE);
					if(verifyBv==null){
						verifyBv = createBadge(field.pendingMemberNum+"", verifyBadgeView);
					}else{
						verifyBv.setText(field.pendingMemberNum+"");
					}
					verifyBv.show();
				}else{
					if(verifyBv!=null)
						verifyBv.hide();
				}
				if(field.notRevertNum>0){
					badgeView.setVisibility(View.VISIBLE);
					if(inquiryBv==null){
						inquiryBv = createBadge(field.notRevertNum+"", badgeView);
					}else{
						inquiryBv.setText(field.notRevertNum+"");
					}
					inquiryBv.show();
				}else{
					if(inquiryBv!=null)
						inquiryBv.hide();
				}
				
				// The member count row shows applyVerifyUserNum, not pendingMemberNum.
				memberNum.setText(field.applyVerifyUserNum+"");
				
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Once the group is loaded, returning to this screen only refreshes the header and the
		// counters.
		if(group==null){
			initData();
		}else{
			initViews();
		}
	}
	
	@OnClick(id=R.id.left_area)
	void clickLeft(){
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, then clickLeft calls finish as the back button
		// does.
		clickLeft();
	}
	@OnClick(id=R.id.verify_manager)
	void clickVerifyWrap(){
		// The gid extra is the group's id, so the rows open before initData's request has come.
		Router.getInstance().open("verifyGroup/"+gid);
		
	}
	
	@OnClick(id=R.id.group_category)
	void clickCategoryWrap(){
		Router.getInstance().open("gid/"+gid+"/type/G");
	}
	
	@OnClick(id=R.id.query_wrap)
	void clickDealWithWrap(){
		Router.getInstance().open("dealwithInquiries/"+gid);
	}
	
	@OnClick(id=R.id.add_member)
	void clickAddMemberWrap(){
		Router.getInstance().open("importMember/"+gid);
	}
	
	@OnClick(id=R.id.members)
	void clickMemberWrap(){
		Intent intent = new Intent(this, ManageGroupMemberActivity.class);
		// The member screen reads the group id under "gid".
		intent.putExtra("gid", gid);
		startActivity(intent);
	}
	@OnClick(id=R.id.edit_group)
	void clickEditGroupWrap(){
		Intent intent = new Intent(GroupManagerActivity.this, CreateGroupActivity.class);
		// The edit screen gets the group id, not a Group object, under the "group" key, plus a
		// flag marking that it was opened from this screen.
		intent.putExtra("group", gid);
		intent.putExtra("is_from_manager_flag", true);
		startActivity(intent);
	}
	@OnClick(id=R.id.bar_code)
	void clickBarCode(){
		// the code shows the group's name, so it waits for the group
		if(group==null){
			return;
		}
		Intent intent = new Intent(this, BarTwoActivity.class);
		intent.putExtra(GROUP, group);
		startActivity(intent);
	}
	
}
