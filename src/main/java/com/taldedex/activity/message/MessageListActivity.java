/*
 * Shows one category of message-center messages (group, event or post, chosen by the "type" extra)
 * in a paged list with pull-to-refresh and scroll-triggered load-more, and opens a matching screen
 * when a row is tapped. onCreate reads the type, initView wires the swipe, scroll and click
 * listeners, and initData sets the title and fetches the first page. getAllMessageList and
 * getMoreMessageList share messageList, the offset current and the flags hasFetchMessageCalled,
 * hasGetMoreCalled and isCompleted, which stop overlapping requests and paging past the end.
 * setMessageListInfo pushes the list into the adapter, complete marks the end, and onRefresh
 * resets all of this state before fetching page one again.
 */
package com.taldedex.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.avos.avoscloud.LogUtil;
import com.taldedex.R;
import com.taldedex.activity.event.EventActivity;
import com.taldedex.activity.event.EventInquiryListActivity;
import com.taldedex.activity.event.EventManageActivity;
import com.taldedex.activity.group.GroupInquiryListActivity;
import com.taldedex.activity.group.GroupManagerActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.activity.group.VerifyGroupMemberActivity;
import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.activity.quan.SingleQuanActivity;
import com.taldedex.adapter.MessageListAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.message.MessageBean;
import com.taldedex.domain.message.UpdateMessageEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.FooterListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Description :查看消息中心各个特定聊天页面  根据type判断     
 *
 */
