/*
 * Builds a form with one row per question fetched for the group, then sends the answers to add a
 * member. initData requests the group's questions with import=Y. createQuestions turns each
 * question into an injected row (input, radio, select, textarea or checkbox) inside dynamicLayout,
 * skipping repeated titles and unknown widget types, and then shows the done button. The questions
 * list and the layout's children are kept in the same order, so clickCreate can pair row i with
 * question i. The trash buttons on input, select and textarea rows remove a question and its row
 * together. clickCreate collects each answer under its question title into a JSON object and PUTs
 * it to the group members URL, finishing the activity on success.
 */
package com.taldedex.activity.group;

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

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 导入成员Activity
 * 
 */
public class GroupImportMemberActivity extends BaseActivity {

	/**
	 * Widget type names from the server, compared with equals against each question's widgetType.
	 */
	private static final String RADIO = "radio";
	private static final String INPUT = "input";
	private static final String SELECT = "select";
	private static final String TEXTAREA = "textarea";
	private static final String CHECKBOX = "checkbox";
	
	@InjectExtra(key = "gid")
	String gid;
	
	@InjectView
	LinearLayout dynamicLayout;
	@InjectView
	TextView left;
	@InjectView
	TextView title;
	/**
	 * Looked up with findViewById in onCreate rather than injected, and made visible once the
	 * questions have loaded.
	 */
	Button done;
	List<Question> questions;

