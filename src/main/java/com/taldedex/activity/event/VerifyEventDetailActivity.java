/*
 * Shows one member's request to join an event and lets the organizer pass, agree, reject or delete
 * that member. onCreate fills the injected views from the "member" extra through initView, then
 * initData appends one row per stored answer to dynamicLayout. Each action button sends a POST or
 * DELETE to the same member URL built from eid and the member id; on success it posts a
 * VerifyMemberEvent and finishes. Tapping verifyWrap opens a category list, and onActivityResult
 * writes the chosen category's name into the label. The create* methods build editable question
 * widgets keyed by title, using viewNames and questions as shared state.
 */
package com.taldedex.activity.event;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.taldedex.R;
import com.taldedex.adapter.GroupMembersAdapter;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Category;
import com.taldedex.domain.Form;
import com.taldedex.domain.Member;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.Question;
import com.taldedex.domain.event.group.VerifyMemberEvent;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.view.DefaultInputView;
import com.taldedex.view.DefaultRadioView;
import com.taldedex.view.DefaultSelectView;
import com.taldedex.view.DefaultTextAreaView;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 审核用户加入 活动详细界面 
 * */

public class VerifyEventDetailActivity extends BaseActivity {
	
	@InjectView 
	private Button pass,fail,delete,isAgree;
	@InjectView
	private ImageView gender, head;
	@InjectView
	private TextView activity,group,nickName,categoryName;
	@InjectView
	TextView title,left;
	@InjectView
	private LinearLayout userInfo,agreeWrap,deleteWrap,isDeleteWrap;
	@InjectView
	private RelativeLayout verifyWrap,questionsWrap;
	@InjectExtra(key = "eid")
	String eid;
	@InjectExtra(key = "categoryName")
	String categoryNameStr;
	@InjectExtra(key = "member")
	Member m;
	@InjectView
	LinearLayout dynamicLayout;
	/**
	 * Titles that already have a widget; Set.add returns false for a repeated title, which stops a
	 * second widget being built for it.
	 */
	Set<String> viewNames = new HashSet<String>();
	List<Member> members = new ArrayList<Member>();
	GroupMembersAdapter adapter = null;
	/**
	 * Questions walked by createQuestions; trash handlers remove the first entry whose title
	 * matches.
	 */
	List<Question> questions = new ArrayList<Question>();
	
	/**
	 * Compared with Question.widgetType; any other value produces no view.
	 */
	private static final String INPUT = "input";
	private static final String  RADIO= "radio";
	private static final String SELECT= "select";
	private static final String TEXTAREA= "textarea";
	@InjectView
	public TextView userPrices;
	
	@OnClick(id = R.id.verifyWrap)
	void clickVerifyWrap(){
		
		// Opens the category list with type "V" and the member id; the chosen category comes back
		// through onActivityResult under GET_CATEGORY.
		Intent intent = new Intent();
		intent.setClass(this, EventCategoryListActivity.class);
		intent.putExtra("eid", eid);
		intent.putExtra("type", "V");
		intent.putExtra("mid", m.id);
		startActivityForResult(intent, GET_CATEGORY);
		
	}
	/**
	 * Request code that onActivityResult matches; changing one side without the other drops the
	 * result.
	 */
	private static final int GET_CATEGORY = 100;
	
	@OnClick(id = R.id.userInfo)
	void clickUserInfo(){
		 
		// Route is built from the member id, e.g. id 42 opens "uid/42".
		Router.getInstance().open("uid/" + m.id);
		
	}
	
	@OnClick(id = R.id.left)
	void clickLeft(){
		finish();
	}
	
