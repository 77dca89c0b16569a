/*
 * FrameLayout item tied by its annotation to the item_radio layout, with its EditText as a public
 * field marked for injection; the constructor adds no logic.
 */
package com.taldedex.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.salesuite.saf.inject.annotation.InflateLayout;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;

@InflateLayout(id = R.layout.item_radio)
public class CustomerRadioItem extends FrameLayout {

    @InjectView
    public EditText editText;

    public CustomerRadioItem(Context context) {
        super(context);
    }
}
