/*
 * Spinner subclass with no behaviour of its own. Its five constructors pass their arguments
 * straight to the matching Spinner constructors, so it works anywhere a Spinner does, including
 * XML layouts.
 */
package com.taldedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MySpinner extends Spinner {

    public MySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, int mode) {
        super(context, mode);
    }

    public MySpinner(Context context) {
        super(context);
    }
}
