/*
 * Holder view tied by its annotation to the default_textarea layout. Its title text and its trash
 * and setting icons are public fields marked for injection, and the constructor adds no logic of
 * its own.
 */
package com.taldedex.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InflateLayout;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.R;

@InflateLayout(id = R.layout.default_textarea)
public class DefaultTextAreaView extends FrameLayout {

    @InjectView
    public TextView title;

    @InjectView
    public ImageView trash;

    @InjectView
    public ImageView setting;

    public DefaultTextAreaView(Context context) {
            super(context);
    }

}
