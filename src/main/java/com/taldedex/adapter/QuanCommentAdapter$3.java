package com.taldedex.adapter;

import android.view.View;

/**
 * Long press on a nested reply; the listener gets the view tagged with that reply.
 */
class QuanCommentAdapter$3 implements View.OnLongClickListener
{
  final QuanCommentAdapter adapter;

  QuanCommentAdapter$3(QuanCommentAdapter adapter)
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
