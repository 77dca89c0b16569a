/*
 * Offers two ways to add members to the event passed in the "event" extra. One opens
 * EventImportGMemberActivity with the same Event; the other routes to "importEventMember/" plus
 * the event id. onCreate already logs event.id, so the extra must be present.
 */
package com.taldedex.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.route.Router;

import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.domain.Event;

public class ImportMiddleActivity extends BaseActivity {

	@InjectView
	RelativeLayout importGmWrap, handleWrap;
	@InjectExtra(key = "event")
	Event event;
	@InjectView
	TextView title, left;

	@OnClick(id = R.id.leftLayout)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.importGmWrap)
	void clickImportGmWrap() {
		Intent i = new Intent();
		i.setClass(mContext, EventImportGMemberActivity.class);
		i.putExtra("event", event);
		startActivity(i);
	}


	@OnClick(id = R.id.handleWrap)
	void clickHandleWrap() {
		// The path is built from the id, for example "importEventMember/12" for id "12".
		Router.getInstance().open("importEventMember/"+event.id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_manage_importmember);
		left.setText(R.string.back);
		title.setText(R.string.import_mem);
		Log.i("EVENT----------", event.id);
	}
}
