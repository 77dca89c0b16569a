/*
 * ListView with a footer row that stays attached but is hidden or shown by changing its top
 * padding. Every constructor runs initFooter, so the footer exists before any other call.
 * showFooter and hideFooter flip the isFooterShowing flag, which guards against repeating a
 * change.
 */
package com.taldedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedex.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 带底部刷新的ListView
 */
public class FooterListView extends ListView {

    private boolean isFooterShowing = false;
    private LinearLayout footer;
    private TextView footer_tv;
    private int footerHeight;

    public FooterListView(Context context) {
        super(context);
        this.initFooter(context);
    }

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFooter(context);
    }

    public FooterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initFooter(context);
    }

    public void initFooter(Context context) {
        this.footer = (LinearLayout) View.inflate(context,
                R.layout.footer_view, null);
        this.footer_tv = (TextView) this.footer.findViewById(R.id.footer_tv);
        // Passing 0 for both specs means unspecified, so the footer reports its natural height
        // before it is laid out.
        this.footer.measure(0, 0);
        this.footerHeight = this.footer.getMeasuredHeight();
        System.out.println("footerHeight:" + this.footerHeight);
        // A top padding of minus its own height pushes its content out of view while the row stays
        // in the list; for example, a height of 60 gives a padding of -60.
        this.footer.setPadding(0, -this.footerHeight, 0, 0);
        // Added as a footer that cannot be selected and has no data object.
        this.addFooterView(this.footer, null, false);
    }

    public boolean isFooterShowing() {
        return this.isFooterShowing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setFooterText(String footer_text) {
        // Blank or null text is ignored, so the previous footer text stays.
        if (StringUtils.isNotBlank(footer_text)) {
            this.footer_tv.setText(footer_text);
        }
    }

    public void showFooter() {
        if (this.isFooterShowing) {
            return;
        }
        this.footer.setPadding(0, 0, 0, 0);
        this.footer.setGravity(Gravity.CENTER);
        this.isFooterShowing = true;
    }

    public void hideFooter() {
        if (!this.isFooterShowing) {
            return;
        }
        this.footer.setPadding(0, -this.footerHeight, 0, 0);
        this.isFooterShowing = false;
    }

}
