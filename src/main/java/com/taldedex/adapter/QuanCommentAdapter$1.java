package com.taldedex.adapter;

import android.view.View;

/**
 * Long press on a comment row; passes the view, whose tag holds the comment, to the listener.
 */
class QuanCommentAdapter$1 implements View.OnLongClickListener
{
  final QuanCommentAdapter adapter;

  QuanCommentAdapter$1(QuanCommentAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public boolean onLongClick(View view)
  {
    this.adapter.listener.onDeleteClicked(view);
    return false;
  }
}
