package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

/**
 * Holder for one post row. Field names must equal view ids for SAF injection.
 */
class QuansAdapter$ViewHolder
{

    @InjectView
    public ImageView logo;
    @InjectView
    public TextView name;
    @InjectView
    public TextView time;
    @InjectView
    public TextView zan;
    @InjectView
    public ImageView zan_img;
    @InjectView
    public TextView zan_people;
    @InjectView
    public TextView title;
    @InjectView
    public TextView content;
    @InjectView
    public TextView comment;
    @InjectView
    public ImageView comment_img;
    @InjectView
    public LinearLayout photos;
	final QuansAdapter adapter;
    public QuansAdapter$ViewHolder(QuansAdapter adapter,View view)
    {
    	this.adapter = adapter;
      Injector.injectInto(this,view);
    }
}
