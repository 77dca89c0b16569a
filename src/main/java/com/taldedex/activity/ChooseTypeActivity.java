/*
 * Offers two choices and finishes with RESULT_OK and a "getArea" extra of "true" for the city
 * choice or "false" for the school choice; back finishes with no result.
 */
package com.taldedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.taldedex.R;
import com.taldedex.app.BaseActivity;

public class ChooseTypeActivity extends BaseActivity {

	@InjectView
	RelativeLayout chooseCityWrap;

	@InjectView
	RelativeLayout chooseSchoolWRAP;

	@InjectView
	TextView left;

	@InjectView
	TextView title;

	/**
	 * Only a RESULT_OK reply to GET_CITY_REQUEST is handled, by keeping its "id" in schoolIdNum
	 * and setting an OK result with no extras, without finishing.
	 */
	public static final int GET_SCHOOL_REQUEST = 101;
	public static final int GET_CITY_REQUEST = 100;
	String schoolId;
	String schoolIdNum;

	@OnClick(id = R.id.width_city)
	void clickCity() {

		Intent intent = new Intent();
		// Both choices return RESULT_OK, so the caller tells them apart only by this string.
		intent.putExtra("getArea", "true");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@OnClick(id = R.id.back)
	void clickLeft() {

		finish();
	}

	@OnClick(id = R.id.with_school)
	void clickSchool() {

		Intent intent = new Intent();
		intent.putExtra("getArea", "false");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case GET_CITY_REQUEST:
					schoolIdNum = data.getStringExtra("id");
					setResult(Activity.RESULT_OK, new Intent());
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_type);
		left.setText(R.string.back);
		title.setText(R.string.choose_type);
	}
}
