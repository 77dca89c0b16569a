/*
 * Edits one question of a form. The formType extra chooses the editor: a single-line input, a
 * textarea, or a multi-choice panel with a title and a growing list of option rows for radio,
 * checkbox or select. Every option row gets a TextWatcher that keeps the shared datas list in step
 * with its text. On the create click, the title and options are copied into the Form extra and
 * sent as a JSON PUT to the question's URL. The Question parsed from the reply is returned as the
 * activity result.
 */
package com.taldedex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class UpdateFormItemActivity extends BaseActivity {
	public static final String QUESTION_ID = "question_id";
	public static final String FORM_TYPE = "form_type";
	public static final String FORM_CONTENT = "form_content";
	public static final String QUESTION = "question";

	
	@InjectExtra(key = QUESTION_ID)
	String questionId;
	@InjectExtra(key = FORM_TYPE)
	int formType;
	@InjectExtra(key = FORM_CONTENT)
	Form form;
	@InjectView
	EditText input, textarea, multiTitle;
	@InjectView
	RelativeLayout multi;
	@InjectView
	LinearLayout dynamicLayout;
	
	/**
	 * Values of the formType extra; any other value shows no editor and leaves widgetType null, so
	 * clickCreate then does nothing.
	 */
	public static final int INPUT_TYPE = 0;
	public static final int TEXTAREA_TYPE = 1;
	public static final int RADIO_TYPE = 2;
	public static final int CHECK_BOX_TYPE = 3;
	public static final int SELECT_TYPE = 4;
	
	/**
	 * Set only by initViews and used only as a gate in clickCreate; the request sends
	 * form.widgetType, not this field.
	 */
	private String widgetType;
	/**
	 * Option texts gathered from all rows' watchers, in edit order rather than row order, because
	 * an edit removes the old text and appends the new one: rows "A","B" with "A" typed into "AX"
	 * give ["B","AX"]. A row cleared to nothing leaves "" here.
	 */
	List<String> datas = new ArrayList<String>();
	
	/**
	 * Builds a radio row through Injector and wires its text into datas; the checkbox and select
	 * builders below do the same for their item classes.
	 */
	private View createCustomerRadioView(){
		CustomerRadioItem radioItem = Injector.build(this, CustomerRadioItem.class);
		radioItem.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
				// The text before the change is dropped; List.remove takes out only the first
				// equal entry, so two rows both reading "A" stay counted once each.
				datas.remove(text.toString());
			}
			@Override
			public void afterTextChanged(Editable text) {
				// Paired with the removal above, each keystroke replaces one entry, e.g. "A" to
				// "AB" removes "A" and adds "AB".
				datas.add(text.toString());
			}
		});
		return radioItem;
	}
	
	/**
	 * Same wiring as the radio row, for a checkbox row.
	 */
	private View createCustomerCheckboxView(){
		CustomerCheckBoxItem checkBoxItem = Injector.build(this, CustomerCheckBoxItem.class);
		checkBoxItem.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
				datas.remove(text.toString());
			}
			@Override
			public void afterTextChanged(Editable text) {
				datas.add(text.toString());
			}
		});
		return checkBoxItem;
	}
	
	/**
	 * Same wiring as the radio row, for a select row.
	 */
	private View createCustomerSelectView(){
		CustomerSelectItem selectItem = Injector.build(this, CustomerSelectItem.class);
		selectItem.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
				datas.remove(text.toString());
			}
			@Override
			public void afterTextChanged(Editable text) {
				datas.add(text.toString());
			}
		});
		return selectItem;
	}
	
	private void initViews(){
		// Shows exactly one of input, textarea or the multi panel and prefills it from form.
		switch (formType) {
		case INPUT_TYPE:
			input.setVisibility(View.VISIBLE);
			textarea.setVisibility(View.GONE);
			multi.setVisibility(View.GONE);
			widgetType = "input";
			upadteDefaultInputView(form);
			break;
		case TEXTAREA_TYPE:
			input.setVisibility(View.GONE);
			textarea.setVisibility(View.VISIBLE);
			multi.setVisibility(View.GONE);
			widgetType = "textarea";
			upadteDefaultTextareaView(form);
			break;
		case RADIO_TYPE:
			input.setVisibility(View.GONE);
			textarea.setVisibility(View.GONE);
			multi.setVisibility(View.VISIBLE);
			widgetType = "radio";
			upadteDefaultRadioView(form);
			break;
		case CHECK_BOX_TYPE:
			input.setVisibility(View.GONE);
			textarea.setVisibility(View.GONE);
			multi.setVisibility(View.VISIBLE);
			widgetType = "checkbox";
			upadteDefaultCheckboxView(form);
			break;
		case SELECT_TYPE:
			input.setVisibility(View.GONE);
			textarea.setVisibility(View.GONE);
			multi.setVisibility(View.VISIBLE);
			widgetType = "select";
			upadteDefaultSelectView(form);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Prefill leaves the field untouched for a null form or a blank title; otherwise the caret
	 * goes to the end.
	 */
	private void upadteDefaultInputView(Form form){
		if(form != null && StringUtils.isNotBlank(form.title)){
			input.setText(form.title);
			input.setSelection(form.title.length());
		}
	}
	
	private void upadteDefaultTextareaView(Form form){
		if(form != null && StringUtils.isNotBlank(form.title)){
			textarea.setText(form.title);
			textarea.setSelection(form.title.length());
		}
	}
	
	private void upadteDefaultRadioView(Form form){
		if(form != null && StringUtils.isNotBlank(form.title)){
			multiTitle.setText(form.title);
			multiTitle.setSelection(form.title.length());
		}
		// The watcher is attached inside createCustomerRadioView before setText here, so each
		// preloaded option is added to datas as its row is filled.
		if(form != null && form.data != null){
			for(String content: form.data){
				CustomerRadioItem radioItem = (CustomerRadioItem)createCustomerRadioView();
				radioItem.editText.setText(content);
				dynamicLayout.addView(radioItem);
			}
		}
	}
	
	private void upadteDefaultCheckboxView(Form form){
		if(form != null && StringUtils.isNotBlank(form.title)){
			multiTitle.setText(form.title);
			multiTitle.setSelection(form.title.length());
		}
		if(form != null && form.data != null){
			for(String content: form.data){
				CustomerCheckBoxItem checkboxItem = (CustomerCheckBoxItem)createCustomerCheckboxView();
				checkboxItem.editText.setText(content);
				dynamicLayout.addView(checkboxItem);
			}
		}
	}
	
	private void upadteDefaultSelectView(Form form){
		if(form != null && StringUtils.isNotBlank(form.title)){
			multiTitle.setText(form.title);
			multiTitle.setSelection(form.title.length());
		}
		if(form != null && form.data != null){
			for(String content: form.data){
				CustomerSelectItem selectItem = (CustomerSelectItem)createCustomerSelectView();
				selectItem.editText.setText(content);
				dynamicLayout.addView(selectItem);
			}
		}
	}
	
	/**
	 * Input and textarea questions send an empty data array whatever form.data holds; the multi
	 * types send form.data.
	 */
	private void updateCustomerForm(final Form form){
		JSONObject object = new JSONObject();
		object.put("title", form.title);
		object.put("widgetType", form.widgetType);
		if(formType == INPUT_TYPE || formType == TEXTAREA_TYPE){
			object.put("data", new String[]{});
		} else {
			object.put("data", form.data);
		}
		String url = String.format(ApiUrls.questionDetailUrl, questionId);
		ApiClient.sendPut(this, url, object, new BaseResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a reply that parses to a Question closes the screen with RESULT_OK;
				// otherwise it stays open.
				Question question = JsonUtils.parseObjectFromBytes(Question.class, responseBody);
				if(question != null){
					Intent intent = new Intent();
					intent.putExtra(QUESTION, question);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Adds an empty row for the three multi types and nothing otherwise; the row enters datas only
	 * once text is typed.
	 */
	@OnClick(id=R.id.add)
	void clickAdd(){
		View v = null;
		if(formType == RADIO_TYPE){
			v = createCustomerRadioView();
		} else if (formType == CHECK_BOX_TYPE){
			v = createCustomerCheckboxView();
		} else if (formType == SELECT_TYPE){
			v = createCustomerSelectView();
		}
		if(v != null) {
			dynamicLayout.addView(v);
		}
	}
	
	@OnClick(id=R.id.create)
	void clickCreate(){
		if(!StringUtils.isBlank(widgetType)){
			switch (formType) {
			case INPUT_TYPE:
				form.title = input.getText().toString();
				break;
			case TEXTAREA_TYPE:
				form.title = textarea.getText().toString();
				break;
			case RADIO_TYPE:
			case CHECK_BOX_TYPE:
			case SELECT_TYPE:
				form.title = multiTitle.getText().toString();
				// When datas is empty, form.data keeps what the extra brought; otherwise it is
				// replaced by a copy in list order, e.g. ["B","AX"] becomes {"B","AX"}.
				if(datas.size() > 0){
					form.data = new String[datas.size()];
					int i = 0;
					for(String data: datas){
						form.data[i] = data;
						i++;
					}
				}
				break;
			default:
				break;
			}
			updateCustomerForm(form);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews, which reads the views.
		setContentView(R.layout.activity_update_formitem);
		initViews();
	}
}
