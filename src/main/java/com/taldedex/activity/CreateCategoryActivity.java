/*
 * Posts a new category to categoriesUrl, sending the "type" and "parentId" extras unchanged and
 * the edit text as the name. On success it shows a toast, posts UpdateGroupCategoryEvent on
 * eventBus so subscribers can react, and finishes. On failure the activity stays open for another
 * try.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.event.group.UpdateGroupCategoryEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

public class CreateCategoryActivity extends BaseActivity {

	@InjectView
	Button create;

	@InjectView
	EditText edit;

	@InjectView
	TextView left;

	@InjectExtra(key = "parentId")
	String parentId;

	@InjectView
	TextView title;

	@InjectExtra(key = "type")
	String type;

	/**
	 * The name is sent exactly as typed, with no trimming.
	 */
	private void createCategory() {

		JSONObject entity = new JSONObject();
		entity.put("type", type);
		entity.put("parentId", parentId);
		entity.put("name", edit.getText().toString());
		ApiClient.sendPost(this, ApiUrls.categoriesUrl, entity, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// Finishing only after the event is posted keeps the screen open when the request
				// fails.
				new YiqiToast(CreateCategoryActivity.this.mContext).showToast(R.string.category_create_success);
				eventBus.post(new UpdateGroupCategoryEvent());
				finish();
			}
		});
	}

	private void initViews() {

		left.setText(R.string.back);
		title.setText(R.string.category_create);
		ViewUtils.checkNotBlank(create, edit);
	}

	@OnClick(id = R.id.create)
	void clickCreate() {

		createCategory();
	}

	@OnClick(id = R.id.back)
	void clickLeft() {

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_category);
		initViews();
	}
}
