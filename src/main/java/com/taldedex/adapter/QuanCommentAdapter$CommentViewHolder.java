package com.taldedex.adapter;

import android.view.View;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

/**
 * Holder for one nested reply line. Fields are bound through SAF injection, so each field name
 * must match a view id in the layout.
 */
class QuanCommentAdapter$CommentViewHolder
{

    @InjectView
    TextView comment_comment_from;
    @InjectView
    TextView tvcomment;
    @InjectView
    TextView comment_comment_to;
    @InjectView
    TextView comment_comment_content;
  	final QuanCommentAdapter adapter;
    public QuanCommentAdapter$CommentViewHolder(QuanCommentAdapter adapter,View view)
    {
    	this.adapter = adapter;
      Injector.injectInto(this,view);
    }
}
