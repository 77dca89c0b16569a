package com.taldedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;

/**
 * Tag chooser of CreateGroupActivity: typeList holds one checkbox row per tag, and tags keeps the
 * chosen tag ids joined by commas. The caller fills the list and sets the button listeners after
 * show().
 */
public class TagsDialog extends Dialog {

	/**
	 * These fields are public for the caller and stay null until onCreate runs on the first
	 * show().
	 */
	@InjectView
	public TextView tags;
	@InjectView
	public ListView typeList;
	@InjectView
	public Button ok;
	@InjectView
	public Button cancel;

	/**
	 * theme is the style resource applied to the dialog.
	 */
	public TagsDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before injection, or the public fields stay null for the
		// caller.
		setContentView(R.layout.dialog_tags);
		Injector.injectInto(this);
	}
}
