/*
 * Collects a star rating, a comment and an anonymity choice for one event and posts them to that
 * event's appraisal URL. On success it thanks the user, opens the appraisal list for the same
 * event and closes itself. The event id and ownerUserId come from the "extra" bundle.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;

import org.apache.http.Header;

public class EventScoreActivity extends BaseActivity {

	String eid, ownerUserId;
	@InjectView
	CheckBox checkBox;

	@InjectView
	RatingBar rating;

	@InjectView
	EditText content;
	@InjectView
	Button commitBtn;

	@InjectView
	TextView left, title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_evaluate_add);
		left.setText("返回");
		title.setText("活动评价");
		Bundle b = getIntent().getBundleExtra("extra");
		if (b != null) {
			// If the bundle lacks an id, the post goes to the URL built with "none".
			eid = b.getString("eid", "none");
			ownerUserId = b.getString("ownerUserId");
		}
	}

	@OnClick(id = R.id.leftLayout)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.event_praise_btn2)
	void clickCommit() {
		commitAppraise();
	}

	void commitAppraise() {

		JSONObject params = new JSONObject();
		// The RatingBar's float value is sent unchanged.
		params.put("point", rating.getRating());
		params.put("comment", content.getText().toString());
		// isAnonymity is always sent, as "Y" when the box is checked and "N" otherwise.
		if (checkBox.isChecked())
			params.put("isAnonymity", "Y");
		else
			params.put("isAnonymity", "N");

		ApiClient.sendPost(mContext, String.format(ApiUrls.eventAppraisesUrl, eid),
				params, new BaseResponseHandler(this) {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						toast("感谢您的评价~");
						// Opens a new list screen of the same event.
						Bundle bundle = new Bundle();
						// No "isMember" goes along, so the list's check for "Y" cannot show its
						// appraise button.
						bundle.putString("eid", eid);
						ActivityNavigator.startActivityWithBundle(mContext,
								EventPraiseActivity.class, bundle);
						// Finishing leaves the new list, not the filled form, on the back stack.
						finish();
					}
				});
	}
}