	/**
	 * The trash button removes the row, frees its title in viewNames and drops the matching
	 * Question, so a later createQuestionLayout call can add that title again.
	 */
	private View createDefaultInputView(final Form form){
		final DefaultInputView view = Injector.build(this, DefaultInputView.class);
		view.title.setText(form.title+":");
		view.trash.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				// Finds the match first and removes it after the loop, because removing inside a
				// for-each over the list would throw ConcurrentModificationException.
				Question to = null;
				for(Question q : questions){
					if(form.title.equals(q.title)){
						to = q;
						break;
					}
				}
				if(to != null){
					questions.remove(to);
				}
			}
		});
		return view;
	}
	
	/**
	 * Adds one RadioButton per data entry, in array order; null or empty data leaves the group
	 * empty, and no trash handler is set here.
	 */
	private View createDefaultRadioView(final Form form){
		final DefaultRadioView view = Injector.build(this, DefaultRadioView.class);
		view.title.setText(form.title+":");
		if(form.data != null && form.data.length > 0){
			for(String s : form.data){
				RadioButton rb = new RadioButton(this);
				rb.setText(s);
				view.radioGroup.addView(rb);
			}
		}
		return view;
	}
	
	private View createDefaultSelectView(final Form form){
		final DefaultSelectView view = Injector.build(this, DefaultSelectView.class);
		view.title.setText(form.title+":");
		view.trash.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question to = null;
				for(Question q : questions){
					if(form.title.equals(q.title)){
						to = q;
						break;
					}
				}
				if(to != null){
					questions.remove(to);
				}
			}
		});
		
		// With no data the spinner is hidden, leaving only the title and trash button.
		if(form.data != null && form.data.length > 0){
			// Copies the array into a list for ArrayAdapter.
			List<String> items = new ArrayList<String>();
			for(String s : form.data){
				items.add(s);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			view.spinner.setAdapter(adapter);
			
		}else{
			view.spinner.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private View createDefaultTextareaView(final Form form){
		final DefaultTextAreaView view = Injector.build(this, DefaultTextAreaView.class);
		view.title.setText(form.title+":");
		view.trash.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewNames.remove(form.title);
				dynamicLayout.removeView(view);
				Question to = null;
				for(Question q : questions){
					if(form.title.equals(q.title)){
						to = q;
						break;
					}
				}
				if(to != null){
					questions.remove(to);
				}
			}
		});
		return view;
	}
	
	
	/**
	 * Builds at most one widget per distinct title: a null question or a repeated title is
	 * skipped. jsonAnswers must be non-null for input, radio and textarea, since containsKey is
	 * called on it; input and textarea are prefilled with the stored answer's toString.
	 */
	private void createQuestionLayout(final Question question,JSONObject jsonAnswers){
		
		if(question != null && viewNames.add(question.title)){
			
			Form form = new Form();
			form.title = question.title;
			form.widgetType = question.widgetType;
			form.data = question.data;
			
			View view = null;
			if(form.widgetType.equals(INPUT)){
				view = createDefaultInputView(form);
				if(jsonAnswers.containsKey(question.title)){
					EditText et = ((EditText) view.findViewById(R.id.edit));
					et.setText(jsonAnswers.get(question.title).toString());
				}
			}else if(form.widgetType.equals(RADIO)){
				view = createDefaultRadioView(form);
				if(jsonAnswers.containsKey(question.title)){
					RadioGroup group = ((RadioGroup) view.findViewById(R.id.radioGroup));
					for(int i = 0; i < group.getChildCount(); i++){
						Button b = (Button) group.getChildAt(i);
						if(b.getText().toString().equals(question.title)){
							group.check(group.getChildAt(i).getId());
						}
					}
				}
			}else if(form.widgetType.equals(SELECT)){
				// Select widgets get no prefill from jsonAnswers.
				view = createDefaultSelectView(form);
			}else if(form.widgetType.equals(TEXTAREA)){
				view = createDefaultTextareaView(form);
				if(jsonAnswers.containsKey(question.title)){
					EditText et = ((EditText) view.findViewById(R.id.edit));
					et.setText(jsonAnswers.get(question.title).toString());
				}
			}
			
			// Every widget layout must contain both delete ids, or findViewById returns null and
			// this throws; both are hidden before the row is added.
			if(view != null){
				view.findViewById(R.id.event_join_form_delete1).setVisibility(View.GONE);
				view.findViewById(R.id.event_join_form_delete).setVisibility(View.GONE);
				dynamicLayout.addView(view);
			}
		}
	}
	
	/**
	 * Walks questions in list order, so widgets appear in that order; titles already in viewNames
	 * are skipped.
	 */
	private void createQuestions(JSONObject jsonAnswers){
		for(Question question : questions){
			createQuestionLayout(question,jsonAnswers);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verify_detail);
		left.setText(R.string.title_back);
		title.setText("审核详情");
		
		Log.i("m", m.name+"----"+m.createdTime);
		// initView runs first so the profile and buttons are set before initData appends answer
		// rows to dynamicLayout.
		initView();
		initData();
		
	}

	

	// Lists each question of the member's answers, a JSON object, a list answer shown as its items
	private void initData() {
		
		String questions = m.questions;
		if(StringUtils.isNotBlank(questions)){
			// OrderedField keeps the key order of the stored JSON text, so rows appear as stored;
			// e.g. {"Name":"Li","Sizes":["S","M"]} gives "Name:" "Li" then "Sizes:" "S,M".
			for(Map.Entry<String, Object> entry : JSON.parseObject(questions, Feature.OrderedField).entrySet()){
					View commentView = null;
					
					LayoutInflater inflater = LayoutInflater.from(mContext);
					commentView = inflater.inflate(R.layout.my_comments_item, null);
					TextView questionView = (TextView) commentView
							.findViewById(R.id.comment_mycomment_item_content_left);
					TextView answerView = (TextView) commentView
							.findViewById(R.id.comment_mycomment_item_content_right);
						String questionTitle = entry.getKey().trim();
						questionView.setText(questionTitle+":");
						Object answer = entry.getValue();
						// List answers are joined with commas; any other value goes through
						// String.valueOf and is trimmed, so a JSON null shows as "null".
						String answerText = answer instanceof List ? TextUtils.join(",", (List<?>) answer) : String.valueOf(answer).trim();
						answerView.setText(answerText);
						
					dynamicLayout.addView(commentView);
		    }
			
		}
	}
	
	
	void initView(){
		nickName.setText(m.nickName);
		activity.setText("参与活动："+m.eventNum+"个");
		group.setText("加入群组："+m.groupNum+"个");
		userPrices.setText("获得评价："+m.appraiseNum+"个");
		
		Resources r =mContext.getResources();
		// Female icon is the default; only a gender of exactly "男" switches to the male icon.
		int resId = r.getIdentifier("gender_female", "drawable", mContext.getPackageName());
		if(m!=null && StringUtils.isNotBlank(m.gender) && m.gender.equals("男")){
			resId = r.getIdentifier("gender_male", "drawable", mContext.getPackageName());
		}
		gender.setImageResource(resId);
		
		if (StringUtils.isNotBlank(m.portrait)) {
			// Portrait is stored as JSON, and its icon URL goes to the image loader; without a
			// portrait the logo drawable is shown.
			Portrait p = JSON.parseObject(m.portrait, Portrait.class);
			app.imageLoader.displayImage(p.icon, head);
		}else{
			head.setImageResource(r.getIdentifier("logo", "drawable", mContext.getPackageName()));
		}
		
		// Pass and agree send the same POST with no body; they differ only in the toast text and
		// the event constant posted before finishing.
		pass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder urlString = new StringBuilder();
				// Format arguments go in this order: event id first, then member id.
				String url = String.format(ApiUrls.eventMemberDetailUrl, eid, m.id);
				String buildedUrl = new UrlBuilder(url).buildUrl();
				
				ApiClient.sendPost(mContext, buildedUrl, null,
					new BaseResponseHandler(VerifyEventDetailActivity.this) {

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] responseBody) {
					YiqiToast toast=new YiqiToast(VerifyEventDetailActivity.this.mContext);
					toast.showToast("通过审核成功");
					eventBus.post(new VerifyMemberEvent(VerifyMemberEvent.PASS));
					finish();
				}
					});
			}
		});
		
		//同意
				isAgree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StringBuilder urlString = new StringBuilder();
						String url = String.format(ApiUrls.eventMemberDetailUrl, eid, m.id);
						String buildedUrl = new UrlBuilder(url).buildUrl();
						
						ApiClient.sendPost(mContext, buildedUrl, null, new BaseResponseHandler(VerifyEventDetailActivity.this) {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									YiqiToast toast=new YiqiToast(VerifyEventDetailActivity.this.mContext);
									toast.showToast("审核通过");
									eventBus.post(new VerifyMemberEvent(VerifyMemberEvent.ISAGREE));
									finish();
								}
						});
						
					}
				});
				
				
				// Reject and delete send the same DELETE; reject posts an event built from the
				// code 1.
				fail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						
						String url = String.format(ApiUrls.eventMemberDetailUrl, eid, m.id);
						String buildedUrl = new UrlBuilder(url).buildUrl();
						
						ApiClient.sendDelete(mContext, buildedUrl, null, new BaseResponseHandler(VerifyEventDetailActivity.this) {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									YiqiToast toast=new YiqiToast(VerifyEventDetailActivity.this.mContext);
									toast.showToast("拒绝加入成功");
									eventBus.post(new VerifyMemberEvent(1));
									finish();
								}
								

							});
						
					}
				});
				
				
				
				delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						// Shown when the button is pressed, before the request is sent and
						// whatever its result.
						toast("删除成员");
						String url = String.format(ApiUrls.eventMemberDetailUrl, eid, m.id);
						String buildedUrl = new UrlBuilder(url).buildUrl();
						
						ApiClient.sendDelete(mContext, buildedUrl, null, new BaseResponseHandler(VerifyEventDetailActivity.this) {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									YiqiToast toast=new YiqiToast(VerifyEventDetailActivity.this.mContext);
									toast.showToast("删除成功");
									eventBus.post(new VerifyMemberEvent(VerifyMemberEvent.DELETE));
									finish();
									
								}
								
						});
						
					}
				});
				
				
				
				
				
				// The three checks run in order, and later ones override earlier ones. With
				// isDelete "Y" and categoryId "5", isDeleteWrap and deleteWrap both end visible,
				// because the category branch shows deleteWrap again.
				if(m.isVerify != null && m.isVerify.equals("Y")){
					agreeWrap.setVisibility(View.GONE);
					deleteWrap.setVisibility(View.VISIBLE);
				}
				if(m.isDelete != null && m.isDelete.equals("Y")){
					isDeleteWrap.setVisibility(View.VISIBLE);
					agreeWrap.setVisibility(View.GONE);
					deleteWrap.setVisibility(View.GONE);
				}
				// A null categoryId takes the else branch, hiding agreeWrap and showing the passed
				// category name.
				if(m.categoryId != null && m.categoryId.equals("0")){
					categoryName.setText("未分组");
				}else{
					agreeWrap.setVisibility(View.GONE);
					deleteWrap.setVisibility(View.VISIBLE);
					categoryName.setText(categoryNameStr);
				}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only RESULT_OK is handled, so a cancelled picker leaves the label unchanged; only the
		// label is updated, and m.categoryId stays as it was.
		if(resultCode == RESULT_OK){
			
			switch(requestCode){
				case GET_CATEGORY:
					Category c = (Category) intent.getSerializableExtra("category");
					categoryName.setText(c.name);
					
					break;
				default:break;
			}
			
		}
		
	
	}
	
}
