package com.taldedex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.taldedex.view.RoundedImageView;

/**
 * Holder for one comment row, kept in the row's tag. Field names must match view ids because SAF
 * injection binds them by name; renaming a field breaks the binding.
 */
class QuanCommentAdapter$ViewHolder
{

    @InjectView
    RoundedImageView comment_head;
    @InjectView
    TextView comment_username;
    @InjectView
    TextView comment_title;
    @InjectView
    TextView comment_floor;
    @InjectView
    ImageView comment;
    @InjectView
    LinearLayout comment_comment;
    @InjectView
    LinearLayout comment_photos;
    @InjectView
    View gap;
    @InjectView
    RelativeLayout comment_content;
    @InjectView
    TextView comment_date;
	final QuanCommentAdapter adapter;

    public QuanCommentAdapter$ViewHolder(QuanCommentAdapter adapter,View view)
    {
    	this.adapter = adapter;
      Injector.injectInto(this, view);
    }
}