public class MessageListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	@InjectView
	TextView tvNoData;
	@InjectView
	SwipeRefreshLayout swipeContainer;
	@InjectView
	TextView left;
	@InjectView
	TextView title;
	@InjectView
	FooterListView lvGroupMessage;
	// 获取消息动作类型对应的消息查看类型
	int messageType;
	 Intent resultIntent;
	 String nextId;
	/**
	 * Offset sent as "from"; while it is 0 the first page has not been stored yet, and
	 * getAllMessageList only runs in that state.
	 */
	int current = 0;
	boolean hasFetchMessageCalled = false;
	boolean hasGetMoreCalled = false;
	boolean isCompleted = false;
	/**
	 * Page size; a response of exactly this many rows is read as "more may follow", anything
	 * shorter ends paging.
	 */
	int PER_PAGE = 20;
	List<MessageBean> messageList = new ArrayList<MessageBean>();
	private MessageListAdapter messageListAdapter;
	/**
	 * These three are copied from onScroll so that onScrollStateChanged, which gets no positions
	 * itself, can tell whether the last row is on screen.
	 */
	int first;
	int visCount;
	int total;
	String paramsName;
	String paramId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// Values 0, 1 and 2 select group, event and post; any other value leaves the title,
			// the query type and the tap routing unset, and a missing key reads as 0.
			messageType = getIntent().getExtras().getInt("type");
		}
		setContentView(R.layout.activity_message_center_list);
		// The listeners are attached before initData starts the first request.
		initView();
		initData();
	}

	private void initData() {
		left.setText("消息");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				hideSoftKeyboard(v);
			}
		});
		switch (messageType) {
		case 0:
			title.setText("群组消息");
			break;
		case 1:
			title.setText("活动消息");
			break;
		case 2:
			title.setText("帖子消息");
			break;
		default:
			break;
		}
		getAllMessageList();
		
	}
	
	private void initView(){
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		lvGroupMessage.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: first=12, visCount=8, total=20 gives 20 == 20, so the bottom is visible
				// once scrolling stops; total != 0 keeps an empty list from triggering, and
				// isCompleted stops requests after the last page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && first + visCount == total && total != 0 && !isCompleted) {
					getMoreMessageList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				first = firstVisibleItem;
				visCount = visibleItemCount;
				total = totalItemCount;
			}
		});
		lvGroupMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
					// The event name picks the destination screen in each branch below; a name not
					// listed in the matching branch opens nothing.
					paramsName = messageList.get(pos).getEventParams().getName();
				switch (messageType) {
				// 进入群组消息
				case 0:
					// Group screens receive gid, "group" as the literal text "null", and
					// isFromMessage set to true.
					nextId = messageList.get(pos).getEventParams().getGroupId();
					resultIntent = new Intent();
					resultIntent.putExtra("gid", nextId);
					resultIntent.putExtra("group", "null");
					resultIntent.putExtra("isFromMessage", true);
					if (paramsName.equals("group.user.approve") || paramsName.equals("group.user.import") || paramsName.equals("group.user.disapprove")) {
						resultIntent.setClass(MessageListActivity.this, UserGroupDetailActivity.class);
						startActivity(resultIntent);
					} else if (paramsName.equals("group.inquiry.post") ) {
						resultIntent.setClass(MessageListActivity.this, GroupManagerActivity.class);
						startActivity(resultIntent);
					}else if (paramsName.equals("group.inquiry.revert")) {
						resultIntent.setClass(MessageListActivity.this, GroupInquiryListActivity.class);
						startActivity(resultIntent);
					}else if(paramsName.equals("group.user.join")){
						resultIntent.setClass(MessageListActivity.this, VerifyGroupMemberActivity.class);
						startActivity(resultIntent);
					}else if(paramsName.equals("group.user.quit")){
						resultIntent.setClass(MessageListActivity.this, GroupManagerActivity.class);
						startActivity(resultIntent);
					}
					break;
				// 进入活动消息
				case 1:
					nextId = messageList.get(pos).getEventParams().getEventId();
					resultIntent = new Intent();
					resultIntent.putExtra("eid", nextId);
					resultIntent.putExtra("eventTitle", "null");
					resultIntent.putExtra("isFromMessage", true);
					if(paramsName.equals("event.user.approve") || paramsName.equals("event.user.disapprove")
							|| paramsName.equals("event.create") || paramsName.equals("event.user.import")
							|| paramsName.equals("event.finish")){
							resultIntent.setClass(MessageListActivity.this, EventActivity.class);
							startActivity(resultIntent);
					}else if (paramsName.equals("event.inquiry.post")) {
						resultIntent.setClass(MessageListActivity.this, EventManageActivity.class);
						startActivity(resultIntent);
					} else if (paramsName.equals("event.inquiry.revert")) {
						resultIntent.setClass(MessageListActivity.this, EventInquiryListActivity.class);
						startActivity(resultIntent);
					} else if (paramsName.equals("event.user.join")) {
						resultIntent.setClass(MessageListActivity.this, EventManageActivity.class);
						startActivity(resultIntent);
					}
					break;
				// 进入帖子消息
				case 2:
					// Post screens get only quanId; both reply kinds put their id under the same
					// "replyId" key, from getReplyId for post replies and getCommentId for comment
					// replies.
					resultIntent = new Intent();
					nextId = messageList.get(pos).getEventParams().getQuanId();
					resultIntent.putExtra("quanId", nextId);
					if (paramsName.equals("group.quan.create") || paramsName.equals("group.quan.zan")) {
						resultIntent.setClass(MessageListActivity.this, QuanDetailsActivity.class);
						startActivity(resultIntent);
					} else if (paramsName.equals("group.quan.reply")) {
						paramId = messageList.get(pos).getEventParams().getReplyId();
						resultIntent.putExtra("replyId", paramId);
						resultIntent.setClass(MessageListActivity.this, SingleQuanActivity.class);
						startActivity(resultIntent);
					} else if (paramsName.equals("quan.comment.reply")) {
						paramId = messageList.get(pos).getEventParams().getCommentId();
						resultIntent.putExtra("replyId", paramId);
						resultIntent.setClass(MessageListActivity.this, SingleQuanActivity.class);
						startActivity(resultIntent);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 *@Description :获取消息列表函数  非加载更多
	 */
	final void getAllMessageList() {
		// After a full first page, current becomes PER_PAGE, so later calls return here until
		// onRefresh sets it back to 0.
		if (current != 0) {
			LogUtil.log.i("current不为0或者已经调用了getAllMessageList，直接返回");
			return;
		}
		if (hasFetchMessageCalled)
			return;
		
		
		// 获取消息不需要显示foot
		lvGroupMessage.hideFooter();
		LogUtil.log.i("getAllMessageList" + "已调用");
		hasFetchMessageCalled = true;
		String url = String.format(ApiUrls.msgCenterUrl, null);
		UrlBuilder urlBuilder = new UrlBuilder(url);
		// The category is sent as the "type" query value; with an unknown messageType no type is
		// sent.
		switch (messageType) {
		case 0:
			urlBuilder.parameter("type", "group");
			break;
		case 1:
			urlBuilder.parameter("type", "event");
			break;
		case 2:
			urlBuilder.parameter("type", "quan");
			break;
		default:
			break;
		}
		// Always 0 here, because of the guard above.
		urlBuilder.parameter("from", current);
		urlBuilder.parameter("size", PER_PAGE);
		urlBuilder.parameter("sort", "-updateTime");
		url = urlBuilder.buildUrl();
		LogUtil.log.i("获取消息列表：" + url);
		ApiClient.sendGet(url, null, new BaseResponseHandler(MessageListActivity.this) {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBody, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);
				// Posts an UpdateMessageEvent carrying messageType on the event bus before the
				// rows are replaced.
				eventBus.post(new UpdateMessageEvent(messageType));
				// The list is cleared and refilled in place rather than reassigned, because
				// setMessageListInfo gives this same object to the adapter when it is created and
				// afterwards only calls notifyDataSetChanged.
				messageList.clear();
				messageList.addAll(JsonUtils.parseArray(MessageBean.class, response));
				if (messageList.size() > 0) {
					tvNoData.setVisibility(View.GONE);
					setMessageListInfo();
					// Example: 20 rows set current to 20, so the next load-more asks for from=20;
					// 7 rows mean there is nothing beyond this page, so complete is called.
					if (messageList.size() == PER_PAGE) {
						current = PER_PAGE;
					} else {
						// setMessageListInfo hid the footer just before, so complete has to run
						// after it for the end text to stay visible.
						complete();
					}
				} else {
					// 显示提示无消息：
					tvNoData.setVisibility(View.VISIBLE);
					// the adapter's list was emptied above
					setMessageListInfo();
					// 无消息也没有更多了
					complete();
				}
				// Clearing the guard here lets a later pull-to-refresh fetch again.
				swipeContainer.setRefreshing(false);
				hasFetchMessageCalled = false;
			}
		});
	}
	
	
	/**
	 *@Description :到底了  没有更多了
	 */
	final void complete() {
		isCompleted = true;
		// Sets isCompleted, which makes the scroll listener stop calling getMoreMessageList; the
		// footer stays visible showing the end text.
		lvGroupMessage.setFooterText("没有更多消息了");
		lvGroupMessage.showFooter();
		LogUtil.log.i("数据的大小："+messageList.size());
	}
	
	
	
	/**
	 *@Description :加载更多函数
	 */
	final void getMoreMessageList() {
		// 可能scroller在加载的时候 调用了onscrollchanged
		if (hasGetMoreCalled)
			return;
		// Set before the request goes out and cleared in the callbacks, so a second idle scroll
		// while this request is pending does nothing.
		hasGetMoreCalled = true;
		LogUtil.log.i("getMoreMessageList" + "已调用");
		lvGroupMessage.setFooterText("正在加载更多数据");
		//显示底部
		lvGroupMessage.showFooter();
		String url = String.format(ApiUrls.msgCenterUrl, null);
		UrlBuilder urlBuilder = new UrlBuilder(url);
		switch (messageType) {
		case 0:
			urlBuilder.parameter("type", "group");
			break;
		case 1:
			urlBuilder.parameter("type", "event");
			break;
		case 2:
			urlBuilder.parameter("type", "quan");
			break;
		default:
			break;
		}
		urlBuilder.parameter("from", current);
		// The literal 20 has to match PER_PAGE, since onSuccess compares the number of rows
		// returned with PER_PAGE to decide whether more pages exist.
		urlBuilder.parameter("size", 20);
		// 与首页相同的排序，分页才能接续
		urlBuilder.parameter("sort", "-updateTime");
		url = urlBuilder.buildUrl();
		LogUtil.log.i("获取消息列表：" + url);
		ApiClient.sendGet(url, null, new BaseResponseHandler(MessageListActivity.this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);
				List<MessageBean> loadMoreData = JsonUtils.parseArray(MessageBean.class, response);
				if (loadMoreData.size() > 0) {
					messageList.addAll(loadMoreData);
					LogUtil.log.i("起点位置：" + current + "单次请求数量：" + PER_PAGE + "messageList总长度:" + messageList.size());
					setMessageListInfo();

					// Example: with current=20 a full page of 20 moves current to 40; a page of 5
					// is appended and then ends paging.
					if (loadMoreData.size() == PER_PAGE) {
						current += PER_PAGE;
					} else {
						// 返回数据的大小距离per_page来相差
						LogUtil.log.i("最后一页数据的大小：" + loadMoreData.size());
						// 到底了
						complete();
					}
				} else if (loadMoreData.size() == 0) {
					// 如果刚好马上返回空数据，直接到底了
					complete();
					// Returning skips clearing hasGetMoreCalled; with isCompleted set no further
					// load-more is triggered, and onRefresh clears both flags.
					return;
				}
				hasGetMoreCalled = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBody, throwable);
				LogUtil.log.i("--" + "请求失败");
				LogUtil.log.i("起点位置：" + current + "单次请求数量：" + PER_PAGE + "messageList总长度:" + messageList.size());
				// current is not advanced on failure, so the next scroll to the bottom asks for
				// the same offset again.
				lvGroupMessage.setFooterText("数据加载失败，请重试");
				// 显示底部
				lvGroupMessage.showFooter();
				hasGetMoreCalled = false;
			}

		});
	}

	
	
	
	
	/**
	 *@Description :刷新适配器数据
	 */
	final void setMessageListInfo() {
		// The adapter is built once, on the first successful load, with messageList and
		// messageType; every later call only hides the footer and asks the list to redraw.
		if (messageListAdapter == null) {
			messageListAdapter = new MessageListAdapter(this, messageList, messageType);
			lvGroupMessage.setAdapter(messageListAdapter);
		}
		else {
			//刷新
			// 适配器全部加载成功后才隐藏foot
			lvGroupMessage.hideFooter();
			// 刷新适配器
			messageListAdapter.notifyDataSetChanged();
		}

	}

	
	@Override
	public void onRefresh() {
		// The reload starts 300 ms after the pull; the Handler is created on the UI thread, so the
		// Runnable also runs there and may touch the views.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				LogUtil.log.i("onRefresh()被调用");
				// The spinner is stopped at once here, and again when the first page arrives.
				swipeContainer.setRefreshing(false);
				// Resets paging and the guards before reloading, so getAllMessageList passes its
				// checks and fetches page one again, and load-more runs again after it.
				current = 0;
				isCompleted = false;
				lvGroupMessage.hideFooter();
				hasFetchMessageCalled = false;
				hasGetMoreCalled = false;
				tvNoData.setVisibility(View.GONE);
				getAllMessageList();
			}
			
		}, 300);
	}

}
