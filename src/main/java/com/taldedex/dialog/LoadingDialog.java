/*
 * Shows a loading dialog whose layout holds four ball images, each started on an animation with
 * its own index from 1 to 4. onCreate removes the dim and the window background so only the layout
 * is drawn. It then inflates the layout, injects the ball views, starts the animations, adjusts
 * the window flags, and stops touches outside the dialog from dismissing it.
 */
package com.taldedex.dialog;

import com.taldedex.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.utils.AnimationUtils;

public class LoadingDialog extends Dialog {

    /**
     * Filled by Injector.injectInto in onCreate; null until then.
     */
    @InjectView
    ImageView ball;
    @InjectView
    ImageView ball2;
    @InjectView
    ImageView ball3;
    @InjectView
    ImageView ball4;

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the dim and setting a transparent background keep the screen behind visible and
        // unshaded around the layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
        // Must follow setContentView so the layout's views exist for injection; the run calls
        // below depend on the filled fields.
        Injector.injectInto(this);
        AnimationUtils.run(getContext(), ball, 1);
        AnimationUtils.run(getContext(), ball2, 2);
        AnimationUtils.run(getContext(), ball3, 3);
        AnimationUtils.run(getContext(), ball4, 4);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.flags |= 0x10000000;
        setCanceledOnTouchOutside(false);
    }
}
