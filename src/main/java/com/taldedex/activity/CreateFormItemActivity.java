package com.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.inject.annotation.OnItemClick;

import com.taldedex.R;
import com.taldedex.app.BaseActivity;

/**
 * Chooser of the field type for a new customer form question. The tapped row's position is the
 * form_type that CreateCustomerFormItemActivity builds, and the "question" it returns is handed
 * back to CreateFormActivity unchanged.
 */
public class CreateFormItemActivity extends BaseActivity {

	/**
	 * Request code for the question builder. This is the only activity started for a result here,
	 * so onActivityResult checks just the result code.
	 */
	private static final int CREATE_CUSTOMER_FORM_ITEM_REQUEST = 100;

	@InjectView
	TextView left, title;

	@InjectView
	ListView typeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_form_item);
		left.setText(R.string.back);
		title.setText(R.string.customer_add_questions);
		// Same order as the form types: 0 input, 1 textarea, 2 radio, 3 checkbox, 4 select.
		typeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { "单行文本", "多行文本", "单选", "多选", "下拉选择" }));
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnItemClick(id = R.id.typeList)
	void itemTypeList(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CreateCustomerFormItemActivity.class);
		// The row position is passed as it is, so the adapter's row order must stay in step with
		// the form type numbers.
		intent.putExtra(CreateCustomerFormItemActivity.FORM_TYPE, position);
		startActivityForResult(intent, CREATE_CUSTOMER_FORM_ITEM_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled question leaves the chooser open for another type.
		if (resultCode == RESULT_OK) {
			// The question comes back in data, which is passed on as it is.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
