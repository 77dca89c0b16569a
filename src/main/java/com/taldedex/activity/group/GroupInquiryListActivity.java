/*
 * Shows a group's inquiries in a list that loads PER_PAGE items at a time and grows when scrolling
 * stops at its bottom. onCreate prepares the views and posts UpdateGroupInquiryEvent, whose
 * subscriber fetches offset 0 and replaces the items. Later pages come from getMoreInquiry, which
 * the scroll listener installed by setInquiryInfo starts. current, isCompleted, hasGetMoreCalled
 * and lastItemIndex are the paging state that both paths share, and isCompleted, once set, stops
 * further loads.
 */
package com.taldedex.activity.group;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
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

public class GroupInquiryListActivity extends BaseActivity {

	@InjectExtra(key = "gid")
	private String gid;
	GroupInquiriesAdapter adapter;
	@InjectView
	ListView inquiryList;
	@InjectView
	Button inquiry;
	@InjectView
	TextView left;
	@InjectView
	TextView right;
	@InjectView
	TextView title;
	private View endView;
	@InjectView
	RelativeLayout emptyLayout;
	List<Inquiry> inquiries = new ArrayList<Inquiry>();
	boolean isCompleted = false;
	/**
	 * Offset of the last page asked for: 0 for the first page, raised by PER_PAGE before each
	 * next-page request.
	 */
	int current = 0;
	int PER_PAGE = 20;
	/**
	 * One past the last visible row, written by onScroll and read when scrolling stops; it counts
	 * the footer row when the footer shows.
	 */
	int lastItemIndex;
	/**
	 * Set while a next page is on its way, so stopping at the bottom again asks for no other.
	 */
	boolean hasGetMoreCalled = false;

	private void initData() {
		eventBus.post(new UpdateGroupInquiryEvent());
	}

	private void initViews() {
		left.setText(R.string.title_back);
		title.setText(R.string.tv_inquiry);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.tv_inquiry);
		// The footer is added before any adapter is set and taken off right after the first
		// setAdapter in setInquiryInfo, because older Android versions accept footers only before
		// setAdapter.
		endView = getLayoutInflater().inflate(R.layout.inquiry_list_end, null);
		endView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
		inquiryList.addFooterView(endView);

	}

	/**
	 * Creates the adapter over the shared inquiries list once and afterwards only refreshes it, so
	 * both loaders fill the list the adapter reads; each call replaces the scroll listener.
	 */
	final void setInquiryInfo() {
		if (adapter == null) {
			adapter = new GroupInquiriesAdapter(this, inquiries);
			inquiryList.setAdapter(adapter);
			inquiryList.removeFooterView(endView);
		} else {
			adapter.notifyDataSetChanged();
		}
		inquiryList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list is at its bottom when the position after the last visible row equals
				// the item count, or the count plus one while the footer shows; e.g. 20 items with
				// 8 rows visible from row 12 gives 12+8=20.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& (lastItemIndex == adapter.getCount() || lastItemIndex == adapter
								.getCount() + 1) && isCompleted == false) {
					// 加载更多
					getMoreInquiry();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});
	}

	@OnClick(id = R.id.inquiry)
	void clickInquiry() {
		Router.getInstance().open("inquiry/" + gid + "/type/G");
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.right)
	void clickRight() {
		Router.getInstance().open("inquiry/" + gid + "/type/G");
	}

	void complete() {
		inquiryList.addFooterView(endView);
		isCompleted = true;
	}

	void getMoreInquiry() {
		if (hasGetMoreCalled) {
			return;
		}
		hasGetMoreCalled = true;
		UrlBuilder builder = new UrlBuilder(String.format(
				ApiUrls.groupInquiriesUrl, gid));
		// With a first page of 20 loaded, current goes from 0 to 20 and the request asks for
		// from=20, size=20.
		builder.parameter("from", current += PER_PAGE);
		builder.parameter("size", PER_PAGE);
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(
				this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hasGetMoreCalled = false;
				inquiries.addAll(JsonUtils.parseArray(Inquiry.class, responseBody));

				setInquiryInfo();
				// A short page ends loading: with current 20 and 15 new items the list holds 35,
				// and 20+20=40>35 calls complete(). A full page gives 40, which is not above 40,
				// so loading goes on.
				if (current + PER_PAGE > inquiries.size())
					complete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hasGetMoreCalled = false;
				// the page that failed is asked for again at the next stop, not skipped
				current -= PER_PAGE;
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_list);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Full reload: clears paging state, then fetches from offset 0, whose answer replaces the items;
	 * posted on creation and whenever the event is sent elsewhere.
	 */
	@Subscribe
	public void onUpdateGroupInquiryEvent(UpdateGroupInquiryEvent event) {
		current = 0;
		isCompleted = false;
		if (adapter != null) {
			// the end footer goes with isCompleted until complete() adds it again; before the
			// first answer it stays for setAdapter, as initViews says
			inquiryList.removeFooterView(endView);
		}

		UrlBuilder builder = new UrlBuilder(String.format(
				ApiUrls.groupInquiriesUrl, gid));
		builder.parameter("from", current);
		builder.parameter("size", PER_PAGE);
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(
				this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// the answer replaces the rows, which show until it comes
				inquiries.clear();
				inquiries.addAll(JsonUtils.parseArray(Inquiry.class, responseBody));
				if (inquiries.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					inquiryList.setVisibility(View.VISIBLE);
					setInquiryInfo();
				} else {
					// With current at 0, an empty answer means there are no inquiries at all: the
					// empty layout replaces the list, and isCompleted blocks load-more without
					// showing the footer.
					if (current == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						inquiryList.setVisibility(View.GONE);
						inquiry.setEnabled(true);
						isCompleted = true;
					} else
						complete();

				}
			}
		});
	}
}
