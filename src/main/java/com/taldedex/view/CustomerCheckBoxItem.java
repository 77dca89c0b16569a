/*
 * FrameLayout item tied by its annotation to the item_checkbox layout, with its EditText as a
 * public field marked for injection; the constructor adds no logic.
 */
package com.taldedex.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.salesuite.saf.inject.annotation.InflateLayout;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;

@InflateLayout(id = R.layout.item_checkbox)
public class CustomerCheckBoxItem extends FrameLayout {

    @InjectView
    public EditText editText;

    public CustomerCheckBoxItem(Context context) {
        super(context);
    }

}
