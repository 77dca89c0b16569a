/*
 * Shows an event's inquiries as a list loaded 20 at a time, with an empty view when there are
 * none. Start-up posts UpdateGroupInquiryEvent, and onUpdateGroupInquiryEvent loads the first page
 * from offset 0 into inquiries. setInquiryInfo binds or refreshes the adapter and installs a
 * scroll listener that calls getMoreInquiry when scrolling stops at the bottom. current,
 * isCompleted and the end footer together track paging: complete() adds the footer and stops
 * further loads, and a refresh resets all three.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;

import com.taldedex.R;
import com.taldedex.adapter.GroupInquiriesAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Inquiry;
import com.taldedex.domain.event.group.UpdateGroupInquiryEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动Ｑ＆Ａ列表
 * 
 */
public class EventInquiryListActivity extends BaseActivity {

	@InjectView
	ListView inquiryList;
	@InjectExtra(key = "eid")
	private String eid;
	private View endView;

	/**
	 * Grows by each page and is cleared on refresh; setInquiryInfo hands it to the adapter.
	 */
	List<Inquiry> inquiries = new ArrayList<Inquiry>();

	@InjectView
	RelativeLayout emptyLayout;
	@InjectView
	TextView left;
	@InjectView
	TextView right;
	@InjectView
	TextView title;
	GroupInquiriesAdapter adapter;
	/**
	 * Set once a short or empty answer shows there is no more to load; while true the scroll
	 * listener calls no getMoreInquiry.
	 */
	boolean isCompleted = false;
	/**
	 * Offset of the last page requested, in steps of PER_PAGE: 0, 20, 40 and so on.
	 */
	int current = 0;
	int PER_PAGE = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_inquiry_list);
		initViews();
		initData();

	}

	private void initData() {
		// The first load goes through the same event as later refreshes.
		eventBus.post(new UpdateGroupInquiryEvent());
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		left.setText(R.string.back);
		title.setText(R.string.event_inquiry_list);
		right.setText(R.string.create);
		right.setVisibility(View.VISIBLE);

		endView = LayoutInflater.from(mContext).inflate(
				R.layout.footer_scroll_end, null);
		endView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Added before any adapter is set and taken off in setInquiryInfo when the first adapter
		// is attached; complete() adds it back later.
		inquiryList.addFooterView(endView);
	}

	/**
	 * Index just past the last visible row, written by onScroll and compared with the adapter
	 * count when scrolling stops.
	 */
	int lastItemIndex;

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.right)
	void clickRight() {
		// Opens the inquiry route for this eid with type E; the list reloads only when an
		// UpdateGroupInquiryEvent arrives.
		Router.getInstance().open("inquiry" + "/" + this.eid + "/" + "type/E");
	}

	final void setInquiryInfo() {
		if (adapter == null) {
			adapter = new GroupInquiriesAdapter(this, inquiries);
			inquiryList.setAdapter(adapter);
			inquiryList.removeFooterView(endView);
		} else {
			adapter.notifyDataSetChanged();
		}
		// A new listener replaces the previous one on each call.
		inquiryList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// The bottom is matched with or without the footer: with 20 rows,
					// lastItemIndex is 20 without it and 21 with it.
					if (lastItemIndex == adapter.getCount()
							|| lastItemIndex == adapter.getCount() + 1) {
						// 正在滚动到底部
						if (isCompleted == false) {
							getMoreInquiry();
						}
					}
				}
			}
		});
	}

	void complete() {
		inquiryList.addFooterView(endView);
		isCompleted = true;
	}

	void getMoreInquiry() {
		UrlBuilder ub = new UrlBuilder(
				String.format(ApiUrls.eventInquiriesUrl, eid));
		// The offset grows before the request, e.g. the second page asks from=20, size=20; a
		// failed request takes it back, so that page is asked for again.
		current += PER_PAGE;
		ub.parameter("from", current);
		ub.parameter("size", 20);
		ApiClient.sendGet(ub.buildUrl(), null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				inquiries.addAll(JsonUtils.parseArray(Inquiry.class,
						responseBody));
				setInquiryInfo();

				// A page short of PER_PAGE ends paging: after the second request current is 20; if
				// 15 rows came back the list holds 35, and 20 + 20 = 40 > 35 calls complete(),
				// while 20 rows give 40 and paging goes on.
				if (current + PER_PAGE > inquiries.size()) {
					complete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				current -= PER_PAGE;
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	@Subscribe
	public void onUpdateGroupInquiryEvent(UpdateGroupInquiryEvent event) {
		// A refresh resets paging to the first page and clears the end state before reloading;
		// its answer replaces the list.
		current = 0;
		isCompleted = false;
		if (adapter != null) {
			// the end footer goes with isCompleted until complete() adds it again; before the
			// first answer it stays for setAdapter, as initViews says
			inquiryList.removeFooterView(endView);
		}

		UrlBuilder ub = new UrlBuilder(
				String.format(ApiUrls.eventInquiriesUrl, eid));
		ub.parameter("from", current);
		ub.parameter("size", 20);
		ApiClient.sendGet(ub.buildUrl(), null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				inquiries.clear();
				inquiries.addAll(JsonUtils.parseArray(Inquiry.class,
						responseBody));
				// This path never calls complete on a non-empty page, so a short first page leaves
				// isCompleted false until a later getMoreInquiry comes back short.
				if (inquiries.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					inquiryList.setVisibility(View.VISIBLE);
					setInquiryInfo();
				} else {
					// With nothing at offset 0 the empty layout replaces the list and loading
					// stops without the footer.
					if (current == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						inquiryList.setVisibility(View.GONE);
						isCompleted = true;
					} else {
						complete();
					}
				}
			}
		});

	}
}
