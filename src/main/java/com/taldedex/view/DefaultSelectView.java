/*
 * Holder view tied by its annotation to the default_select layout. Its title, trash and setting
 * icons and the Spinner are public fields marked for injection, and the constructor adds no logic
 * of its own.
 */
package com.taldedex.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InflateLayout;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;

@InflateLayout(id = R.layout.default_select)
public class DefaultSelectView extends FrameLayout {

    @InjectView
    public TextView title;

    @InjectView
    public ImageView trash;

    @InjectView
    public ImageView setting;

    @InjectView
    public Spinner spinner;

    public DefaultSelectView(Context context) {
        super(context);
    }
}
