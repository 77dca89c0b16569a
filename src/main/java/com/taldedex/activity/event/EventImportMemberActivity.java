/*
 * Builds a form from an event's questions, lets the user answer it, and sends the answers to add a
 * member. initData fetches the questions with import=Y. Its success handler stores them in
 * questions, calls createQuestions and only then shows done, so the button appears once the form
 * exists. createQuestionLayout turns each question into one widget view, tags the view with its
 * Question and appends it to dynamicLayout, while viewNames holds the titles on screen.
 * clickCreate walks dynamicLayout's children, reads each answer by the tag's widgetType into a
 * JSON object keyed by title, and PUTs it to the event's members URL; on success it shows a toast
 * and closes.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Form;
import com.taldedex.domain.Question;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.DefaultCheckboxView;
import com.taldedex.view.DefaultInputView;
import com.taldedex.view.DefaultRadioView;
import com.taldedex.view.DefaultSelectView;
import com.taldedex.view.DefaultTextAreaView;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 动态活动详细信息收集
 * 
 */ 
public class EventImportMemberActivity extends BaseActivity {

	/**
	 * Widget type strings a question may carry; each maps to one view builder in
	 * createQuestionLayout and to one read-out branch in GetQuestionAnswer or clickCreate.
	 */
	private static final String INPUT = "input";
	private static final String TEXTAREA = "textarea";
	private static final String CHECKBOX = "checkbox";
	private static final String RADIO = "radio";
	private static final String SELECT = "select";
	
	@InjectView
	TextView left;
	@InjectView
	TextView title;
	Button done;
	
	@InjectExtra(key = "eid")
	String eid;
	
	/**
	 * Null until the question request succeeds; the trash handlers then remove entries from it.
	 */
	List<Question> questions;
	
 
	/**
	 * Titles that currently have a view; add returning false is what makes createQuestionLayout
	 * skip a second question with the same title, and the trash handlers remove a title so it can
	 * be added again.
	 */
	Set<String> viewNames = new HashSet<String>();

