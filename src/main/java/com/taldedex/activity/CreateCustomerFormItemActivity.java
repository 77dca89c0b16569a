/*
 * Lets the user build one customer-form question and posts it to the questions endpoint. The
 * FORM_TYPE extra picks which editor initViews shows and which widgetType string is sent. For
 * radio, checkbox and select types, each tap on the add button appends an option row. That row's
 * text watcher keeps the shared datas list in step with what is typed. The create button gathers
 * the title, plus a copy of datas for option types, into a Form that createCustomerForm checks and
 * posts; a parsed reply is handed back to the caller as the QUESTION result extra.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Form;
import com.taldedex.domain.Question;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.CustomerCheckBoxItem;
import com.taldedex.view.CustomerRadioItem;
import com.taldedex.view.CustomerSelectItem;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CreateCustomerFormItemActivity extends BaseActivity {

	/**
	 * Injected from the FORM_TYPE extra and expected to be one of the five type codes below; any
	 * other value leaves every editor hidden and widgetType null, so create does nothing.
	 */
	@InjectExtra(key = FORM_TYPE)
	int formType;

	@InjectView
	LinearLayout dynamicLayout;

	@InjectView
	EditText input;

	@InjectView
	EditText textarea;

	@InjectView
	TextView left, title;

	@InjectView
	RelativeLayout multi;

	@InjectView
	EditText multiTitle;

	/**
	 * Option texts from all added rows, shared by every row's watcher and copied into form.data on
	 * create; order follows the most recent edit, not the row order on screen.
	 */
	List<String> datas = new ArrayList<String>();

	/**
	 * Name sent to the server for the chosen widget, set only in initViews; it stays null for an
	 * unknown formType, which clickCreate uses as its guard.
	 */
	private String widgetType;

	/**
	 * Codes expected in the FORM_TYPE extra; note that checkbox is 3 and select is 4.
	 */
	private static final int INPUT_TYPE = 0;
	private static final int TEXTAREA_TYPE = 1;
	private static final int RADIO_TYPE = 2;
	private static final int CHECK_BOX_TYPE = 3;
	private static final int SELECT_TYPE = 4;

	/**
	 * Result-extra key under which the created Question is returned to the caller.
	 */
	public static final String QUESTION = "question";

	public static final String FORM_TYPE = "form_type";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_customer_form_item);
		left.setText(R.string.app_name);
		title.setText(R.string.customer_add_questions);

		initViews();
	}

	private void initViews() {
		// Only the editor for the current type is made visible; radio, select and checkbox all
		// share the multi layout and differ only in widgetType and in the row view they add.
		switch (formType) {
		case INPUT_TYPE:
			input.setVisibility(View.VISIBLE);
			widgetType = "input";
			break;
		case TEXTAREA_TYPE:
			textarea.setVisibility(View.VISIBLE);
			widgetType = "textarea";
			break;
		case RADIO_TYPE:
			multi.setVisibility(View.VISIBLE);
			widgetType = "radio";
			break;
		case SELECT_TYPE:
			multi.setVisibility(View.VISIBLE);
			widgetType = "select";
			break;
		case CHECK_BOX_TYPE:
			multi.setVisibility(View.VISIBLE);
			widgetType = "checkbox";
			break;
		}
	}

	@OnClick(id = R.id.act_form_item_add)
	void clickAdd() {
		// Only the three option types build a row, so for input or textarea a tap adds nothing.
		View dynamicView = null;
		if (formType == RADIO_TYPE) {
			dynamicView = createCustomerRadioView();
		} else if (formType == CHECK_BOX_TYPE) {
			dynamicView = createCustomerCheckboxView();
		} else if (formType == SELECT_TYPE) {
			dynamicView = createCustomerSelectView();
		}
		if (dynamicView != null) {
			dynamicLayout.addView(dynamicView);
		}
	}

	@OnClick(id = R.id.act_form_item_createinquiry_btn)
	void clickCreate() {
		// A blank widgetType means formType matched no case, so nothing is built or sent.
		if (!StringUtils.isBlank(widgetType)) {
			Form form = new Form();
			switch (formType) {
			case INPUT_TYPE:
				form.title = input.getText().toString();
				break;
			case TEXTAREA_TYPE:
				form.title = textarea.getText().toString();
				break;
			case RADIO_TYPE:
				form.title = multiTitle.getText().toString();
				// The list is copied into a new array of the same size, so datas ["Red","Blue"]
				// becomes data {"Red","Blue"}; with no typed rows form.data stays null.
				if (datas.size() > 0) {
					form.data = new String[datas.size()];
					int i = 0;
					for (String da : datas) {
						form.data[i] = da;
						i++;
					}
				}
				break;
			case CHECK_BOX_TYPE:
				form.title = multiTitle.getText().toString();
				if (datas.size() > 0) {
					form.data = new String[datas.size()];
					int i = 0;
					for (String da : datas) {
						form.data[i] = da;
						i++;
					}
				}
				break;
			case SELECT_TYPE:
				form.title = multiTitle.getText().toString();
				if (datas.size() > 0) {
					form.data = new String[datas.size()];
					int i = 0;
					for (String da : datas) {
						form.data[i] = da;
						i++;
					}
				}
				break;
			}

			// Taken from the field set in initViews rather than derived again from formType.
			form.widgetType = widgetType;
			createCustomerForm(form);
		}
	}

	@OnClick(id = R.id.top_back_btn)
	void clickLeft() {
		finish();
	}

	private void createCustomerForm(Form form) {
		// Checks run before any request; each failure shows a toast and returns without posting.
		if (StringUtils.isBlank(form.title)) {
			toast("表单名称不能为空");
			return;
		}
		if (form.data != null && StringUtils.isBlank(form.data)) {
			toast("表单子目录不能为空");
			return;
		}
		JSONObject params = new JSONObject();
		// channelType is fixed at 2 for every question posted from this screen.
		params.put("channelType", 2);
		params.put("title", form.title);
		params.put("widgetType", widgetType);

		if (formType != INPUT_TYPE || formType != TEXTAREA_TYPE) {
			params.put("data", form.data);
		}
		// Only a reply that parses to a non-null Question sets RESULT_OK and closes the screen;
		// otherwise the screen stays open, and onFailure leaves it unchanged as well.
		ApiClient.sendPost(this, ApiUrls.questionsUrl, params,
				new BaseResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Question question = JsonUtils.parseObjectFromBytes(
								Question.class, responseBody);
						if (question != null) {
							Intent intent = new Intent();
							intent.putExtra(QUESTION, question);
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	/**
	 * Builds one option row through Injector and ties its text field to datas; the three row
	 * builders differ only in the row class they create.
	 */
	private View createCustomerRadioView() {
		CustomerRadioItem item = Injector.build(this, CustomerRadioItem.class);
		item.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Before an edit, one occurrence of the old text is removed; afterwards, the new
				// text is appended. Typing "ab" into an empty row first removes "" (not present)
				// and adds "a", then removes "a" and adds "ab", leaving only "ab". Clearing a row
				// leaves "" in the list.
				datas.remove(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				datas.add(s.toString());
			}
		});

		return item;
	}

	/**
	 * Same wiring as the radio row, using the checkbox row class.
	 */
	private View createCustomerCheckboxView() {
		CustomerCheckBoxItem item = Injector.build(this,
				CustomerCheckBoxItem.class);
		item.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				datas.remove(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				datas.add(s.toString());
			}
		});

		return item;
	}

	/**
	 * Same wiring as the radio row, using the select row class.
	 */
	private View createCustomerSelectView() {
		CustomerSelectItem item = Injector.build(this,
				CustomerSelectItem.class);
		
		item.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				datas.remove(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				datas.add(s.toString());
			}
		});
		
		return item;
	}
}
