/*
 * Lets the user pick members of an event, optionally by category tab, and hands them to
 * SmsContentActivity to compose a free SMS. onCreate first sets memberNum to the event total. It
 * then builds the views and the remaining-count request in initView and loads the first page of
 * all members. Category tabs arrive asynchronously, and each click reloads the shared members list
 * for that tab. Scrolling to the end fetches further pages, while initPage and complete swap the
 * footer between the loading and end views. The send button passes either the chosen member ids or
 * the stored member count, and a posted UpdateSendSmsEvent clears the tabs and reruns initView.
 */
package com.taldedex.activity.event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.log.L;

import com.taldedex.R;
import com.taldedex.adapter.ImportGroupMembersAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Category;
import com.taldedex.domain.CategoryInfo;
import com.taldedex.domain.Event;
import com.taldedex.domain.Member;
import com.taldedex.domain.Sms;
import com.taldedex.domain.event.event.UpdateSendSmsEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class SendFreeSmsActivity extends BaseActivity {
	@InjectView
	TextView left, title, smsRemain;
	@InjectView
	RelativeLayout emptyLayout;

	@InjectExtra(key = "event")
	Event event;
	// list
	@InjectView
	ListView memberList;
	ImportGroupMembersAdapter adapter = null;// 自定义adapter
	/**
	 * Page step for current; requests also hard-code size 20, so both must change together.
	 */
	int PER_PAGE = 20;

	// 段落
	int current = 0;
	/**
	 * Set by complete when a page comes back short or empty; scroll loading stays off until
	 * initPage clears it.
	 */
	boolean isCompleted = false;// 数据是否加载结束
	/**
	 * Shared by the adapter, item clicks, getCheckNum and clickSend; cleared on each reload and
	 * appended page by page, so indexes match list rows.
	 */
	List<Member> members = new ArrayList<Member>();
	// 分页
	private View endView;// 底部加载容器
	/**
	 * firstVisibleItem + visibleItemCount from the latest scroll, compared with the adapter count
	 * to detect the end.
	 */
	int lastItemIndex;// 到达最后一项的索引
	// 组
	List<Category> categorys = new ArrayList<Category>();
	@InjectView
	LinearLayout typesWrap;

	/**
	 * True while a non-"all" tab is shown; it picks the category URL for further pages and lets
	 * clickSend send all loaded members when none are checked.
	 */
	boolean isFromCategory = false;

	/**
	 * Id of the selected tab, "all" for the first, synthetic tab.
	 */
	String cid = "";

	@InjectView
	Button sendBtn;
	/**
	 * Count passed on when sending to the whole event; it starts as the event's applyVerifyUserNum
	 * and is replaced by a category's detail reply.
	 */
	String memberNum;
	/**
	 * The page request in flight, or null. Scrolling asks for no further page while one is
	 * pending, and a reply that is no longer the pending one (another tab was chosen since) is
	 * dropped.
	 */
	BaseResponseHandler pending;

	void initView() {
		left.setText(R.string.back);
		title.setText(R.string.send_free_sms);
		// Fetches the remaining free SMS count for the header, independently of the member list.
		ApiClient.sendGet(String.format(ApiUrls.eventSmsRemainUrl, event.id), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Sms sms = JsonUtils.parseObjectFromBytes(Sms.class, responseBody);
				smsRemain.setText("共有" + sms.freeCount + "条免费短信");
			}
		});
		getCategorys();

		memberList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is a row the adapter does not count, so the end is reached at the
				// count or one past it. For example, with 20 members, first visible 10 and 11
				// visible, 21 equals 20 + 1. A page is then requested unless loading has finished
				// or a request is still pending.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && (lastItemIndex == adapter.getCount() || lastItemIndex == adapter.getCount() + 1)
						&& !isCompleted && pending == null) {
					getMoreGroupMember();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});
		memberList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Toggles both the checkbox and the member's isSelect, which getCheckNum and
				// clickSend read.
				Member member = members.get(position);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					member.isSelect = false;
				} else {
					checkBox.setChecked(true);
					member.isSelect = true;

				}

				// Shows the checked count, or falls back to the send-all label when none are
				// checked.
				if (getCheckNum() > 0) {
					sendBtn.setText("给选中" + getCheckNum() + "人发短信");
				} else {
					sendBtn.setText(R.string.send_all_free_sms);
				}

			}
		});
		endView = getLayoutInflater().inflate(R.layout.listview_loading, null);
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		memberList.addFooterView(endView);

	}

	// 获取分组
	private void getCategorys() {
		// Starts with a synthetic "all" entry so tab 0 loads every event member; server categories
		// are appended after it, and tabs are built only once they arrive.
		categorys.clear();
		String categoryUrl = new UrlBuilder(String.format(ApiUrls.eventCategoriesListUrl, event.id)).buildUrl();
		Category allCategory = new Category();
		allCategory.id = "all";
		allCategory.name = "全部";
		categorys.add(allCategory);

		ApiClient.sendGet(categoryUrl, null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				categorys.addAll(JsonUtils.parseArray(Category.class, responseBody));
				setCategorysInfo(categorys);

			}
		});

	}

	// 获取群成员
	final void getEventMember() {
		// Resets paging and the footer, then empties members before the page at offset 0 is
		// requested.
		initPage();
		members.clear();
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventMembersListUrl, event.id));
		url.parameter("from", current);
		url.parameter("size", 20);
		url.parameter("sort", "+id");
		ApiClient.sendGet(url.buildUrl(), null, pending = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pending != this) {
					return;
				}
				// Clearing pending before processing lets the scroll listener ask for the next
				// page.
				pending = null;
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				if (members.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					setMemberInfo();

					// A page shorter than PER_PAGE ends loading: with current 0 and 15 members, 0
					// + 20 > 15 calls complete, while 20 members leaves more to fetch.
					if (current + PER_PAGE > members.size()) {
						complete();

					}

				} else {
					memberList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					// An empty result also ends loading, so scrolling asks for nothing more.
					complete();
				}

			}
		});

	}

	/**
	 * Loads a category's members without from, size or sort parameters, marking the list as
	 * category-sourced so later pages use the category URL with cid.
	 */
	final void getMemberByCategory(final String category) {
		initPage();
		members.clear();
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.categoryUsersUrl, category));

		ApiClient.sendGet(url.buildUrl(), null, pending = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pending != this) {
					return;
				}
				pending = null;
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				setMemberInfo();
				isFromCategory = true;
				if (members.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					if (current + PER_PAGE > members.size()) {
						complete();
					}

				} else {
					memberList.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Advances current by PER_PAGE before building the URL; after the first page, for example,
	 * current becomes 20 and from=20 is sent.
	 */
	final void getMoreGroupMember() {
		// 获取更多群成员
		L.d("getGroupMember");
		L.d("before" + members.size());

		UrlBuilder url;
		if (isFromCategory) {
			url = new UrlBuilder(String.format(ApiUrls.categoryUsersUrl, cid));
		} else {
			url = new UrlBuilder(String.format(ApiUrls.eventMembersListUrl, event.id));
		}

		current += PER_PAGE;
		url.parameter("from", current);
		url.parameter("size", 20);
		url.parameter("sort", "+id");
		ApiClient.sendGet(url.buildUrl(), null, pending = new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (pending != this) {
					return;
				}
				pending = null;
				members.addAll(JsonUtils.parseArray(Member.class, responseBody));
				setMemberInfo();
				// The same end test runs against the running total: with current 20, 40 members
				// keeps loading, while 35 calls complete.
				if (current + PER_PAGE > members.size()) {
					complete();

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only the pending request rolls its offset back, so a stale failure leaves a
				// newer request's state untouched.
				if (pending == this) {
					pending = null;
					// the page that failed is asked for again at the next stop, not skipped
					current -= PER_PAGE;
				}
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});

	}

	/**
	 * Builds one tab per category in list order. getChildAt(i) returns the button just added only
	 * if typesWrap started empty, which is why onUpdateSendSms clears it first.
	 */
	final void setCategorysInfo(final List<Category> list) {
		for (int i = 0; i < list.size(); i++) {
			Button c = new Button(mContext);
			c = (Button) LayoutInflater.from(mContext).inflate(R.layout.tab_category, null);
			// The first tab ("all") starts highlighted to match the all-members load from
			// onCreate.
			if (i == 0) {
				c.setBackgroundColor(Color.WHITE);
			}
			if (i < list.size()) {
				c.setText(list.get(i).name);
			}
			typesWrap.addView(c);
			final Button button = (Button) typesWrap.getChildAt(i);
			final int position = i;
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears every tab's background before marking the clicked one, leaving a
					// single white tab.
					for (int i = 0; i < typesWrap.getChildCount(); i++) {
						Button c = (Button) typesWrap.getChildAt(i);
						c.setBackgroundColor(Color.TRANSPARENT);

					}
					button.setBackgroundColor(Color.WHITE);
					// 调用接口
					cid = list.get(position).id;
					if (cid.equals("all")) {
						sendBtn.setText(R.string.send_all_free_sms);
						isFromCategory = false;

						// Choosing "all" restores the event total as memberNum and reloads from
						// offset 0.
						memberNum = event.applyVerifyUserNum + "";
						getEventMember();

					} else {
						sendBtn.setText(R.string.chat_info_invite);
						// A send pressed before the category's members arrive is refused, not sent
						// to the whole event.
						isFromCategory = true;
						ApiClient.sendGet(String.format(ApiUrls.categoryDetailUrl, cid), null, new BaseResponseHandler(SendFreeSmsActivity.this) {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								CategoryInfo categoryInfo = JsonUtils.parseObjectFromBytes(CategoryInfo.class, responseBody);
								// Filled in asynchronously; a reply that comes after another tab was
								// chosen leaves that tab's count alone.
								if (list.get(position).id.equals(cid)) {
									memberNum = categoryInfo.memberNum;
								}
								
							}
						});
						
						// Runs alongside the detail request, and the two replies can arrive in
						// either order.
						getMemberByCategory(cid);
					}

				}
			});
		}

	}

	/**
	 * The first call creates the adapter over the shared members list, so later calls need only
	 * notifyDataSetChanged; attaching it also removes the current footer.
	 */
	final void setMemberInfo() {

		if (adapter == null) {

			adapter = new ImportGroupMembersAdapter(this, members);
			memberList.setAdapter(adapter);
			memberList.removeFooterView(endView);

		} else {
			adapter.notifyDataSetChanged();

		}

	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.send_btn)
	void clickSend() {
		// Ids are sent when any member is checked or a category tab is shown; otherwise only the
		// whole-event count is passed.
		if (getCheckNum() != 0 || isFromCategory) {
			StringBuilder userIds = new StringBuilder();
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).isSelect) {
					userIds.append(members.get(i).id + ",");
				}

				// With a category tab and nothing checked, every loaded member of the category is
				// added.
				if (isFromCategory && getCheckNum() == 0) {
					userIds.append(members.get(i).id + ",");
				}

			}
			// 分组内没有成员
			if (userIds.length() == 0) {
				toast("请选择成员");
				return;
			}
			// Drops the trailing comma: "3,7," becomes "3,7".
			userIds.deleteCharAt(userIds.length() - 1);

			Intent intent = new Intent();
			intent.setClass(mContext, SmsContentActivity.class);
			intent.putExtra("event", event);
			intent.putExtra("userIds", userIds.toString());
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, SmsContentActivity.class);
			intent.putExtra("event", event);
			intent.putExtra("memberNum", memberNum);
			// A count of "0" shows a toast instead of opening the compose screen.
			if (memberNum.equals("0")) {
				toast("请选择成员");
			} else {
				startActivity(intent);
			}
		}

	}

	/**
	 * Swaps in the non-selectable end footer and stops further page requests until initPage runs.
	 */
	void complete() {
		memberList.removeFooterView(endView);
		endView = LayoutInflater.from(mContext).inflate(R.layout.listview_end, null);
		memberList.addFooterView(endView, null, false);
		isCompleted = true;

	}

	/**
	 * Counts members with isSelect set, rescanning the whole loaded list on each call.
	 */
	int getCheckNum() {
		List<Member> list = new ArrayList<Member>();
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).isSelect) {
				list.add(members.get(i));
				System.out.println(members.get(i).nickName);
			}
		}

		return list.size();
	}

	/**
	 * Starts paging over: offset 0, loading allowed, and a non-selectable loading footer in place
	 * of the previous one.
	 */
	void initPage() {
		current = 0;
		isCompleted = false;
		memberList.removeFooterView(endView);
		endView = LayoutInflater.from(mContext).inflate(R.layout.listview_loading, null);
		memberList.addFooterView(endView, null, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_free_sms);

		// Set before initView and any send; it starts as the event total.
		memberNum = event.applyVerifyUserNum + "";
		initView();
		getEventMember();

	}

	@Subscribe
	public void onUpdateSendSms(UpdateSendSmsEvent e) {
		typesWrap.removeAllViews();
		initView();

	}

}
