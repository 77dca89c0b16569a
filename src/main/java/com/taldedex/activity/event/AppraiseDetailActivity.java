/*
 * Shows a read-only appraisal text from the eventAppraise extra under a title taken from the title
 * extra. When that title is null or empty, the default R.string.jw_appraise_notes is used instead.
 * The back action finishes the screen.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.taldedex.R;
import com.taldedex.app.BaseActivity;

public class AppraiseDetailActivity extends BaseActivity{
	@InjectView TextView title;
	@InjectView TextView left;
	@InjectView TextView content;
	@InjectExtra(key="eventAppraise") String eventAppraise;
	@InjectExtra(key="title") String titlestr;

	@OnClick(id = R.id.left_action_text)
	void clickLeft() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appraise_detail);
		left.setText(R.string.back);
		if (TextUtils.isEmpty(titlestr)) {
			title.setText(R.string.jw_appraise_notes);
		} else {
			title.setText(titlestr);
		}	
		content.setText(eventAppraise);
	}
	
}