	/**
	 * Titles of the rows now shown; add returns false for a repeat, and the trash handlers remove
	 * a title so it can be shown again.
	 */
	Set<String> viewNames = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_import_member);
		done = (Button) findViewById(R.id.done);
		initViews();
		initData();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		left.setText(R.string.back);
		title.setText("添加成员");
	}

	private void initData() {
		UrlBuilder builder = new UrlBuilder(String.format(
				ApiUrls.groupQuestionsUrl, gid));
		builder.parameter("import", "Y");
		ApiClient.sendGet(builder.buildUrl(), null, new BaseResponseHandler(
				this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Replaces the question list with the parsed answer before any rows are built from
				// it.
				questions = JsonUtils.parseArray(Question.class, responseBody);
				createQuestions();
				done.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 新增控件
	 */
	final void createQuestions() {
		// Iterates over a copy, because removing from questions while looping over it directly
		// would throw ConcurrentModificationException.
		for (Question question : new ArrayList<Question>(questions)) {
			int rows = dynamicLayout.getChildCount();
			createQuestionLayout(question);
			// A question that made no row (a repeated title or an unknown type) is dropped, so
			// questions stays in step with the rows that clickCreate matches up by index.
			if (dynamicLayout.getChildCount() == rows) {
				questions.remove(question);
			}
		}
	}

	/**
	 * 新增一个问题控件
	 * 
	 * @param question
	 *            问题内容
	 */
	private void createQuestionLayout(final Question question) {
		// A null question adds no row, so createQuestions drops it from the list.
		if (question == null) {
			return;
		}
		// 添加进viewNames判断是否有重复的question title
		if (!viewNames.add(question.title)) {
			return;
		}

		// 如果重复的，不往下走了
		final Form form = new Form();
		form.title = question.title;
		form.widgetType = question.widgetType;
		form.data = question.data;

		View view = null;
		// Requires a non-null widgetType; an unmatched type leaves view null and adds no row.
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
			// 默认多余的按钮不显示
			view.findViewById(R.id.add).setVisibility(View.GONE);
			view.findViewById(R.id.remove).setVisibility(View.GONE);
			// 把问题控件加入的动态Layout中
			dynamicLayout.addView(view);
		}
	}

	/**
	 * 返回一个默认Checkbox
	 * 
	 * @param form
	 *            Checkbox
	 * @return Checkbox控件
	 */
	private View createDefaultCheckboxView(Form form) {
		DefaultCheckboxView checkboxView = Injector.build(this,
				DefaultCheckboxView.class);
		checkboxView.title.setText(form.title + ":");
		CheckBox checkBox;
		// With no options the row has no check boxes, and clickCreate then writes nothing under
		// its title.
		if (form.data != null && form.data.length > 0) {
			for (String item : form.data) {
				checkBox = new CheckBox(this);
				checkBox.setText(item);
				checkboxView.checkWrap.addView(checkBox);
			}
		}
		return checkboxView;
	}

	/**
	 * 返回一个默认Textarea
	 * 
	 * @param form
	 *            Textarea
	 * @return Textarea控件
	 */
	private View createDefaultTextareaView(final Form form) {
		final DefaultTextAreaView textAreaView = Injector.build(this,
				DefaultTextAreaView.class);
		textAreaView.title.setText(form.title + ":");
		textAreaView.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the title, the row and the first question with that title; since shown
				// titles are unique, that question is this row's, which keeps the list and the
				// rows in step.
				viewNames.remove(form.title);
				dynamicLayout.removeView(textAreaView);
				Question result = null;
				for (Question q : questions) {
					if (form.title.equals(q.title)) {
						result = q;
						break;
					}
				}
				if (result != null) {
					questions.remove(result);
				}

			}
		});
		return textAreaView;
	}

	/**
	 * 返回一个默认Select
	 * 
	 * @param form
	 *            Select
	 * @return Select控件
	 */
	private View createDefaultSelectView(final Form form) {
		final DefaultSelectView selectView = Injector.build(this,
				DefaultSelectView.class);
		selectView.title.setText(form.title + ":");
		selectView.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(selectView);
				Question result = null;
				for (Question q : questions) {
					if (form.title.equals(q.title)) {
						result = q;
						break;
					}
				}
				if (result != null) {
					questions.remove(result);
				}

			}
		});
		// With no options the spinner is hidden, and getSelectedItem then returns null, which
		// gives a null answer.
		if (form.data != null && form.data.length > 0) {
			ArrayList<String> data = new ArrayList<String>();
			for (String item : form.data) {
				data.add(item);
			}
			// The option array is copied into a list backing a standard spinner adapter.
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, data);
			mAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			selectView.spinner.setAdapter(mAdapter);
		} else {
			selectView.spinner.setVisibility(View.GONE);
		}
		return selectView;
	}

	/**
	 * 返回一个默认Radio
	 * 
	 * @param form
	 *            Radio
	 * @return Radio控件
	 */
	private View createDefaultRadioView(Form form) {
		DefaultRadioView radioView = Injector.build(this,
				DefaultRadioView.class);
		radioView.title.setText(form.title + ":");
		RadioButton radioButton;
		if (form.data != null && form.data.length > 0) {
			// Radio rows get no trash handler, so they stay for the life of the form.
			for (String item : form.data) {
				radioButton = new RadioButton(this);
				radioButton.setText(item);
				radioView.radioGroup.addView(radioButton);
			}
		}
		return radioView;
	}

	/**
	 * 返回一个默认Input
	 * 
	 * @param form
	 *            Input
	 * @return Input控件
	 */
	private View createDefaultInputView(final Form form) {
		final DefaultInputView inputView = Injector.build(this,
				DefaultInputView.class);
		inputView.title.setText(form.title + ":");
		inputView.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(inputView);
				Question result = null;
				for (Question q : questions) {
					if (form.title.equals(q.title)) {
						result = q;
						break;
					}
				}
				if (result != null) {
					questions.remove(result);
				}

			}
		});
		return inputView;
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.done)
	void clickCreate() {
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < dynamicLayout.getChildCount(); i++) {
			ViewGroup viewGroup = (ViewGroup) dynamicLayout.getChildAt(i);
			// Matches child i to question i: createQuestions and the trash buttons keep both in
			// the same order and of the same length.
			Question question = this.questions.get(i);
			// Collects the checked labels with double quotes replaced by spaces and then trimmed;
			// for example, the label "A" in quotes becomes "A". The array is put only when the row
			// has boxes.
			if (question.widgetType.equals(CHECKBOX)) {
				LinearLayout checkWrap = (LinearLayout) viewGroup
						.findViewById(R.id.checkWrap);
				JSONArray jsonArray = new JSONArray();
				int childCount = checkWrap.getChildCount();
				if (childCount > 0) {
					for (int j = 0; j < childCount; j++) {
						CheckBox checkBox = (CheckBox) checkWrap.getChildAt(j);
						if (checkBox.isChecked()) {
							String cbText = checkBox.getText().toString().replace("\"", " ");
							System.out.println("cbText:"+cbText);
							jsonArray.add(cbText.trim());
						}
					}
					jsonObject.put(question.title, jsonArray);
				}
			} else {
				// Every other type gives a string, or null when nothing is chosen or the type is
				// not matched.
				String questionAnswer = getQuestionAnswer(question.widgetType,
						viewGroup);
				if (questionAnswer != null) {
					System.out.println(questionAnswer);
				}
				jsonObject.put(question.title, questionAnswer);
			}
			// getQuestionAnswer returns null for checkbox rows, so this only rewrites a non-null
			// answer under the same title.
			String questionAnswer = getQuestionAnswer(question.widgetType,
					viewGroup);
			if (questionAnswer != null) {
				jsonObject.put(question.title, questionAnswer);
			}
		}
		// The collected answers go in a PUT to the members URL for gid, and the activity closes
		// once it succeeds.
		ApiClient.sendPut(mContext, String.format(ApiUrls.groupMembersUrl, gid),
				jsonObject, new BaseResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						finish();
					}
				});
	}

	/**
	 * 获取问题结果
	 * 
	 * @param widgetType
	 *            类型
	 * @param viewGroup
	 *            ViewGroup
	 * @return 字符串形式的问题回答
	 */
	private String getQuestionAnswer(String widgetType, ViewGroup viewGroup) {
		// Stays null for an unmatched type or an unanswered radio group.
		String result = null;
		EditText editText;
		// Input and textarea rows both read the EditText with id edit; an empty field gives ""
		// rather than null.
		if (widgetType.equals(INPUT)) {
			editText = (EditText) viewGroup
					.findViewById(R.id.edit);
			result = editText.getText().toString();
		} else if (widgetType.equals(RADIO)) {
			RadioGroup radioGroup = (RadioGroup) viewGroup
					.findViewById(R.id.radioGroup);
			int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
			// -1 means no radio button is checked.
			if (checkedRadioButtonId != -1) {
				RadioButton radioButton = (RadioButton) radioGroup
						.findViewById(checkedRadioButtonId);
				result = radioButton.getText().toString();
			}
		} else if (widgetType.equals(SELECT)) {
			Spinner spinner = (Spinner) viewGroup
					.findViewById(R.id.spinner);
			// 没有选项时不选中任何项
			Object selectedItem = spinner.getSelectedItem();
			result = selectedItem != null ? selectedItem.toString() : null;
		} else if (widgetType.equals(TEXTAREA)) {
			editText = (EditText) viewGroup
					.findViewById(R.id.edit);
			result = editText.getText().toString();
		}
		return result;
	}
}