	@InjectView
	LinearLayout dynamicLayout;

 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event_import_member);
		// done must be assigned before initData, whose success handler makes it visible.
		done = (Button) findViewById(R.id.create);
		initViews(); 
		initData();
 
	}
	
	/**
	 * 初始化Views
	 */
	private void initViews() {
		left.setText(R.string.back);
		title.setText("添加成员");
	}
	
	private void initData(){
		UrlBuilder ub = new UrlBuilder(String.format(ApiUrls.eventQuestionsUrl,
				eid));
		ub.parameter("import", "Y");
		ApiClient.sendGet(ub.buildUrl(), null, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				questions = JsonUtils.parseArray(Question.class, responseBody);
				createQuestions();
				done.setVisibility(View.VISIBLE);
			}

		});
	}
  
	
	final void createQuestions(){
		 for (Question question : questions) {
			 createQuestionLayout(question);
		}
	}

	private void createQuestionLayout(Question question) {
		// A null question or a title already in viewNames gets no view; e.g. two questions both
		// titled Name yield one field, and the second is neither shown nor sent.
		if (question != null && viewNames.add(question.title)) {
			Form form = new Form();
			form.title = question.title;
			form.widgetType = question.widgetType;
			form.data = question.data;
			View view = null;
			// widgetType is compared with equals on the question's value, so it must not be null
			// here.
			if (form.widgetType.equals(INPUT)) {
				view = createDefaultInputView(form);
			} else if (form.widgetType.equals(RADIO)) {
				view = createDefaultRadioView(form);
			} else if (form.widgetType.equals(SELECT)) {
				view = createDefaultSelectView(form);
			} else if (form.widgetType.equals(TEXTAREA)) {
				view = createDefaultTextareaView(form);
			} else if (form.widgetType.equals(CHECKBOX)) {
				view = createDefaultCheckboxView(form);
			}
			if (view != null) {
				// The reorder arrows are hidden, so questions keep the order the server sent;
				// every built view must contain both ids or this lookup fails.
				view.findViewById(R.id.arrow_up).setVisibility(View.GONE);
				view.findViewById(R.id.arrow_down).setVisibility(View.GONE);
				// The tag is how clickCreate later finds the title and widget type behind this
				// view.
				view.setTag(question);
				dynamicLayout.addView(view);
			}
		}
	}


	// 多行文本
	private View createDefaultTextareaView(final Form form) {
		final DefaultTextAreaView view = Injector
				.build(this, DefaultTextAreaView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting a question removes its title, its view and its entry in questions
				// together; the title can then be added again.
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);

				// Finds the first question with this form's title; question is reset to null after
				// each miss, so it stays null when no title matches and nothing is removed.
				Question question = null;
				Iterator<Question> iterator = questions.iterator();
				while (iterator.hasNext()) {
					question = iterator.next();
					if (form.title.equals(question.title)) {
						break;
					}
					question = null;
				}
				if (question != null) {
					questions.remove(question);
				}
			}
		});
		return view;
	}

	// 下拉菜单
	private View createDefaultSelectView(final Form form) {
		final DefaultSelectView view = Injector.build(this,
				DefaultSelectView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same removal as the text-area trash button: title first, then the view, then the
				// matching question.
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);

				Question question = null;
				Iterator<Question> iterator = questions.iterator();
				while (iterator.hasNext()) {
					question = iterator.next();
					if (form.title.equals(question.title)) {
						break;
					}
					question = null;
				}
				if (question != null) {
					questions.remove(question);
				}
			}
		});
		// Options fill a plain spinner adapter in their given order; with no options the spinner
		// is hidden and left without an adapter.
		if (form.data != null && form.data.length > 0) {
			List<String> list = new ArrayList<String>();
			for (String item : form.data) {
				list.add(item);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			view.spinner.setAdapter(adapter);
		} else {
			view.spinner.setVisibility(View.GONE);
		}
		return view;
	}

	// 单选
	private View createDefaultRadioView(Form form) {
		DefaultRadioView view = Injector.build(this, DefaultRadioView.class);
		view.title.setText(form.title + ":");
		if (form.data != null && form.data.length > 0) {
			for (String item : form.data) {
				// Buttons get no id here; RadioGroup assigns ids to children that lack one, which
				// lets getCheckedRadioButtonId find the checked button later.
				RadioButton rb = new RadioButton(this);
				rb.setText(item);
				view.radioGroup.addView(rb);
			}
		}
		return view;
	}

	// 单行文本
	private View createDefaultInputView(final Form form) {
		final DefaultInputView view = Injector.build(this,
				DefaultInputView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);

				Question question = null;
				Iterator<Question> iterator = questions.iterator();
				while (iterator.hasNext()) {
					question = iterator.next();
					if (form.title.equals(question.title)) {
						break;
					}
					question = null;
				}
				if (question != null) {
					questions.remove(question);
				}
			}
		});
		return view;
	}

	// 多选
	private View createDefaultCheckboxView(Form form) {
		DefaultCheckboxView view = Injector.build(this,
				DefaultCheckboxView.class);
		view.title.setText(form.title + ":");
		if (form.data != null && form.data.length > 0) {
			for (String item : form.data) {
				// Checkboxes go directly under checkWrap in option order, and clickCreate reads
				// them back child by child from there.
				CheckBox cb = new CheckBox(this);
				cb.setText(item);
				view.checkWrap.addView(cb);
			}
		}
		return view;
	}
	
	@OnClick(id=R.id.left)
	void clickLeft(){
		finish();
	}
	
	/**
	 * Returns the answer text for input, radio, select and textarea views and null for any other
	 * type, checkbox included; input and textarea read the R.id.edit field and may return an empty
	 * string.
	 */
	private String GetQuestionAnswer(String widgetType, ViewGroup group) {
		String answer = null;
		if (widgetType.equals(INPUT)) {
			EditText et = (EditText) group.findViewById(R.id.edit);
			answer = et.getText().toString();
		} else if (widgetType.equals(RADIO)) {
			RadioGroup rg = (RadioGroup) group.findViewById(R.id.radioGroup);
			int id = rg.getCheckedRadioButtonId();
			// -1 means no button in the group is checked, so the answer stays null.
			if (id != -1) {
				RadioButton rb = (RadioButton) rg.findViewById(id);
				answer = rb.getText().toString();
			}
		} else if (widgetType.equals(SELECT)) {
			Spinner spinner = (Spinner) group.findViewById(R.id.spinner);
			// getSelectedItem is null when the spinner has no adapter or items, and the answer then
			// stays null.
			if (spinner.getSelectedItem() != null) {
				answer = spinner.getSelectedItem().toString();
			}
		} else if (widgetType.equals(TEXTAREA)) {
			EditText et = (EditText) group.findViewById(R.id.edit);
			answer = et.getText().toString();
		}
		return answer;
	}

	/**
	 * Same lookups and results as GetQuestionAnswer for each widget type.
	 */
	private String getQuestionAnswer(String widgetType, ViewGroup group) {
		String answer = null;
		if (widgetType.equals(INPUT)) {
			EditText et = (EditText) group.findViewById(R.id.edit);
			answer = et.getText().toString();
		} else if (widgetType.equals(RADIO)) {
			RadioGroup rg = (RadioGroup) group.findViewById(R.id.radioGroup);
			int id = rg.getCheckedRadioButtonId();
			if (id != -1) {
				RadioButton rb = (RadioButton) rg.findViewById(id);
				answer = rb.getText().toString();
			}
		} else if (widgetType.equals(SELECT)) {
			Spinner spinner = (Spinner) group.findViewById(R.id.spinner);
			if (spinner.getSelectedItem() != null) {
				answer = spinner.getSelectedItem().toString();
			}
		} else if (widgetType.equals(TEXTAREA)) {
			EditText et = (EditText) group.findViewById(R.id.edit);
			answer = et.getText().toString();
		}
		return answer;
	}

	
	@OnClick(id = R.id.create)
	void clickCreate() {
		JSONObject json = new JSONObject();
		for (int i = 0; i < dynamicLayout.getChildCount(); i++) {
			View v = dynamicLayout.getChildAt(i);
			// Each child of dynamicLayout carries the question it was made for, as a skipped
			// duplicate title or unknown widget type leaves a question without a child.
			Question question = (Question) v.getTag();
			if (question.widgetType.equals(CHECKBOX)) {
				LinearLayout ll = (LinearLayout) v
						.findViewById(R.id.checkWrap);
				JSONArray multipleData = new JSONArray();
				int childCount = ll.getChildCount();
				// A checkbox question with no options adds no key at all, while one with options
				// but none ticked adds an empty array.
				if (childCount > 0) {
					for (int j = 0; j < childCount; j++) {
						CheckBox cb = (CheckBox) ll.getChildAt(j);
						if (cb.isChecked()) {
							// Double quotes in the option text become spaces and the ends are
							// trimmed, e.g. an option "Yes" in quotes becomes ` Yes ` and then
							// Yes.
							String cbText = cb.getText().toString().replace(
									"\"", " ");
							System.out.println("cbText:" + cbText);
							multipleData.add(cbText.trim());
						}
					}
					json.put(question.title, multipleData);
				}
			} else {
				String questionAnswer = GetQuestionAnswer(question.widgetType,
						(ViewGroup) v);
				if (questionAnswer != null) {
					System.out.println(questionAnswer);
				}
				// A null answer (unanswered radio, select without options) is still put under
				// the question title.
				json.put(question.title, questionAnswer);
			}
		}

		// Only onSuccess is overridden here, so the activity closes only when the PUT succeeds.
		ApiClient.sendPut(mContext,String.format(ApiUrls.eventMembersListUrl, eid), json, new BaseResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			
				YiqiToast yiqiToast = new YiqiToast(mContext);
				yiqiToast.showToast(R.string.success_add_members);
				finish();
			}

		});
	}
}
