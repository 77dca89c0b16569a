/*
 * Shows the form a user fills in to join a group and sends the answers. After a login check,
 * getQuestions loads the user's saved application answers and then the group's questions.
 * initViews builds one row for each distinct question title through createQuestionLayout, fills
 * each row with any saved answer, and wires the submit button. Each row carries its Question as
 * its tag, so the submit handler reads every row back by its widget type, collects the answers
 * into a JSON object keyed by question title and posts it to the group's members URL. The response
 * status picks the message shown before the screen closes.
 */
package com.taldedex.activity.group;

import android.os.Bundle;
import android.view.Menu;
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

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Form;
import com.taldedex.domain.Question;
import com.taldedex.domain.event.group.UpdateGroupJoinButtonEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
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
import java.util.List;
import java.util.Set;

public class GroupJoinActivity extends BaseActivity {

	private static final String CHECKBOX = "checkbox";
	/**
	 * Success statuses of the join post: 201 shows the created message and posts
	 * UpdateGroupJoinButtonEvent, and 202 shows the accepted message; any other success status
	 * only closes the screen.
	 */
	private static final int GROUP_ACCEPTED = 202;
	private static final int GROUP_CREATED = 201;
	private static final String INPUT = "input";
	private static final String RADIO = "radio";
	private static final String SELECT = "select";
	private static final String TEXTAREA = "textarea";
	@InjectView
	Button create;
	@InjectView
	LinearLayout dynamicLayout;
	List<Form> forms;
	@InjectExtra(key = "gid")
	String gid;
	@InjectView
	TextView left;
	List<Question> questions;
	@InjectExtra(key = "questions")
	private String questionsString;
	@InjectView
	TextView title;
	/**
	 * Titles that already have a row; because Set.add returns false for a title it already holds,
	 * createQuestionLayout skips a later question with the same title.
	 */
	Set<String> viewNames = new HashSet<String>();

	/**
	 * Reads one row's current answer by its widget type: the text for input and textarea, the
	 * label of the checked button for radio, and the selected option for select. It returns null
	 * for an unchecked radio group, an empty select and any other type; the submit handler reads
	 * checkbox rows itself.
	 */
	final String getQuestionAnswer(String widgetType, ViewGroup viewGroup) {
		String result = null;
		if (widgetType.equals(INPUT)) {
			EditText editText = (EditText) viewGroup
					.findViewById(R.id.edit);
			result = editText.getText().toString();
		} else if (widgetType.equals(RADIO)) {
			RadioGroup radioGroup = (RadioGroup) viewGroup
					.findViewById(R.id.radioGroup);
			int checkedId = radioGroup.getCheckedRadioButtonId();
			// RadioGroup returns -1 when no button is checked.
			if (checkedId != -1) {
				RadioButton radioButton = (RadioButton) radioGroup
						.findViewById(checkedId);
				result = radioButton.getText().toString();
			}

		} else if (widgetType.equals(SELECT)) {
			Spinner spinner = (Spinner) viewGroup.findViewById(R.id.spinner);
			// getSelectedItem() is null when the spinner has no adapter, which happens when the
			// question has no options; the answer is then null, as for an unchecked radio group.
			if (spinner.getSelectedItem() != null) {
				result = spinner.getSelectedItem().toString();
			}
		} else if (widgetType.equals(TEXTAREA)) {
			EditText editText = (EditText) viewGroup
					.findViewById(R.id.edit);
			result = editText.getText().toString();
		}
		return result;

	}

