/*
 * Builds the list of questions a joiner must answer, shows one editable row per question in
 * dynamicLayout, and returns the list to the caller when the user confirms. Rows come from three
 * sources: questions passed in as an extra, preset fields fetched from the server and posted back
 * as new questions, and custom questions returned by CreateFormItemActivity. The set viewNames
 * keeps titles unique across all rows, and rows are looked up by title when they are deleted or
 * opened for editing. Edits come back through onActivityResult and replace the matching question
 * and row in place.
 */
package com.taldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.SAFUtils;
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
import com.taldedex.view.DefaultCheckboxView;
import com.taldedex.view.DefaultInputView;
import com.taldedex.view.DefaultRadioView;
import com.taldedex.view.DefaultSelectView;
import com.taldedex.view.DefaultTextAreaView;

import org.apache.http.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CreateFormActivity extends BaseActivity {

	/**
	 * The two request codes let onActivityResult tell a newly created question apart from an
	 * edited one.
	 */
	private static final int CREATE_FORM_ITEM_REQUEST = 100;
	private static final int UPDATE_FORM_ITEM_REQUEST = 101;
	
	/**
	 * Key used both for the incoming question list and for the result Intent handed back in
	 * clickCreate.
	 */
	public static final String QUESTIONS = "questions";
	public static final String CHECKBOX = "checkbox";
	/**
	 * Values compared against Form.widgetType to pick which row builder to use; a type outside
	 * these five gets no view.
	 */
	private static final String SELECT = "select";
	private static final String RADIO = "radio";
	private static final String TEXTAREA = "textarea";
	private static final String INPUT = "input";
	
	@InjectView
	TextView title;
	@InjectView
	TextView left;
	@InjectExtra(key = QUESTIONS)
	List<Question> questions;
	@InjectView
	TextView addToFormText;
	// 存放已经加入的字段
	Set<String> viewNames = new HashSet<String>();
	@InjectView
	LinearLayout dynamicLayout;
	// 所有的默认字段
	List<Form> forms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_form);

		initViews();
		initData();
	}

	/**
	 * Loads the preset fields in the background; until the reply is parsed forms stays null, so
	 * every preset button handler does nothing.
	 */
	private void initData() {

		ApiClient.sendGet(ApiUrls.questionDefaultsUrl, null,
				new BaseResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] data) {
						forms = JsonUtils.parseArray(Form.class, data);

					}
				});

	}

	private void initViews() {

		left.setText(R.string.btn_cancel);
		title.setText("加入者要填的资料");

		// Without incoming questions the screen starts with an empty list and the hint text is
		// pushed 80dp down; otherwise the hint is hidden and one row is rebuilt per question.
		if (questions == null) {
			questions = new ArrayList<Question>();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addToFormText
					.getLayoutParams();
			layoutParams.setMargins(0, SAFUtils.dip2px(this, 80), 0, 0);
			addToFormText.setLayoutParams(layoutParams);
		} else {
			addToFormText.setVisibility(View.GONE);
			for (Question question : questions) {
				// createQuestionLayout skips titles already in viewNames, so a repeated title in
				// the passed list draws only one row while both entries stay in questions.
				createQuestionLayout(question);
			}
		}
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		this.finish();
	}

	@OnClick(id = R.id.create)
	void clickCreate() {
		// Nothing is returned while the list is empty, so confirming with no questions leaves the
		// screen open.
		if (questions.size() != 0) {
			Intent data = new Intent();
			data.putExtra(QUESTIONS, (Serializable) questions);
			setResult(RESULT_OK, data);
			this.finish();
		}
	}

	@OnClick(id = R.id.addbtn)
	void clickAdd() {
		startActivityForResult(new Intent(this, CreateFormItemActivity.class),
				CREATE_FORM_ITEM_REQUEST);
	}

	/**
	 * Each preset button passes the string resource whose text must equal a preset's title; the
	 * null check covers taps made before initData has finished.
	 */
	@OnClick(id = R.id.name)
	void clickName() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.name);
		}

	}

	@OnClick(id = R.id.email)
	void clickEmail() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.email);
		}

	}

	@OnClick(id = R.id.mobile)
	void clickMobile() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.mobile);
		}
	}

	@OnClick(id = R.id.birthday)
	void clickBirthday() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.birthday);
		}
	}

	@OnClick(id = R.id.cardId)
	void clickCardId() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.cardId);
		}
	}

	@OnClick(id = R.id.school)
	void clickSchool() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.school);
		}
	}

	@OnClick(id = R.id.emotionalState)
	void clickEmotionalState() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.emotionalState);
		}
	}

	@OnClick(id = R.id.qq)
	void clickQQ() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.qq);
		}

	}

	@OnClick(id = R.id.hobby)
	void clickHobby() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.hobby);
		}

	}

	@OnClick(id = R.id.specialty)
	void clickSpecialty() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.specialty);
		}

	}

	@OnClick(id = R.id.gender)
	void clickGender() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.gender);
		}

	}

	@OnClick(id = R.id.reason)
	void clickReason() {
		if (forms != null) {
			createDefaultQuestionLayout(R.string.reason);
		}

	}

	private void createDefaultQuestionLayout(int titleResId) {
		Form currentForm = null;
		// Matches on the localized string, so a preset appears only if the server title is exactly
		// that text; with no match the tap changes nothing.
		for (Form form : forms) {
			if (form.title.equals(getString(titleResId))) {
				currentForm = form;
				break;
			}
		}
		if (currentForm != null) {
			addToFormText.setVisibility(View.GONE);
			// The title is claimed before the request is sent, so a second tap while the post is
			// still running returns false here and sends nothing.
			if (viewNames.add(currentForm.title)) {
				createDefaultQuestion(currentForm);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled edit screen, leave both the list and
		// the rows unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CREATE_FORM_ITEM_REQUEST:
				// 添加表单项
				Question question = (Question) data
						.getSerializableExtra("question");
				// A title already on screen gets no row, so the question is not kept either.
				if (question != null && viewNames.contains(question.title)) {
					toast("已有该表单项");
				} else if (question != null) {
					// Row and question are added together here, unlike presets, whose question is
					// only added once the server replies.
					addToFormText.setVisibility(View.GONE);
					createQuestionLayout(question);
					questions.add(question);
				}

				break;
			case UPDATE_FORM_ITEM_REQUEST:
				// 修改表单项
				Question updated = (Question) data
						.getSerializableExtra("question");
				if (updated != null) {
					updateQuestionLayout(updated);
				}
				break;
			}
		}

	}

	/**
	 * A Form is built from the question's fields so custom and preset questions share the same
	 * five row builders.
	 */
	private void createQuestionLayout(Question question) {
		if (question != null) {
			if (viewNames.add(question.title)) {
				Form form = new Form();
				form.title = question.title;
				form.widgetType = question.widgetType;
				form.data = question.data;
				if (form.widgetType.equals(INPUT)) {
					View view = createDefaultInputView(form);
					if (view != null) {
						dynamicLayout.addView(view);
					}
				} else if (form.widgetType.equals(RADIO)) {
					View view = createDefaultRadioView(form);
					if (view != null) {
						dynamicLayout.addView(view);
					}
				} else if (form.widgetType.equals(SELECT)) {
					View view = createDefaultSelectView(form);
					if (view != null) {
						dynamicLayout.addView(view);
					}
				} else if (form.widgetType.equals(TEXTAREA)) {
					View view = createDefaultTextareaView(form);
					if (view != null) {
						dynamicLayout.addView(view);
					}
				} else if (form.widgetType.equals(CHECKBOX)) {
					View view = createDefaultCheckboxView(form);
					if (view != null) {
						dynamicLayout.addView(view);
					}
				}
			}
		}
	}

	private void updateQuestionLayout(final Question question) {
		// i counts up to the matching question's position and is then used as the child index in
		// dynamicLayout, so this relies on rows and questions being in the same order; for
		// example, updating the second of three questions gives i = 1, removes row 1, stores the
		// new question at 1 and inserts its view back at 1.
		int i = 0;
		for (Question existing : questions) {
			if (existing.id.equals(question.id)) {
				// A new title that another row already holds is refused, and the row and its
				// question stay as they were.
				if (!existing.title.equals(question.title) && viewNames.contains(question.title)) {
					toast("已有该表单项");
					return;
				}
				// The old title is released before the new one is claimed, so an edit that keeps
				// the title does not collide with itself.
				viewNames.remove(existing.title);
				dynamicLayout.removeViewAt(i);
				break;
			}
			i++;
		}
		questions.remove(i);
		questions.add(i, question);
		View view = null;
		// The old title was released above, so keeping the same title re-adds it; a title another
		// row holds was refused above.
		if (viewNames.add(question.title)) {
			Form form = new Form();
			form.title = question.title;
			form.widgetType = question.widgetType;
			form.data = question.data;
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
		}

		// A null view here means no row was built for the new title or type, and the user gets the
		// duplicate message.
		if (view != null) {
			dynamicLayout.addView(view, i);
		} else {
			toast("已有该表单项");
		}
	}

	private void createDefaultQuestion(final Form form) {

		// Builds the body for creating a question from a preset: title and widget type are copied,
		// and the option list goes along only for choice widgets.
		JSONObject body = new JSONObject();
		body.put("channelType", 2);
		body.put("title", form.title);
		body.put("widgetType", form.widgetType);
		// Input and textarea send an empty options array, so any options the preset carries for
		// them are dropped.
		if (INPUT.equals(form.widgetType) || TEXTAREA.equals(form.widgetType)) {
			body.put("data", new String[0]);
		} else {
			body.put("data", form.data);
		}

		ApiClient.sendPost(this, ApiUrls.questionsUrl, body,
				new BaseResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] data) {
						// The row is built from the preset Form, while the list keeps the Question
						// parsed from the reply, which can carry an id; the question is added only
						// when parsing gives an object.
						final Question question = JsonUtils.parseObjectFromBytes(
								Question.class, data);
						if(form.widgetType.equals(INPUT)){
							final View view = createDefaultInputView(form);
							if(view != null){
								dynamicLayout.addView(view);
								if(question != null){
									questions.add(question);
								}
							}
						}else if(form.widgetType.equals(RADIO)){
							final View view = createDefaultRadioView(form);
							if(view != null){
								dynamicLayout.addView(view);
								if(question != null){
									questions.add(question);
								}
							}
						}else if(form.widgetType.equals(SELECT)){
							final View view = createDefaultSelectView(form);
							if(view != null){
								dynamicLayout.addView(view);
								if(question != null){
									questions.add(question);
								}
							}
						}else if(form.widgetType.equals(TEXTAREA)){
							final View view = createDefaultTextareaView(form);
							if(view != null){
								dynamicLayout.addView(view);
								if(question != null){
									questions.add(question);
								}
							}
						}else if(form.widgetType.equals(CHECKBOX)){
							final View view = createDefaultCheckboxView(form);
							if(view != null){
								dynamicLayout.addView(view);
								if(question != null){
									questions.add(question);
								}
							}
						}
					}
				});
	}

	/**
	 * Each row builder inflates its view through Injector, sets the title with a trailing colon,
	 * and wires a delete button and a settings button that both find their question by title.
	 */
	final View createDefaultInputView(final Form form) {
		final DefaultInputView view = Injector.build(this,
				DefaultInputView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting releases the title so the same field can be added again, removes this
				// row, then drops the first question with that title; titles are unique through
				// viewNames, so that is this row's question.
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null) {
					questions.remove(currentQuestion);
				}
			}
		});
		view.setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				// Only a question with a non-blank id can be opened for editing; for any other the
				// settings button does nothing.
				if (currentQuestion != null
						&& StringUtils.isNotBlank(currentQuestion.id)) {
					Intent intent = new Intent(CreateFormActivity.this,
							UpdateFormItemActivity.class);
					// form_type tells the edit screen which widget is being edited: 0 input, 1
					// textarea, 2 radio, 3 checkbox, 4 select.
					intent.putExtra("form_type", UpdateFormItemActivity.INPUT_TYPE);
					// The edit screen gets the Form shown in this row and the question id;
					// updateQuestionLayout later finds the question by that id.
					intent.putExtra("form_content", form);
					intent.putExtra("question_id", currentQuestion.id);
					startActivityForResult(intent, UPDATE_FORM_ITEM_REQUEST);
				}
			}
		});
		return view;
	}

	/**
	 * Same wiring as the input row; only the form_type sent to the edit screen differs.
	 */
	final View createDefaultTextareaView(final Form form) {
		final DefaultTextAreaView view = Injector.build(this,
				DefaultTextAreaView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null) {
					questions.remove(currentQuestion);
				}
			}
		});
		view.setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null
						&& StringUtils.isNotBlank(currentQuestion.id)) {
					Intent intent = new Intent(CreateFormActivity.this,
							UpdateFormItemActivity.class);
					intent.putExtra("form_type", UpdateFormItemActivity.TEXTAREA_TYPE);
					intent.putExtra("form_content", form);
					intent.putExtra("question_id", currentQuestion.id);
					startActivityForResult(intent, UPDATE_FORM_ITEM_REQUEST);
				}
			}
		});
		return view;
	}

	/**
	 * Select rows also fill a spinner with the options.
	 */
	final View createDefaultSelectView(final Form form) {
		final DefaultSelectView view = Injector.build(this,
				DefaultSelectView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null) {
					questions.remove(currentQuestion);
				}
			}
		});
		view.setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null
						&& StringUtils.isNotBlank(currentQuestion.id)) {
					Intent intent = new Intent(CreateFormActivity.this,
							UpdateFormItemActivity.class);
					intent.putExtra("form_type", UpdateFormItemActivity.SELECT_TYPE);
					intent.putExtra("form_content", form);
					intent.putExtra("question_id", currentQuestion.id);
					startActivityForResult(intent, UPDATE_FORM_ITEM_REQUEST);
				}
			}
		});

		// With options, for example {"A","B"}, the spinner lists two entries; null or an empty
		// array hides the spinner instead.
		if (form.data != null && form.data.length > 0) {

			List<String> spinnerList = new ArrayList<String>();
			// The array is copied into a List because ArrayAdapter is given a list of strings
			// here.
			for (String data : form.data) {
				spinnerList.add(data);
			}
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, spinnerList);

			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			view.spinner.setAdapter(spinnerAdapter);
		} else {
			view.spinner.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Radio rows add one RadioButton per option to the row's group, so at most one answer can be
	 * picked in the preview.
	 */
	final View createDefaultRadioView(final Form form) {
		final DefaultRadioView view = Injector.build(this,
				DefaultRadioView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null) {
					questions.remove(currentQuestion);
				}

			}
		});
		view.setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null
						&& StringUtils.isNotBlank(currentQuestion.id)) {
					Intent intent = new Intent(CreateFormActivity.this,
							UpdateFormItemActivity.class);
					intent.putExtra("form_type", UpdateFormItemActivity.RADIO_TYPE);
					intent.putExtra("form_content", form);
					intent.putExtra("question_id", currentQuestion.id);
					startActivityForResult(intent, UPDATE_FORM_ITEM_REQUEST);
				}
			}
		});
		// Null or empty options leave the radio group empty while the row stays visible.
		if (form.data != null && form.data.length > 0) {
			for (String data : form.data) {
				RadioButton radio = new RadioButton(this);
				radio.setText(data);
				view.radioGroup.addView(radio);
			}
		}

		return view;
	}

	/**
	 * Checkbox rows add one CheckBox per option to checkWrap, so several answers can be ticked.
	 */
	final View createDefaultCheckboxView(final Form form) {
		final DefaultCheckboxView view = Injector.build(this,
				DefaultCheckboxView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null) {
					questions.remove(currentQuestion);
				}
			}
		});
		view.setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Question currentQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						currentQuestion = question;
						break;
					}
				}
				if (currentQuestion != null
						&& StringUtils.isNotBlank(currentQuestion.id)) {
					Intent intent = new Intent(CreateFormActivity.this,
							UpdateFormItemActivity.class);
					intent.putExtra("form_type", UpdateFormItemActivity.CHECK_BOX_TYPE);
					intent.putExtra("form_content", form);
					intent.putExtra("question_id", currentQuestion.id);
					startActivityForResult(intent, UPDATE_FORM_ITEM_REQUEST);
				}
			}
		});
		// As with radio rows, no options means no check boxes and the title alone is shown.
		if (form.data != null && form.data.length > 0) {
			for (String data : form.data) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setText(data);
				view.checkWrap.addView(checkBox);
			}
		}

		return view;
	}
}
