/*
 * Holds the five widgets of one appraisal list row; the constructor fills every field by passing
 * this holder and the row's view to Injector.injectInto, so each holder belongs to exactly one
 * inflated row.
 */
package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

class EventAppraiseAdapterViewHolder
{

    @InjectView
    public ImageView logo;
    @InjectView
    public LinearLayout rating;
    @InjectView
    public TextView appraisePoit;
    @InjectView
    public TextView appraiseTime;
    @InjectView
    public TextView content;
  
    public EventAppraiseAdapterViewHolder(View view)
    {
      Injector.injectInto(this,view);
    }
}
