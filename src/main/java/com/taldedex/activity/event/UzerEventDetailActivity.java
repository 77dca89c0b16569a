/*
 * Shows the detail screen of one event named by the "eid" extra. onCreate sets the fixed header
 * text, hides the join area and calls initData, whose event request drives every later request.
 * Once the event parses, setEventInfo fills the views on the UI thread and asks for the team name
 * and the HTML introduction, while the member request decides whether the manage controls or the
 * join button appear. The event, the membership record, the team id and name and the share text
 * are kept in fields that click handlers read later, so most handlers do nothing until the event
 * has arrived. Bus subscribers switch the join and manage areas, and the pending-application badge
 * is refreshed by a separate request.
 */
package com.taldedex.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.EventExtra;
import com.taldedex.domain.EventIntro;
import com.taldedex.domain.Group;
import com.taldedex.domain.GroupMember;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.User;
import com.taldedex.domain.event.event.UpdateEventEvent;
import com.taldedex.domain.event.event.UpdateEventJoinButtonEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class UzerEventDetailActivity extends BaseActivity {
	@InjectView TextView startTime;//活动进行时间
	@InjectView TextView enterTime;//活动报名时间
	@InjectView TextView peopleType;//参加人数类型
	@InjectView TextView peopleNum;//参加人数 
	@InjectView TextView startAddress;//活动地点
	@InjectView TextView costType;//活动费用
	@InjectView TextView appraisePoint;//评价
	@InjectView TextView inquiryNum;//咨询数
	@InjectView TextView groupId;//团队名称
	
	/**
	 * Null until initData's request parses; handlers that test it for null ignore taps before
	 * then.
	 */
	Event event=null;
	/**
	 * Set only for a logged-in user; it stays null for guests or when the member request parses to
	 * nothing, which clickAppraiseWrap passes on as not a member.
	 */
	GroupMember groupMember=null;
	
	@InjectView private TextView left;//返回
	@InjectView private TextView title;//标题
	@InjectView ImageView right;//分享
	@InjectView private TextView eventName;//活动名称
	@InjectView TextView applyVerifyUserNum;//通过用户数量
	@InjectView WebView introduction;//活动简介
	@InjectView ImageView logo;
	@InjectView ImageView manager;//管理按钮
	@InjectView private Button join;//加入
	@InjectView private Button exit;//退出
	@InjectView LinearLayout manageWrap;
	@InjectView RelativeLayout groupLayout;
	@InjectExtra(key = "eid") String eid;
	@InjectExtra(key = "eventTitle") private String nameString;
	@InjectView private LinearLayout joinWrap;
	@InjectView private TextView manangerMember;//会员管理
	@InjectView private TextView smsMember;//短信通知
	@InjectView private TextView addMember;//导入会员
	@InjectView private TextView other;//其他管理
	@InjectView private RelativeLayout verifyMember;//审核会员
	@InjectView private RelativeLayout inqueryWrap;//活动答疑
	@InjectView private RelativeLayout appraiseWrap;//评价
	@InjectView RelativeLayout exitWrap;
	@InjectView LinearLayout status;
	List<Member> members = new ArrayList<Member>();
	/**
	 * Filled by the team request in setEventInfo and used by clickGroupLayout to build its route;
	 * they stay null until that answer arrives.
	 */
	String groupsId;
	String groupName;
	/**
	 * Taken from the introduction answer and used as the share dialog text; it is null until then.
	 */
	String shareText;
	/**
	 * Compared with event.status to pick the status banner drawable; only STATUS_ENROLLING makes
	 * setJoinButton show the join area.
	 */
	public static final int STATUS_ENROLLING = 1;// 报名中
	public static final int STATUS_NOT_STARTED = 2;// 未开始
	public static final int STATUS_ONGOING = 3; // 精彩进行中
	public static final int STATUS_ENDED = 4;// 已结束
	public static final int STATUS_CANCELLED = 5;// 已撤销
	/*初始化数据*/
	private void initData(){
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventUrl, eid));
		// Asks for the computed counters and rating in the same answer, so setEventInfo can show
		// them without another request.
		url.parameter("fields", "inquiryNum,appraisePoint,applyVerifyUserNum,applyUserNum");
		ApiClient.sendGet(url.buildUrl(), null, new BaseResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				event = JsonUtils.parseObjectFromBytes(Event.class, responseBody);
				// Stored in the app session under "eventResource" even when parsing gave null.
				app.session.put("eventResource", event);
				if(event!=null){
					right.setVisibility(View.VISIBLE);
				}
				if(event!=null){
					// The owner gets the manage icon and menu at once, without waiting for the
					// member request.
					if(event.ownerUserId.equals(User.currentUser().uid)){
						manager.setVisibility(View.VISIBLE);
						manageWrap.setVisibility(View.VISIBLE);
					}
				}
				// This runs before setEventInfo and uses event.id, so event must already be parsed
				// here; an answer that does not parse leaves nothing to show or to join.
				if(event==null){
					return;
				}
				getVerifyNum();
				setEventInfo(event);
				
					// Guests skip the member request and get the join button by event status
					// alone.
					if(JsonUtils.isLoginValid(mContext)){
					// 获取群成员信息
						ApiClient.sendGet(String.format(ApiUrls.eventMemberUrl, eid,User.currentUser().uid), null, new BaseResponseHandler(UzerEventDetailActivity.this) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								groupMember  = JsonUtils.parseObjectFromBytes(GroupMember.class, responseBody);
								if(groupMember!=null){
									// Only a verified member ("Y") gets the manage icon; of those
									// only an admin also gets the management menu and another
									// badge refresh.
									if(StringUtils.isNotBlank(groupMember.isVerify)&&groupMember.isVerify.equals("Y")){
										manager.setVisibility(View.VISIBLE);
										if("Y".equals(groupMember.isAdmin)){
											manageWrap.setVisibility(View.VISIBLE);
											getVerifyNum();
										}
									}else{
										// Unverified applicants and users without a member record
										// lose the exit menu and see the join area only while the
										// event is enrolling.
										exitWrap.setVisibility(View.GONE);
										setJoinButton(event.status);
									}
								}else{
									exitWrap.setVisibility(View.GONE);
									setJoinButton(event.status);
								}
							}
						});
					}else{
						setJoinButton(event.status);
					}
				} 
		});
	}
	
	/*显示活动信息*/
	final void setEventInfo(final Event event){
		// The whole view update runs on the UI thread; a status outside 1 to 5 leaves the banner
		// background unchanged.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (event.status) {
				case STATUS_ENROLLING:
					status.setBackgroundResource(R.drawable.event_status1);
					break;
				case STATUS_NOT_STARTED:
					status.setBackgroundResource(R.drawable.event_status2);
					break;
				case STATUS_ONGOING:
					status.setBackgroundResource(R.drawable.event_status3);
					break;
				case STATUS_ENDED:
					status.setBackgroundResource(R.drawable.event_status4);;
					break;
				case STATUS_CANCELLED:
					status.setBackgroundResource(R.drawable.event_status5);
					break;
				default:
					break;
				}
				
				// 设置头像
				if (StringUtils.isNotBlank(event.logo)) {
					// The logo field holds a JSON object; its content URL is shown here, while
					// showShare uses its icon URL.
					Portrait p = JSON.parseObject(event.logo, Portrait.class);
					app.imageLoader.displayImage(p.content, logo);
				}
				
				// 设置时间
				String sTime =  event.getStartTime(event.startTime);
				String eTime =  event.getStartTime(event.endTime);
				
				String enterSTime =  event.getStartTime(event.enterStartTime);
				String enterETime =  event.getStartTime(event.enterEndTime);
				
				startTime.setText(sTime+" - "+eTime+" 进行");
				enterTime.setText(enterSTime+" - "+enterETime+" 报名");
				
				// 设置报名类型
				if(event.peopleType==1)peopleType.setText("不限");
				if(event.peopleType==2)peopleType.setText("限制");
				
				//设置报名人数、通过人数
				peopleNum.setText(event.applyUserNum+"人申请  |  "+event.applyVerifyUserNum+"人通过");
				
				// 设置地点
				StringBuilder address = new StringBuilder();
				// Area names and detailed address are joined by one space; if both are blank the
				// view shows only that space.
				if(StringUtils.isNotBlank(event.toAreaNames))
					address.append(event.toAreaNames);
				address.append(" ");
				if(StringUtils.isNotBlank(event.endAddress))
					address.append(event.endAddress);
				
				startAddress.setText(address);
				
				// 设置费用
				if(event.costType.equals("quota"))
					costType.setText(event.costNumber+"");
				else 
					costType.setText(event.getCostType(event.costType));
				
				// 设置评分
				if(event.appraisePoint.equals("0"))
					appraisePoint.setText("暂无评价");
				else
					appraisePoint.setText(event.appraisePoint+"分");
					
				// 设置咨询数
				inquiryNum.setText(event.inquiryNum+"");
				
				// 设置团队
				if(event.type.equals("individual")){
					groupLayout.setVisibility(View.GONE);
				}else{// 设置团队名
				ApiClient.sendGet(String.format(
						ApiUrls.groupNoFieldsUrl, event.groupId), null,
						new BaseResponseHandler(UzerEventDetailActivity.this) {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								Group g = JsonUtils.parseObjectFromBytes(
										Group.class, responseBody);
								
								groupsId=g.id;
								groupName = g.name;
								groupId.setText(g.name);
							}
						});
				}
				// The approved count is written only when positive, so zero keeps the layout's
				// text.
				if(event.applyVerifyUserNum>0){
					applyVerifyUserNum.setText(event.applyVerifyUserNum+"");
				}
				// 获取活动简介
				ApiClient.sendGet(String.format(ApiUrls.eventIntroUrl,
						event.id), null, new BaseResponseHandler(
						UzerEventDetailActivity.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						EventIntro e = JsonUtils.parseObjectFromBytes(
								EventIntro.class, responseBody);
						shareText = e.shareText;
						introduction.loadDataWithBaseURL(null, e.content, "text/html", "utf-8", null);
					}
				});
			}
		});
	}
	
	/**
	 * On this bus message the screen switches to the non-member view: manage icon and exit menu
	 * hidden, join area shown, pending badge refreshed.
	 */
	@Subscribe
	public void onUpdateEventActivity(UpdateEventEvent event){
		manager.setVisibility(View.GONE);
		exitWrap.setVisibility(View.GONE);
		joinWrap.setVisibility(View.VISIBLE);
		updateVerifyBadgeView();
	}
	
	/**
	 * On this bus message the screen switches to the member view: manage icon shown, join area
	 * hidden.
	 */
	@Subscribe
	public void onUpdateEventJoinButtonEvent(UpdateEventJoinButtonEvent event){
		manager.setVisibility(View.VISIBLE);
		joinWrap.setVisibility(View.GONE);
	}
	
	/* 显示分享 */
	private void showShare() {
		// Sharing needs the loaded event; a tap before then does nothing.
		if(event!=null){
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher,this.getString(R.string.app_name));
			// title标题
			oks.setTitle(event.title);
			oks.setTitleUrl(event.link);
			// text是分享文本
			oks.setText(shareText);
			
			// Uses the logo's icon URL when the logo parses, otherwise a fixed image address.
			Portrait p = JSONObject.parseObject(event.logo, Portrait.class);
			if(p!=null){
				oks.setImageUrl(p.icon);
			}else {
				oks.setImageUrl("http://www.share-site.example/static/images/base/logo.png?v=1218");
			}
			oks.setUrl(event.link);
			// comment是对这条分享的评论
			oks.setComment("我是测试评论文本");
			// site是分享此内容的网站名称
			oks.setSite(this.getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(event.link);
			// 启动分享GUI
			oks.show(this);
		}
	}

	/*点击右上角的分享大按钮*/
	@OnClick(id = R.id.btn_right)
	void clickRight() {
		showShare();
	}

	/*
	 * 显示按钮
	 */
	public void showJoinButton() {
			joinWrap.setVisibility(View.VISIBLE);
	}
	/*
	 * 隐藏按钮
	 * */
	public void hideJoinButton() {
			joinWrap.setVisibility(View.GONE);
	}

	/*点击加入按钮*/
	@OnClick(id = R.id.join)
	public void clickJoin() {
		super.analytics("活动_加入_点击加入");
		// Guests are sent to login in a new task; logged-in users open the join route with the eid
		// extra.
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
		} else {
			Router.getInstance().open("eid/"+eid);
		}
	}
	
	@OnClick(id = R.id.exit)
	public void clickExitBtn(){
		// This route uses the numeric event id from the loaded event, not the eid extra.
		if(event!=null)
			Router.getInstance().open("eventid/"+event.id);
	}

	/*点击返回按钮*/
	@OnClick(id = R.id.btn_left)
	public void clickLeft() {
		finish();
	}

	/*点击申请审核中*/
	@OnClick(id = R.id.verifyMember)
	void clickVerifyMember() {
		if(event!=null)
			Router.getInstance().open("verifyEvent/"+event.id);
	}

	@OnClick(id = R.id.memberWrap)
	void clickMemberWrap(){
		if(event!=null)
			Router.getInstance().open("groupMember/"+eid+"/type/2");
	}
	
	@OnClick(id = R.id.addMember)
	void clickAddMember(){
		if(event!=null){
			// Team events open the import middle screen with the whole event; events with groupId
			// 0 import directly by route.
			if(event.groupId!=0){
				Intent intent = new Intent();
				intent.setClass(mContext,ImportMiddleActivity.class);
				intent.putExtra("event", event);
				startActivity(intent);
			}else{
				Router.getInstance().open("importEventMember/"+event.id);
			}
		}
	}
	@OnClick(id = R.id.inqueryWrap)
	void clickInquery() {
		Intent intent = new Intent();
		intent.setClass(mContext, EventInquiryListActivity.class);
		intent.putExtra("eid", eid);
		startActivity(intent);
	}
	@OnClick(id = R.id.appraiseWrap)
	void clickAppraiseWrap() {
		if(event!=null){
			Bundle bundle = new Bundle();
			bundle.putString("eid", eid);
			bundle.putString("appraisePoint", event.appraisePoint);
			bundle.putString("appraiseNum", event.appraiseNum);
			// isMember carries the member's verify flag, or "N" when no member record was loaded.
			if(groupMember==null)
				bundle.putString("isMember", "N");
			else
				bundle.putString("isMember", groupMember.isVerify);
			ActivityNavigator.startActivityWithBundle(this, EventPraiseActivity.class, bundle);
		}
	}
	@OnClick(id = R.id.smsMember)
	void clickSmsMember() {
		if(event!=null){
			Intent intent = new Intent();
			intent.setClass(mContext, SendFreeSmsActivity.class);
			intent.putExtra("event", event);
			startActivity(intent);
		}
	}
	@OnClick(id = R.id.groupLayout)
	void clickGroupLayout(){
		Router.getInstance().open("gid/"+groupsId+"/name/"+groupName);
	}

	@OnClick(id = R.id.manageWrap)
	void clickManagerEvent(){
		// Tapping the manage menu area closes the exit popup.
		exitWrap.setVisibility(View.GONE);
	}
	@OnClick(id = R.id.managerMember)
	void clickManagerMember(){
		if(event!=null){
			Intent intent = new Intent(this,ManageEventMemberActivity.class);
			intent.putExtra("eid", event.id);
			startActivity(intent);
		}
	}
	@OnClick(id = R.id.other)
	void clickOther(){
		if(event!=null){
			Intent intent = new Intent(this,EventManageActivity.class);
			intent.putExtra("event", event);
			startActivity(intent);
			exitWrap.setVisibility(View.GONE);
			// This screen finishes after opening management, so going back from management does
			// not return here.
			finish();
		}
	}
	@OnClick(id = R.id.manageBtn)
	public void clickManger(){
		// The manage icon toggles the exit popup between shown and gone.
		if(exitWrap.getVisibility()==View.GONE){
			exitWrap.setVisibility(View.VISIBLE);
		}else{
			exitWrap.setVisibility(View.GONE);
		}
	}
	@OnClick(id = R.id.cancel)
	public void clickCancel(){
		exitWrap.setVisibility(View.GONE);
	}
	
	/**
	 * Created on the first positive pending count, anchored to verifyNum, then reused and only
	 * shown or hidden.
	 */
	BadgeView verifyBv;
	
	/**
	 * 显示待审核数量标记
	 * 
	 */
	void getVerifyNum() {
		updateVerifyBadgeView();
	}

	public void updateVerifyBadgeView() {
		// Reads event.id, so it must only run once the event field is set, as initData ensures
		// before calling getVerifyNum.
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.eventExtraUrl, event.id));
		builder.parameter("fields", "pendingMemberNum");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				EventExtra e = JsonUtils.parseObjectFromBytes(EventExtra.class, responseBody);
				//设置待审核数量标识
				if (e.pendingMemberNum > 0) {
					if (verifyBv == null) {
						verifyBv = new BadgeView(mContext, verifyNum);
						verifyBv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					}
					verifyBv.setText(e.pendingMemberNum + "");
					verifyBv.show();
				} else {
					if (verifyBv != null) {
						verifyBv.hide();
					}
				}
			}
		});
	}

	@InjectView TextView verifyNum;	// 未处理申请数量
	
	public void setJoinButton(int eventStatus) {
		System.out.println("活动状态："+ eventStatus);
		// 设置加入与查看
		if(eventStatus==STATUS_ENROLLING){
			showJoinButton();
		}else {
			hideJoinButton();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity_uzerdetail);
		// The share icon is invisible but keeps its space until the event loads; the join area
		// stays gone until status and membership decide.
		right.setVisibility(View.INVISIBLE);
		left.setText(R.string.app_back);
		title.setText("活动内容");
		exit.setText(R.string.exit_wrap);
		eventName.setText(nameString);
		joinWrap.setVisibility(View.GONE);
		initData();
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the "event" session entry and stops the share SDK that showShare initialises.
		app.session.remove("event");
		ShareSDK.stopSDK(mContext);
	}
}
