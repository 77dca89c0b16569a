/*
 * LinearLayout that takes a touch gesture away from its children once the finger moves more
 * sideways than up or down.
 */
package com.taldedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int startX;
    private int startY;

    /**
     * A down event records the start point. On each move, returning true hands the rest of the
     * gesture to this view's onTouchEvent, and the child gets a cancel. For example, a start at
     * (10,10) and a move to (40,20) give gapX 30 > gapY 10, so the gesture is intercepted. Equal
     * gaps, and all other actions, are not.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int gapX = Math.abs(moveX - startX);
                int gapY = Math.abs(moveY - startY);
                // 横向滑动时拦截事件
                if (gapX > gapY)
                {
                    return true;
                }
                else
                {
                    return false;
                }
        }
        return false;
    }

}