	/**
	 * Adds one unchecked CheckBox for each option in form.data; with no options the row has only
	 * its title.
	 */
	private View createDefaultCheckboxView(final Form form) {
		DefaultCheckboxView view = Injector.build(this,
				DefaultCheckboxView.class);

		view.title.setText(form.title + ":");

		if (form.data != null && form.data.length > 0) {
			for (String str : form.data) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setText(str);
				view.checkWrap.addView(checkBox);
			}
		}
		return view;
	}

	private View createDefaultInputView(final Form form) {
		final DefaultInputView view = Injector.build(this, DefaultInputView.class);
		view.title.setText(form.title + ":");
		// Removing a row also frees its title in viewNames and drops the first question with that
		// title from questions, so both stay in step with the rows shown.
		view.trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question deleteQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						deleteQuestion = question;
						break;
					}

				}
				if (deleteQuestion != null) {
					questions.remove(deleteQuestion);
				}
			}

		});
		return view;
	}

	private View createDefaultRadioView(final Form form) {
		final DefaultRadioView view = Injector.build(this,
				DefaultRadioView.class);
		view.title.setText(form.title + ":");
		if (form.data != null && form.data.length > 0) {
			// The buttons get no ids here; RadioGroup gives each added child without an id one of
			// its own, and check() and getCheckedRadioButtonId() rely on that id.
			for (String str : form.data) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setText(str);

				view.radioGroup.addView(radioButton);
			}
		}
		return view;
	}

	private View createDefaultSelectView(final Form form) {
		final DefaultSelectView view = Injector.build(this,
				DefaultSelectView.class);
		view.title.setText(form.title + ":");
		view.trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question deleteQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						deleteQuestion = question;
						break;
					}

				}
				if (deleteQuestion != null) {
					questions.remove(deleteQuestion);
				}
			}

		});
		// The options become the spinner's list. With no options the spinner gets no adapter and
		// is hidden, so getQuestionAnswer returns null for this row.
		if (form.data != null && form.data.length > 0) {
			List<String> list = new ArrayList<String>();
			for (String str : form.data) {
				list.add(str);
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

	private View createDefaultTextareaView(final Form form) {
		final DefaultTextAreaView defaultTextAreaView = Injector.build(this,
				DefaultTextAreaView.class);
		defaultTextAreaView.title.setText(form.title + ":");
		defaultTextAreaView.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(defaultTextAreaView);
				Question deleteQuestion = null;
				for (Question question : questions) {
					if (form.title.equals(question.title)) {
						deleteQuestion = question;
						break;
					}

				}
				if (deleteQuestion != null) {
					questions.remove(deleteQuestion);
				}
			}
		});
		return defaultTextAreaView;
	}

	/**
	 * Builds and adds the row for one question unless the question is null or its title already
	 * has a row, then fills it from data, the saved answers keyed by question title. Input and
	 * textarea rows get the saved text, a radio row checks the button whose label equals the saved
	 * string, and a checkbox row ticks each option found in a saved list; select rows are not
	 * filled.
	 */
	private void createQuestionLayout(Question question, final JSONObject data) {
		if (question != null && viewNames.add(question.title)) {
			Form form = new Form();
			form.title = question.title;
			form.widgetType = question.widgetType;
			form.data = question.data;

			View view = null;
			// question.widgetType must not be null here. A type that matches none of the five
			// names builds no row, yet its title stays in viewNames.
			if (form.widgetType.equals(INPUT)) {
				view = createDefaultInputView(form);
				if (data.containsKey(question.title)) {
					EditText editText = (EditText) view
							.findViewById(R.id.edit);
					editText.setText(data.get(question.title).toString());
				}

			} else if (form.widgetType.equals(RADIO)) {
				view = createDefaultRadioView(form);
				if (data.containsKey(question.title)) {
					RadioGroup radioGroup = (RadioGroup) view
							.findViewById(R.id.radioGroup);
					for (int i = 0; i < radioGroup.getChildCount(); i++) {
						Button button = ((Button) radioGroup.getChildAt(i));
						// Every button whose label equals the saved string gets checked, so with
						// two equal labels the last one stays checked.
						if (button.getText().toString()
								.equals(data.getString(question.title))) {
							radioGroup.check(radioGroup.getChildAt(i).getId());
						}
					}
				}

			} else if (form.widgetType.equals(SELECT)) {
				view = createDefaultSelectView(form);
			} else if (form.widgetType.equals(TEXTAREA)) {
				view = createDefaultTextareaView(form);
				if (data.containsKey(question.title)) {
					EditText editText = (EditText) view
							.findViewById(R.id.edit);
					editText.setText(data.get(question.title).toString());
				}
			} else if (form.widgetType.equals(CHECKBOX)) {
				view = createDefaultCheckboxView(form);
				// An earlier answer under the same title may be a text, from a question of another
				// type; only a list of ticked options fills the boxes.
				if (data.get(question.title) instanceof JSONArray) {
					LinearLayout checkWrap = (LinearLayout) view
							.findViewById(R.id.checkWrap);
					for (int i = 0; i < checkWrap.getChildCount(); i++) {
						CheckBox checkBox = ((CheckBox) checkWrap.getChildAt(i));
						if (data.getJSONArray(question.title).contains(
								checkBox.getText().toString())) {
							checkBox.setChecked(true);
						}
					}
				}

			}

			// The trash and divider are hidden on each row built here, so the user cannot remove
			// these rows.
			if (view != null) {
				view.findViewById(R.id.trash).setVisibility(View.GONE);
				view.findViewById(R.id.divider).setVisibility(View.GONE);
				// The row keeps its question, which the submit reads back.
				view.setTag(question);
				dynamicLayout.addView(view);
			}
		}

	}

	/**
	 * The two requests run one after the other: the question list is asked for only after the
	 * saved answers arrive, and questions is set before initViews iterates it. If either request
	 * fails, no rows are built and the submit button is not made visible here.
	 */
	private void getQuestions() {
		ApiClient.sendGet(String.format(ApiUrls.userApplyInfoUrl,
				JsonUtils.getCurrentUid()), null, new BaseResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final byte[] infoBytes) {
				ApiClient.sendGet(String.format(ApiUrls.groupQuestionsUrl, gid),
						null, new BaseResponseHandler(GroupJoinActivity.this) {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								questions = JsonUtils.parseArray(
										Question.class, responseBody);
								initViews(JsonUtils.parseJsonObject(infoBytes));
								create.setVisibility(View.VISIBLE);
							}

						});

			}
		});
	}

	/**
	 * Must run only after questions is set; the click listener reads the rows as they are at the
	 * moment the button is pressed.
	 */
	final void initViews(JSONObject data) {
		for (Question item : questions) {
			createQuestionLayout(item, data);
		}

		create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jsonObject = new JSONObject();
				// Each row is paired with the question it was built from, so a duplicate title
				// skipped in createQuestionLayout shifts nothing.
				for (int i = 0; i < dynamicLayout.getChildCount(); i++) {
					View childView = dynamicLayout.getChildAt(i);
					Question question = (Question) childView.getTag();
					if (question.widgetType.equals(CHECKBOX)) {
						LinearLayout checkWrap = (LinearLayout) childView
								.findViewById(R.id.checkWrap);
						JSONArray vals = new JSONArray();
						int childCount = checkWrap.getChildCount();
						// A checkbox row with no options adds no key. Otherwise its key holds the
						// list of ticked labels, which may be empty; double quotes in a label
						// become spaces and the ends are trimmed, so the label "Yes" with its
						// quotes is sent as Yes.
						if (childCount > 0) {
							for (int j = 0; j < childCount; j++) {
								CheckBox checkBox = (CheckBox) checkWrap
										.getChildAt(j);
								if (checkBox.isChecked()) {
									String cbText = checkBox.getText()
											.toString().replace("\"", " ");
									System.out.println("cbText:" + cbText);
									vals.add(cbText.trim());
								}
							}
							jsonObject.put(question.title, vals);
						}

					} else {
						String answer = getQuestionAnswer(question.widgetType,
								(ViewGroup) childView);
						if (answer != null)
							System.out.println(answer);
						// Every other type always puts its key, with null when getQuestionAnswer
						// found no answer.
						jsonObject.put(question.title, answer);
					}
				}
				analytics("群组_加入_点击提交");
				ApiClient.sendPost(mContext,
						String.format(ApiUrls.groupMembersUrl, gid),
						jsonObject, new BaseResponseHandler(GroupJoinActivity.this) {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (statusCode == GROUP_CREATED) {
									new YiqiToast(mContext).showToast(R.string.tv_group_created);
									eventBus.post(new UpdateGroupJoinButtonEvent());
								} else if (statusCode == GROUP_ACCEPTED) {
									new YiqiToast(mContext).showToast(R.drawable.approve,
											R.string.tv_group_accepted);
								}
								analytics("群组_加入_提交成功");
								finish();
							}

						});
			}
		});
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupform);
		left.setText(R.string.title_back);
		title.setText("加入群组");
		// Without a valid login the login screen opens and this one finishes before any request is
		// sent. The title and back text are already set, and the analytics event below is sent in
		// both cases.
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			finish();
		} else {
			getQuestions();
		}
		super.analytics("群组_加入_进入表单页面");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.group_form, menu);
		return true;
	}

}
