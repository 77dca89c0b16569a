/*
 * Builds an event sign-up form from the questions the server defines for the event, fills it in
 * from the user's earlier apply info, and posts the answers to join. onCreate checks the login,
 * then getQuestions asks for the apply info and, only once that succeeds, for the event's
 * questions. initViews turns each question into one child view of dynamicLayout and wires the
 * submit button, which is shown only after both replies arrive. Each child view is tagged with its
 * Question, so submitting rebuilds the answers by walking dynamicLayout's children rather than the
 * questions list.
 */
package com.taldedex.activity.event;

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
import com.taldedex.domain.event.event.UpdateEventJoinButtonEvent;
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

public class EventJoinActivity extends BaseActivity {

	@InjectView
	TextView left;
	@InjectView
	TextView title;
	@InjectExtra(key = "questions") private String questionsString;
	@InjectExtra(key = "eid") String eid;
	@InjectView
	Button create;
	@InjectView
	LinearLayout dynamicLayout;
	/**
	 * Replaced by the parsed event questions in getQuestions; the delete handlers remove entries
	 * from it by title.
	 */
	List<Question> questions;
	List<Form> forms;
	/**
	 * Matched against Question.widgetType; a question of any other type gets no view and so no
	 * answer.
	 */
	private final static String INPUT="input";
	private final static String RADIO="radio";
	private final static String CHECKBOX="checkbox";
	private final static String SELECT="select";
	private final static String TEXTAREA="textarea";
	/**
	 * Success codes of the join POST: 201 shows the joined toast, 202 shows the needs-approval
	 * toast.
	 */
	private static final int EVENT_CREATED = 201;
	private static final int EVENT_ACCEPTED = 202;
	
	/**
	 * Titles that already have a view; Set.add returns false for a repeat, so a second question
	 * with the same title is skipped.
	 */
	Set<String> viewNames = new HashSet<String>();
	
	/**
	 * Reads the answer of a non-checkbox child view as text; input and textarea both read
	 * R.id.edit, and the result stays null for an unchecked radio group, an empty spinner or an
	 * unknown type.
	 */
	final String getQuestionAnswer(String type,ViewGroup v)
	{
		String result = null;
		if(type.equals(INPUT))
		{
			result = ((EditText)v.findViewById(R.id.edit)).getText().toString();
		}
		else
		{
			if (type.equals(RADIO)) {
				RadioGroup group = (RadioGroup) v.findViewById(R.id.radioGroup);
				int id = group.getCheckedRadioButtonId();
				// RadioGroup reports -1 when no button is checked.
				if (id != -1) {
					RadioButton btn = (RadioButton) group.findViewById(id);
					result = btn.getText().toString();
				}
			} else if (type.equals(SELECT)) {
				Spinner s = (Spinner) v.findViewById(R.id.spinner);
				// The spinner has no adapter, and so no selected item, when the form had no options
				// and the spinner was hidden; the answer is then null, as for an unchecked radio group.
				if (s.getSelectedItem() != null) {
					result = s.getSelectedItem().toString();
				}
			} else if (type.equals(TEXTAREA)) {
				result = ((EditText) v.findViewById(R.id.edit)).getText().toString();
			}
		}
		return result;
	}

