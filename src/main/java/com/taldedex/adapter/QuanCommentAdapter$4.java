package com.taldedex.adapter;

import android.view.View;
import android.widget.EditText;

import com.b.a.a.a;
import com.taldedex.domain.quan.Comment;

/**
 * Send button of the reply editor: hands the quoted comment and the typed text to the listener,
 * then calls b() on the editor. The text is not checked, so an empty reply is passed on as is.
 */
class QuanCommentAdapter$4 implements View.OnClickListener
{
  final QuanCommentAdapter adapter;
  private final Comment comment;
  private final EditText edtComment;
  private final a bottomView;

  QuanCommentAdapter$4(QuanCommentAdapter adapter, Comment comment, EditText edtComment, a bottomView)
  {
    this.adapter = adapter;
    this.comment = comment;
    this.edtComment = edtComment;
    this.bottomView = bottomView;
  }

  @Override
  public void onClick(View view)
  {
    this.adapter.listener.onSendClicked(this.comment,this.edtComment.getText().toString());
    this.bottomView.b();
  }
}
