package com.taldedex.adapter;

import android.view.View;

import com.taldedex.domain.quan.Comment;

/**
 * Callbacks from comment rows; sending and deleting are done by the owner of the adapter.
 */
public abstract interface QuanCommentAdapter$CommentListener
{
  public abstract void onSendClicked(Comment quote,String comment);
  public abstract void onDeleteClicked(View view);
}
