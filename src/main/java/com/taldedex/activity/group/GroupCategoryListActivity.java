/*
 * Shows a group's categories from the server in a pull-to-refresh list, and either manages them or
 * picks one, depending on the "type" extra. Every load goes through UpdateGroupCategoryEvent on
 * the event bus. onCreate posts it, the swipe gesture posts it after 300 ms, and a successful
 * delete posts it again. The subscriber fetches the first page and refills the categories list
 * that the adapter reads. With type "G" a tapped row toggles the manage bar, whose edit and delete
 * buttons act on the stored row. With type "V" the tap links the category to mid and hands the
 * category back as the activity result.
 */
package com.taldedex.activity.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.inject.annotation.OnItemClick;
import cn.salesuite.saf.route.Router;

import com.taldedex.R;
import com.taldedex.activity.UpdateCategoryActivity;
import com.taldedex.adapter.GroupCategoryAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Category;
import com.taldedex.domain.event.group.UpdateGroupCategoryEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class GroupCategoryListActivity extends BaseActivity {

	@InjectView
	ListView categoryList;
	@InjectView
	Button delete;
	@InjectView
	Button cancel;
	@InjectView
	Button edit;
	@InjectView
	TextView left;
	@InjectView
	TextView title;
	@InjectView
	TextView right;
	@InjectView
	RelativeLayout emptyLayout;
	/**
	 * Fills both the group categories URL and the create-category route.
	 */
	@InjectExtra(key = "gid")
	String gid;
	@InjectView
	LinearLayout manageWrap;
	@InjectView
	SwipeRefreshLayout swipeContainer;

	/**
	 * "G" means manage mode and "V" means pick mode; with any other value a tap only stores the
	 * tapped category.
	 */
	@InjectExtra(key = "type")
	String type;

	GroupCategoryAdapter adapter;
	/**
	 * The adapter is built on this same list object, so refilling it in place and calling
	 * notifyDataSetChanged is enough to update the rows.
	 */
	List<Category> categories = new ArrayList<Category>();

	boolean isCompleted = false;
	int current = 0;
	/**
	 * One past the last visible row position, kept current by onScroll.
	 */
	int lastItemIndex;

	// Category相关
	Category category;
	/**
	 * Stays 0 unless the intent carries a "mid" extra.
	 */
	int mid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_category_list);
		initViews();
		initData();
	}

	private void initData() {
		eventBus.post(new UpdateGroupCategoryEvent());
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		left.setText(R.string.back);
		title.setText(R.string.category_manage);
		right.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(
				R.drawable.actionbar_add_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		right.setCompoundDrawables(drawable, null, null, null);
		// Assumes the intent has extras; the null check keeps mid at its default when the key is
		// absent.
		if (getIntent().getExtras().get("mid") != null) {
			mid = (getIntent().getExtras().getInt("mid"));
		}
		swipeContainer.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After 300 ms the spinner is turned on and a reload is posted; the load's success
				// handler turns it off again.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeContainer.setRefreshing(true);
						eventBus.post(new UpdateGroupCategoryEvent());
					}
				}, 300);
			}
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_purple,
				android.R.color.holo_orange_light);
	}

	@OnItemClick(id = R.id.categoryList)
	void itemCategoryList(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored before branching, so the manage bar's edit and delete buttons act on this row.
		category = (Category) adapter.getItem(position);
		if ("G".equals(type)) {
			if (manageWrap.getVisibility() == View.VISIBLE) {
				manageWrap.setVisibility(View.GONE);
			} else {
				manageWrap.setVisibility(View.VISIBLE);
			}
		} else if ("V".equals(type)) {
			// The link request is only sent here; finish() does not wait for its answer.
			setCategory();
			Intent intent = new Intent();
			intent.putExtra("category", category);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.right)
	void clickRight() {
		// For example, gid "7" gives the route "createCategory/7/type/G"; the new category shows
		// only after the next reload event.
		Router.getInstance().open("createCategory/" + gid + "/type/G");
	}

	@OnClick(id = R.id.cancel)
	void clickCancel() {
		manageWrap.setVisibility(View.GONE);
	}

	@OnClick(id = R.id.edit)
	void clickEdit() {
		Intent intent = new Intent(mContext, UpdateCategoryActivity.class);
		intent.putExtra("category", category);
		startActivity(intent);
		manageWrap.setVisibility(View.GONE);
	}

	@OnClick(id = R.id.delete)
	void clickDelete() {
		// Needs a row to have been tapped first, because category is set only in the item click.
		ApiClient.sendDelete(mContext, String.format(ApiUrls.categoryUrl,
				category.id), null, new BaseResponseHandler(
				GroupCategoryListActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				manageWrap.setVisibility(View.GONE);
				new YiqiToast(mContext).showToast("删除成功");
				eventBus.post(new UpdateGroupCategoryEvent());
			}
		});
	}

	@Subscribe
	public void onUpdateGroupCategoryEvent(UpdateGroupCategoryEvent event) {
		// Each reload starts at offset 0 with a page size of 20, so at most the first 20
		// categories are requested.
		current = 0;
		isCompleted = false;
		UrlBuilder builder = new UrlBuilder(String.format(
				ApiUrls.groupCategoriesUrl, gid));
		builder.parameter("from", current);
		builder.parameter("size", 20);
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(
				this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				List<Category> clist = JsonUtils.parseArray(Category.class,
						responseBody);
				// the answer replaces the list, so the rows shown stay the adapter's until it
				// comes, and reloads in flight together don't add twice
				categories.clear();
				categories.addAll(clist);
				if (categories.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					categoryList.setVisibility(View.VISIBLE);
					setCategoryListInfo();
				} else {
					// current is reset to 0 above, so an empty answer always shows the empty
					// layout and hides the list.
					if (current == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						categoryList.setVisibility(View.GONE);
						isCompleted = true;
					} else {
						isCompleted = true;
					}

				}
				// Stops the spinner for both empty and non-empty answers.
				swipeContainer.setRefreshing(false);
			}
		});
	}

	private void setCategory() {
		ApiClient.sendPost(mContext, String.format(ApiUrls.categoryUserUrl,
				category.id, mid), null, new BaseResponseHandler(
				GroupCategoryListActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

			}
		});
	}

	/**
	 * 设置分类列表信息
	 */
	final void setCategoryListInfo() {
		// The adapter is created on the first non-empty answer; later answers only notify it.
		if (adapter == null) {
			adapter = new GroupCategoryAdapter(this, categories);
			categoryList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// A new scroll listener replaces the previous one on each call.
		categoryList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// For example, with 20 rows and 5 visible from position 15, lastItemIndex is
					// 20, which equals the count, so idling at the bottom stops the spinner.
					if (lastItemIndex == adapter.getCount()
							|| lastItemIndex == (adapter.getCount() + 1)) {
						swipeContainer.setRefreshing(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});
	}
}
