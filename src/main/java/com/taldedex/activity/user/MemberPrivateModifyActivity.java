/*
 * Lets a logged-in member choose which profile fields are hidden from others, using one yes/no
 * spinner per field. On creation, all eight spinners share one adapter built from a string array.
 * A member without a valid login is sent to the login screen. Otherwise the cached member's
 * comma-separated hidden list is read from the session and each listed field's spinner is set to
 * index 1. Pressing edit turns the spinners back into that list, sends it with a PUT, and on
 * success replaces the cached member and shows a toast.
 */
package com.taldedex.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.Member;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class MemberPrivateModifyActivity extends BaseActivity {
	@InjectView
	Button edit;
	@InjectView
	Spinner birthdaySpinner;
	@InjectView
	Spinner schoolSpinner;
	@InjectView
	Spinner emailSpinner;
	@InjectView
	Spinner qqSpinner;
	@InjectView
	Spinner feelingSpinner;
	@InjectView
	Spinner companySpinner;
	@InjectView
	Spinner genderSpinner;
	@InjectView
	Spinner nameSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_private_activity);

		if (null != getActionBar()) {
			getActionBar().setTitle(R.string.user_private_title);
		}

		// One adapter serves all eight spinners; each spinner still keeps its own selection, so
		// setting one does not move the others.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.boolean_array,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		birthdaySpinner.setAdapter(adapter);
		schoolSpinner.setAdapter(adapter);
		emailSpinner.setAdapter(adapter);
		qqSpinner.setAdapter(adapter);
		feelingSpinner.setAdapter(adapter);
		companySpinner.setAdapter(adapter);
		genderSpinner.setAdapter(adapter);
		nameSpinner.setAdapter(adapter);

		// The adapters are set before this check, so the spinners are ready when getMemberPrivate
		// applies stored choices.
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			finish();
		} else {
			getMemberPrivate();
		}

		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePrivate();
			}
		});
	}

	private void getMemberPrivate() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reads the member cached under "member_info", the same key updatePrivate
				// overwrites after a successful save, so reopening this screen shows the last
				// saved choices.
				Member member = (Member) app.session.get("member_info");
				edit.setEnabled(true);
				setPrivateInfo(member.hiddenArray);
			}
		});

	}

	/**
	 * Only moves spinners to index 1 and never back to 0. For a save and a reload to agree, item 1
	 * of boolean_array must read the same as R.string.yes.
	 */
	final void setPrivateInfo(final String hiddenArray) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				List<String> filterList = new ArrayList<String>();

				// Tokens are not trimmed, so they must match the field names exactly. For example,
				// "email,qq" gives ["email","qq"] and selects index 1 on emailSpinner and
				// qqSpinner. An empty string splits to [""], which matches nothing, so every
				// spinner stays at its first item.
				for (int i = 0; i < hiddenArray.split(",").length; i++) {
					String str = hiddenArray.split(",")[i];
					filterList.add(str);
					L.d(str);
				}

				if (filterList.contains("email"))
					emailSpinner.setSelection(1);
				if (filterList.contains("school"))
					schoolSpinner.setSelection(1);
				if (filterList.contains("birthday"))
					birthdaySpinner.setSelection(1);
				if (filterList.contains("qq"))
					qqSpinner.setSelection(1);
				// The token is "feelingStatus", not "feeling". It must match the name
				// updatePrivate appends.
				if (filterList.contains("feelingStatus"))
					feelingSpinner.setSelection(1);
				if (filterList.contains("company"))
					companySpinner.setSelection(1);
				if (filterList.contains("gender"))
					genderSpinner.setSelection(1);
				if (filterList.contains("name"))
					nameSpinner.setSelection(1);
			}
		});
	}

	/**
	 * Builds the hidden list in a fixed order: birthday, school, email, qq, feelingStatus,
	 * company, gender, name. A field is included when its spinner's text equals R.string.yes.
	 */
	final void updatePrivate() {

		StringBuilder builder = new StringBuilder();
		String yesString = getString(R.string.yes);
		if (birthdaySpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("birthday");

		if (schoolSpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("school");

		if (emailSpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("email");

		if (qqSpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("qq");

		if (feelingSpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("feelingStatus");

		if (companySpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("company");

		if (genderSpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("gender");

		if (nameSpinner.getSelectedItem().toString().equals(yesString))
			builder.append(",").append("name");

		String hiddenArray = builder.toString();

		// Every name is appended with a leading comma, so only the first comma is dropped. For
		// example, ",birthday,qq" becomes "birthday,qq". The guard matters because substring(1) on
		// an empty string throws. With nothing chosen, "" is sent.
		if (hiddenArray.length() > 0) {
			hiddenArray = hiddenArray.substring(1);
		}

		JSONObject params = new JSONObject();

		params.put("hiddenArray", hiddenArray);

		// The user URL is filled in with the current uid, and the body is a JSON object with a
		// single "hiddenArray" key.
		ApiClient.sendPut(
				this,
				String.format(ApiUrls.userUrl, JsonUtils.getCurrentUid()),
				params, new BaseResponseHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The server's reply, not the local choices, becomes the cached member, so
						// later screens read what the server stored.
						Member member = JsonUtils.parseObjectFromBytes(
								Member.class, responseBody);

						app.session.put("member_info", member);

						new YiqiToast(MemberPrivateModifyActivity.this)
								.showToast(R.string.edit_info_success);
					}
				});
	}
}
