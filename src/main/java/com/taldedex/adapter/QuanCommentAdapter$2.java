package com.taldedex.adapter;

import android.content.Intent;
import android.view.View;

import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.domain.quan.Comment;

/**
 * Opens the profile of the comment's author; the user id is passed as a string under "uid".
 */
class QuanCommentAdapter$2
  implements View.OnClickListener
{
	final QuanCommentAdapter adapter;
	private final Comment comment;

  	QuanCommentAdapter$2(QuanCommentAdapter adapter, Comment comment)
  	{
  		this.adapter = adapter;
  		this.comment = comment;
  	}

  	@Override
  	public void onClick(View view)
  	{
	    Intent intent = new Intent();
	    intent.setClass(this.adapter.context, UserDetailActivity.class);
	    intent.putExtra("uid", this.comment.userId + "");
	    this.adapter.context.startActivity(intent);
	}
}