	//动态创建checkbox;
	private View createDefaultCheckboxView(final Form f){
		final DefaultCheckboxView view = Injector.build(this,
				DefaultCheckboxView.class);
		view.title.setText(f.title+":");
		// With null or empty options the view shows only its title and yields no answer on submit.
		if(f.data!=null&&f.data.length>0){
			for (String str : f.data) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setText(str);
				view.checkWrap.addView(checkBox);
			}
		}
		return view;
	}

	//动态创建Input形式
	private View createDefaultInputView(final Form f) {
		final DefaultInputView view = Injector.build(this,
				DefaultInputView.class);
		view.title.setText(f.title+":");
		// Removes the title from viewNames so a question with that title can be added again, drops
		// the view, then drops the first question with the same title.
		view.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNames.remove(f.title);
				dynamicLayout.removeView(view);
				Question q = null;
				// The loop stops at the first match, so with repeated titles only one question is
				// removed per tap.
				for (Question question : questions) {
					if (f.title.equals(question.title)) {
						q = question;
						break;
					}
				}
				if(q!=null) {
					questions.remove(q);
				}
			}
		});
		return view;
	}

	//动态创建RadioGroup
	private View createDefaultRadioView(final Form f) {
		final DefaultRadioView view = Injector.build(this,
				DefaultRadioView.class);
		view.title.setText(f.title+":");
		if(f.data!=null&&f.data.length>0){
			for (String str : f.data) {
				RadioButton button = new RadioButton(this);
				button.setText(str);
				view.radioGroup.addView(button);
			}
		}
		return view;
	}

	//动态创建Spinner
	private View createDefaultSelectView(final Form f) {
		final DefaultSelectView view = Injector.build(this,
				DefaultSelectView.class);
		view.title.setText(f.title+":");
		view.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNames.remove(f.title);
				dynamicLayout.removeView(view);
				Question q = null;
				for (Question question : questions) {
					if (f.title.equals(question.title)) {
						q = question;
						break;
					}
				}
				if(q!=null) {
					questions.remove(q);
				}
			}
		});
		// An adapter is set only when there are options; otherwise the spinner is hidden and has
		// no selected item.
		if(f.data!=null&&f.data.length>0){
			List<String> datas = new ArrayList<String>();
			for (String str : f.data) {
				datas.add(str);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, datas);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			view.spinner.setAdapter(adapter);
		}else{
			view.spinner.setVisibility(View.GONE);
		}
		return view;
	}

	//动态创建TextArea
	private View createDefaultTextareaView(final Form f) {
		final DefaultTextAreaView view = Injector.build(this,
				DefaultTextAreaView.class);
		view.title.setText(f.title+":");
		view.trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNames.remove(f.title);
				dynamicLayout.removeView(view);
				Question q = null;
				for (Question question : questions) {
					if (f.title.equals(question.title)) {
						q = question;
						break;
					}
				}
				if(q!=null) {
					questions.remove(q);
				}
			}
		});
		return view;
	}


	private void createQuestionLayout(Question question,JSONObject jo) {
		if(question!=null)
		{
			// A repeated title fails this add and gets no view, so each title appears once in the
			// form.
			if(viewNames.add(question.title)){
				Form form = new Form();
				form.title = question.title;
				form.widgetType = question.widgetType;
				form.data = question.data;

				View child = null;
				if(form.widgetType.equals(INPUT)) {
					child = createDefaultInputView(form);
					// Earlier answers are keyed by question title; the stored value is shown as
					// text.
					if(jo.containsKey(question.title)){
						EditText input = (EditText)child.findViewById(R.id.edit);
						input.setText(jo.get(question.title).toString());
					}
				} else if(form.widgetType.equals(RADIO)) {
					child = createDefaultRadioView(form);
					if(jo.containsKey(question.title)){
						RadioGroup rg = (RadioGroup)child.findViewById(R.id.radioGroup);
						// Checks each button whose text equals the stored answer; for "Male" with
						// options "Male", "Female" the first button is checked.
						for(int i=0;i<rg.getChildCount();i++){
							Button button = (Button)rg.getChildAt(i);
							if(button.getText().toString().equals(jo.getString(question.title))){
								rg.check(rg.getChildAt(i).getId());
							}
						}
					}
				} else if(form.widgetType.equals(SELECT)) {
					// Select questions are not filled in from earlier answers.
					child = createDefaultSelectView(form);
				} else if(form.widgetType.equals(TEXTAREA)) {
					//TextAreaView
					child = createDefaultTextareaView(form);
					if(jo.containsKey(question.title)){
						EditText input = (EditText)child.findViewById(R.id.edit);
						input.setText(jo.get(question.title).toString());
					}
				} else if(form.widgetType.equals(CHECKBOX)) {
					child = createDefaultCheckboxView(form);
					// An earlier answer under the same title may be a text, from a question of
					// another type; only a list of ticked options fills the boxes.
					if(jo.get(question.title) instanceof JSONArray){
						LinearLayout layout = (LinearLayout)child.findViewById(R.id.checkWrap);
						for(int i=0;i<layout.getChildCount();i++){
							CheckBox checkBox = (CheckBox)layout.getChildAt(i);
							// A box is ticked when its label is in the stored list, e.g. stored
							// ["A","C"] ticks the first and third of A, B, C.
							if(jo.getJSONArray(question.title).contains(checkBox.getText().toString())){
								checkBox.setChecked(true);
							}
						}
					}
				}
				if(child!=null) {
					// Delete and settings controls are hidden, so the user can answer questions
					// here but not remove or edit them.
					View delete = child.findViewById(R.id.trash);
					View edit = child.findViewById(R.id.setting);
					delete.setVisibility(View.GONE);
					edit.setVisibility(View.GONE);
					// The tag is the only link from a child view back to its question when the
					// answers are collected.
					child.setTag(question);
					dynamicLayout.addView(child);
				}
			}
		}
	}

	// 获取圈子中设置的问题
	private void getQuestions() {
		// The questions request is sent inside the apply-info success handler, so both bodies are
		// at hand when the form is built; if the first request fails, no form is shown.
		ApiClient.sendGet(String.format(ApiUrls.userApplyInfoUrl,JsonUtils.getCurrentUid()), null, new BaseResponseHandler(this){
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, final byte[] applyInfo) {
				ApiClient.sendGet(String.format(ApiUrls.eventQuestionsUrl, eid), null, new BaseResponseHandler(
						EventJoinActivity.this) {
					@Override
					public void onSuccess(int statusCode,
										  Header[] headers, final byte[] responseBody) {
						questions = JsonUtils.parseArray(Question.class, responseBody);
						JSONObject jo = JsonUtils.parseJsonObject(applyInfo);
						initViews(jo);
						// The submit button appears only once the form exists, so it cannot post
						// before there are questions.
						create.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	final void initViews(final JSONObject jo) {
		for (Question question : questions) {
				createQuestionLayout(question,jo);
		}
		create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics("活动_加入_点击提交");
				// Shadows the apply-info object; answers are built fresh, keyed by question title.
				final JSONObject jo = new JSONObject();
				// Each child view carries its own question, since a question with a repeated title
				// or an unknown type gets no view.
				for (int i = 0; i < dynamicLayout.getChildCount(); i++) {
					View child = dynamicLayout.getChildAt(i);
					Question question = (Question) child.getTag();
					// Checkbox answers go out as a JSON array of ticked labels; other types go out
					// as one string via getQuestionAnswer.
					if(question.widgetType.equals(CHECKBOX)) {
						ViewGroup vg = (ViewGroup) child.findViewById(R.id.checkWrap);
						int cbCount = vg.getChildCount();
						JSONArray array = new JSONArray();
						// With no options the key is left out; with options but none ticked an
						// empty array is sent.
						if (cbCount > 0) {
							for (int j = 0; j < cbCount; j++) {
								CheckBox cb = (CheckBox)vg.getChildAt(j);
								if (cb.isChecked()) {
									// Double quotes become spaces and the result is trimmed, so a
									// label "A" in quotes is sent as A.
									String cbText = cb.getText().toString().replace("\"", " ");
									System.out.println("cbText:"+cbText);
									array.add(cbText.trim());
								}
							}
							jo.put(question.title, array);
						}
					} else {
						String answer = getQuestionAnswer(question.widgetType, (ViewGroup) child);
						if(answer!=null)
							System.out.println(answer);
						jo.put(question.title, answer);
					}
				}
				ApiClient.sendPost(mContext, String.format(ApiUrls.eventMembersListUrl, eid),
						jo, new BaseResponseHandler(EventJoinActivity.this) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// Any other success code closes the screen without a toast; finish
								// runs for every success.
								if(statusCode == EVENT_CREATED) {
									analytics("活动_加入_提交成功");
									new YiqiToast(mContext).showToast(R.string.had_join_event);
									// Tells subscribers on the event bus to refresh the join
									// button.
									eventBus.post(new UpdateEventJoinButtonEvent());
								} else if(statusCode == EVENT_ACCEPTED) {
									new YiqiToast(mContext).showToast(R.drawable.msg_error,
											R.string.need_check_to_join);
								}
								finish();
							}
				});
			}
		});
	}

	@OnClick(id = R.id.left_btn)
	public void clickLeft() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_join);
		left.setText(R.string.back);
		title.setText("报名参加");

		// Without a valid login the user is sent to the login screen and this one closes; the
		// entry analytics below are still logged.
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			finish();
		} else {
			getQuestions();
		}
		super.analytics("活动_加入_进入表单页面");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_event_join, menu);
		return true;
	}

}
