/*
 * Reports the soft keyboard as shown or hidden by comparing the height the layout was last
 * measured at with the height the parent now offers. When the offered height is smaller, for
 * example 1800 last time and 1000 now, onShown fires; otherwise onHidden fires. The callback runs
 * on every measure pass, before the real measurement.
 */
package com.taldedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SoftInputLayout extends RelativeLayout {
  public SoftInputLayout(Context context) {
    super(context);
  }

  public SoftInputLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private OnSoftKeyboardListener onSoftKeyboardListener;

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (onSoftKeyboardListener != null) {
      int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
      // Still the previous pass's height at this point, because super.onMeasure runs only after
      // the check.
      int actualHeight = getMeasuredHeight();
      if (actualHeight > proposedHeight) {
        onSoftKeyboardListener.onShown();
      } else {
        onSoftKeyboardListener.onHidden();
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
    this.onSoftKeyboardListener = onSoftKeyboardListener;
  }


  public static interface OnSoftKeyboardListener {
    void onShown();
    void onHidden();
  }

}
