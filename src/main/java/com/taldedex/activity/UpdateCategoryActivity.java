/*
 * Lets the user rename a category received as an intent extra: the field is prefilled with its
 * current name, and the update button sends the edited name as a JSON PUT to the category's detail
 * URL. Only a successful response closes the screen, after a toast, an UpdateGroupCategoryEvent
 * posted on the event bus and hiding the keyboard.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.SAFUtils;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Category;
import com.taldedex.domain.event.group.UpdateGroupCategoryEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class UpdateCategoryActivity extends BaseActivity {
	
	public static final String CATEGORY = "category";
	
	@InjectExtra(key = CATEGORY)
	Category category;
	@InjectView
	TextView left, title;
	@InjectView 
	EditText edit;
	@InjectView 
	Button update;
	
	private void initViews(){
		left.setText(R.string.back);
		title.setText(R.string.edit_group_category);
		// With no category or a blank name the field starts empty; otherwise the caret is put
		// after the last character and the button starts enabled.
		if(category != null && StringUtils.isNotBlank(category.name)){
			edit.setText(category.name);
			edit.setSelection(category.name.length());
			update.setEnabled(true);
		}
		ViewUtils.checkNotBlank(update, edit);
	}
	
	private void updateCategory(){
		JSONObject object = new JSONObject();
		object.put("name", edit.getText().toString());
		// The category's id fills the placeholder in categoryDetailUrl, so this needs the extra to
		// have been supplied; the body carries only the name.
		String url = String.format(ApiUrls.categoryDetailUrl, category.id);
		ApiClient.sendPut(this, url, object, new BaseResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				new YiqiToast(mContext).showToast(R.string.success);
				eventBus.post(new UpdateGroupCategoryEvent());
				SAFUtils.hideSoftInputFromWindow(mContext, edit);
				finish();
			}
		});
	}

	@OnClick(id=R.id.left)
	void clickLeft(){
		finish();
	}
	
	@OnClick(id=R.id.update)
	void clickUpdate(){
		updateCategory();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews, which reads the views.
		setContentView(R.layout.activity_update_group_category);
		initViews();
	}
}
