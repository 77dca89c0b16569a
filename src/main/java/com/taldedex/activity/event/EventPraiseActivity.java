/*
 * Shows one event's appraisal count and overall score above a paged list of its appraisals.
 * onCreate calls initViews, which reads isMember and eid from the "extra" bundle, fetches the
 * event summary and wires the list listeners; getEventPraise then loads the first page. Stopping a
 * scroll at the list's end calls getMoreAppraise, which appends the next page to the shared
 * appraise list that the adapter shows. Once complete() sets isCompleted, no more pages load until
 * onRefresh resets the offset and flag and repeats the first load. The appraise button passes eid
 * and ownerUserId to the scoring screen and closes this one.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.log.L;

import com.taldedex.R;
import com.taldedex.adapter.EventAppraiseAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Event;
import com.taldedex.domain.EventAppraise;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the appraisals of the event whose id comes in the "extra" bundle, 20 per page, and
 * lets members open the form to add one.
 */
public class EventPraiseActivity extends BaseActivity implements
		OnRefreshListener {

	/**
	 * Made visible by initViews only when isMember is "Y"; nothing here hides it again.
	 */
	@InjectView
	private Button appraiseBtn;
	/**
	 * Filled from the fetched event and shown in the score text.
	 */
	String appraisePoint;
	// 评价总人数 appraiseNum  综合总评分 score
	@InjectView
	TextView score, appraiseNum;
	@InjectView
	private TextView left;

	@InjectView
	private TextView title;
	@InjectView
	ListView appraiseList;
	@InjectView
	RelativeLayout emptyLayout;
	String isMember;
	
	/**
	 * Stays null until the first non-empty page arrives, so the scroll listener cannot request
	 * more pages before then.
	 */
	EventAppraiseAdapter adapter = null;
	String eid, ownerUserId;
	String appraiseAllNum;

	/**
	 * Replaced by each first-page load and grown by each later page; item clicks index into it by
	 * list position.
	 */
	List<EventAppraise> appraise = new ArrayList<EventAppraise>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_evaluate);
		initViews();
		getEventPraise();
		// The end-of-list footer is attached here, dropped when the adapter is first created, and
		// put back by complete().
		endView = getLayoutInflater().inflate(
				R.layout.listitem_end_item, null);
		endView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});
		appraiseList.addFooterView(endView);
	}

	@OnClick(id = R.id.leftLayout)
	public void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.event_praise_btn)
	public void clickAppraiseBtn() {
		Bundle bundle = new Bundle();
		bundle.putString("ownerUserId", ownerUserId);
		bundle.putString("eid", eid);
		ActivityNavigator.startActivityWithBundle(mContext,
				EventScoreActivity.class, bundle);
		finish();
	}

	@Override
	public void onRefresh() {
		// After a 300 ms delay, resets the paging state and repeats what onCreate loads, including
		// the event summary and the listeners.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				current = 0;
				isCompleted = false;
				initViews();
				getEventPraise();
			}
		}, 300);
	}

	/**
	 * Asks for 20 rows from offset current (0 on create and refresh), sorted by ascending id. An
	 * empty page shows emptyLayout and stops paging through complete().
	 */
	final void getEventPraise() {
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventAppraisesUrl
				, eid));
		url.parameter("from", current);
		url.parameter("size", 20);
		url.parameter("sort", "+id");

		ApiClient.sendGet(url.buildUrl(), null, new BaseResponseHandler(
				this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				appraise = JsonUtils.parseArray(EventAppraise.class,
						responseBody);
				if (appraise.size() > 0) {
					setAppraiseInfo();
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					// A refresh that finds none takes the earlier rows off the list as well.
					if (adapter != null) {
						setAppraiseInfo();
					}
					complete();
				}

			}
		});
	}

	/**
	 * Runs again on each refresh, so the bundle is re-read and both listeners are replaced. The
	 * event request later overwrites eid with the server's id and stores the event in the session
	 * under "event".
	 */
	final void initViews() {
		left.setText(R.string.back);
		title.setText("活动评价");

		Bundle b = getIntent().getBundleExtra("extra");
		if (b != null) {
			isMember = b.getString("isMember");
			eid = b.getString("eid");
		}
		if("Y".equals(isMember)) {
			appraiseBtn.setVisibility(View.VISIBLE);
		}

		ApiClient.sendGet(String.format(ApiUrls.eventUrl, eid),
				null , new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Event event = JsonUtils.parseObjectFromBytes(
						Event.class, responseBody);
				eid = event.id;
				appraiseAllNum = event.appraiseNum;
				appraisePoint = event.appraisePoint;
				appraiseNum.setText("评价人数 " + appraiseAllNum + "人");
				score.setText("综合评价 "
						+ appraisePoint + "分");

				app.session.put("event", event);
								
			}
		});
		appraiseList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header view is added, so the position equals the index into appraise. Only
				// the comment text is passed on.
				EventAppraise eventAppraise = appraise.get(position);
				System.out.println(eventAppraise);
				Intent intent = new Intent();
				intent.setClass(mContext, AppraiseDetailActivity.class);
				intent.putExtra("eventAppraise", eventAppraise.comment);
				startActivity(intent);
			}
		});
		appraiseList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the end of the list
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& adapter != null
						&& (lastItemIndex == adapter.getCount() || lastItemIndex == adapter
								.getCount() + 1) && !isCompleted) {
					// lastItemIndex counts the footer while it is attached: with 20 rows, the
					// bottom gives 20 without the footer and 21 with it, so both values qualify.
					getMoreAppraise();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One past the last visible position, footer included.
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}

		});
	}

	int lastItemIndex;
	/**
	 * Sets the offset step and the completion test, while each request asks for a literal 20.
	 */
	int PER_PAGE = 20;
	/**
	 * Offset of the most recently requested page.
	 */
	int current = 0;
	/**
	 * While true, the scroll listener requests no further pages.
	 */
	boolean isCompleted = false;
	private View endView;

	/**
	 * Marks the list as fully loaded and shows the footer as its end marker.
	 */
	void complete() {
		// Removed first, as the footer may still be attached; a view added twice is laid out twice.
		appraiseList.removeFooterView(endView);
		appraiseList.addFooterView(endView);
		isCompleted = true;
	}

	/**
	 * The first call creates the adapter over appraise; later calls hand it the current list and
	 * redraw.
	 */
	void setAppraiseInfo() {
		if (adapter == null) {
			adapter = new EventAppraiseAdapter(this, appraise);
			appraiseList.setAdapter(adapter);

			// The footer shows again only when complete() re-adds it.
			appraiseList.removeFooterView(endView);
		} else {
			// A refresh replaces the list, so the adapter is given the new one.
			adapter.setData(appraise);
			adapter.notifyDataSetChanged();
		}
	}

	void getMoreAppraise() {
		L.d("getGroupMember");

		L.d("before" + appraise.size());
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.eventAppraisesUrl
				, eid));
		// The offset advances before the request goes out: the first scroll asks from 20, the next
		// from 40.
		url.parameter("from", (current += PER_PAGE));
		url.parameter("size", 20);
		url.parameter("sort", "+id");
		// Only these follow-up pages send isVerify "Y"; the first page does not.
		url.parameter("isVerify", "Y");
		ApiClient.sendGet(url.buildUrl(), null, new BaseResponseHandler(
				EventPraiseActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				appraise.addAll(JsonUtils.parseArray(EventAppraise.class,
						responseBody));
				setAppraiseInfo();
				// Example: after the second page current is 20, so 40 is compared with the row
				// count. With 35 rows, 40 > 35 and paging ends; with 40 rows, another page may
				// still be requested.
				if ((current + PER_PAGE) > appraise.size())
					complete();
			}
		});
	}

}
