/*
 * Shows an event's categories in a pull-to-refresh list and lets a row be managed or picked. Each
 * load starts by posting UpdateGroupCategoryEvent on the event bus. onUpdateGroupCategoryEvent
 * then fetches one page from the server and replaces the shared categories list. Pull-to-refresh
 * and a successful delete post the same event to reload. A row tap stores the row in category; the
 * type extra then decides whether to toggle the manage panel (whose edit and delete act on that
 * stored category) or to send the choice to the server and return it to the caller.
 */
package com.taldedex.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

public class EventCategoryListActivity extends BaseActivity {
	
	@InjectView
	Button cancel;
	GroupCategoryAdapter adapter;
	
	@InjectExtra(key = "eid")
	String eid;
	
	@InjectExtra(key = "type")
	String type;
	
	@InjectView
	Button delete;
	
	@InjectView
	Button edit;
	
	@InjectView
	RelativeLayout emptyLayout;
	
	@InjectView
	TextView left;
	
	int lastItemIndex;
	
	@InjectView
	LinearLayout manageWrap;
	
	@InjectView
	TextView right;
	
	@InjectView
	SwipeRefreshLayout swipeContainer;
	
	@InjectView
	TextView title;
	
	int mid;
	List<Category> categories = new ArrayList<Category>();
	
	Category category;
	
	@InjectView
	ListView categoryList;
	
	boolean isCompleted=false;
	int current=0;
	
	/**
	 * Goes through the event bus rather than calling the loader directly, so the first load
	 * follows the same path as every reload.
	 */
	private void initData() {
		eventBus.post(new UpdateGroupCategoryEvent());
	}
	
	private void initViews() {
		left.setText(R.string.back);
		title.setText(R.string.category_manage);
		right.setVisibility(View.VISIBLE);
		Drawable nav_up = getResources().getDrawable(R.drawable.ic_write);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		right.setCompoundDrawables(nav_up, null, null, null);
		
		// When the "mid" extra is absent, mid keeps its default of 0, and setCategory formats that
		// 0 into the URL.
		if(getIntent().getExtras().get("mid")!=null){
			mid=getIntent().getExtras().getInt("mid");
		}
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload runs 300 ms later on mHandler. setRefreshing(true) keeps the spinner
				// up until the load's success handler turns it off.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeContainer.setRefreshing(true);
						eventBus.post(new UpdateGroupCategoryEvent());
					}
				}, 300);
			}
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_purple, android.R.color.holo_orange_light);
	}

	private void setCategory() {
		// Fills categoryUserUrl with the tapped category's id and mid. The success handler ignores
		// the response, and itemCategoryList returns the result and finishes without waiting for
		// it.
		ApiClient.sendPost(mContext, String.format(ApiUrls.categoryUserUrl, category.id,mid), null,new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				
			}
		});	
	}

	/**
	 * The adapter is built once, over the same categories list that each load clears and refills,
	 * so later calls only need notifyDataSetChanged. Every call registers a new scroll listener
	 * that replaces the previous one.
	 */
	final void setCategoryListInfo() {

		if(adapter == null) {
			adapter = new GroupCategoryAdapter(this, categories);
			categoryList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		categoryList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex != adapter.getCount()) {
					if (lastItemIndex == adapter.getCount() + 1) {
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The index is one past the last visible row; for example, with first visible item
				// 5 and 10 rows visible it is 15.
				lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		});

	}
	
	@OnClick(id = R.id.cancel)
	void clickCancel() {
		manageWrap.setVisibility(View.GONE);
	}
	
	@OnClick(id = R.id.delete)
	void clickDelete() {
		// category is set only by itemCategoryList, so delete and edit depend on a row having been
		// tapped first; the manage panel is made visible only in that tap handler.
		ApiClient.sendDelete(mContext, String.format(ApiUrls.categoryUrl, category.id), null,new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				manageWrap.setVisibility(View.GONE);
				new YiqiToast(mContext).showToast("删除成功");
				eventBus.post(new UpdateGroupCategoryEvent());
			}
		});	
	}
	
	@OnClick(id = R.id.edit)
	void clickEdit() {
		Intent i = new Intent(mContext, UpdateCategoryActivity.class);
		i.putExtra("category", category);
		startActivity(i);
	    manageWrap.setVisibility(View.GONE);
	}
	
	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}
	
	@OnClick(id = R.id.right)
	void clickRight() {
		// The route carries the event id and a fixed "E" type; this list is not reloaded here.
		Router.getInstance().open("createCategory/" + eid + "/type/E");
	}
	
	@OnItemClick(id = R.id.categoryList)
	void itemCategoryList(AdapterView<?> parent, View view, int position, long id) {
		category = (Category) adapter.getItem(position);
		// With type "G" a tap toggles the manage panel. With "V" the category is posted and
		// returned as RESULT_OK with the "category" extra. Any other type only stores the row.
		if("G".equals(type)) {
			if(manageWrap.getVisibility() == View.VISIBLE){
				manageWrap.setVisibility(View.GONE);
			} else {
				manageWrap.setVisibility(View.VISIBLE);
			}
		}else if("V".equals(type)) {
			setCategory();
			Intent i = new Intent();  
	        i.putExtra("category", category);  
	        setResult(Activity.RESULT_OK, i);  
	        finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_category_list);
		initViews();
		initData();
	}
	
	@Subscribe
	public void onUpdateGroupCategoryEvent(UpdateGroupCategoryEvent event) {
		current=0;
		isCompleted=false;
		UrlBuilder builder = new UrlBuilder(String.format(ApiUrls.eventCategoriesUrl, eid));
		builder.parameter("from", current);
		builder.parameter("size", 20);
		String url = builder.buildUrl();
		ApiClient.sendGet(url, null,new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// the answer replaces the rows, which show until it comes; loads in flight
				// together don't add twice
				categories.clear();
				categories.addAll(JsonUtils.parseArray(Category.class, response));
				if(categories.size()>0){
					emptyLayout.setVisibility(View.GONE);
					categoryList.setVisibility(View.VISIBLE);
					setCategoryListInfo();
				}else{
					if(current==0){
						emptyLayout.setVisibility(View.VISIBLE);
						categoryList.setVisibility(View.GONE);
						isCompleted=true;
					}else{
						isCompleted=true;
					}
				}
				//set refresh complete
				swipeContainer.setRefreshing(false);
			}
		});
	}

}
