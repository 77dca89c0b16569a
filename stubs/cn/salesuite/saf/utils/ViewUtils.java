/*
 * Stand-in for the SAF framework class cn.salesuite.saf.utils.ViewUtils: ties a button's enabled
 * state to its input fields.
 */
package cn.salesuite.saf.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class ViewUtils {

	/**
	 * The button is enabled only while every field holds non-blank text.
	 */
	public static void checkNotBlank(final Button button, final EditText... fields) {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				update(button, fields);
			}
		};
		for (EditText field : fields) {
			field.addTextChangedListener(watcher);
		}
		update(button, fields);
	}

	private static void update(Button button, EditText... fields) {
		boolean enabled = true;
		for (EditText field : fields) {
			enabled = enabled && StringUtils.isNotBlank(field.getText());
		}
		button.setEnabled(enabled);
	}
}
