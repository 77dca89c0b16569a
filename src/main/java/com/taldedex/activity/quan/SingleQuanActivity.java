/*
 * Shows one comment, fetched by its reply id, and lets the user reply to it or delete it. onResume
 * calls refreshComments, which replaces the shared comments list with the single parsed comment
 * and hands it to setCommentDeatails to bind or refresh the list adapter. The adapter reports send
 * and delete clicks back through the CommentListener methods. A successful reply, a successful
 * delete and a cancelled delete all end in refreshComments, so the comment is reloaded from the
 * server after them.
 */
package com.taldedex.activity.quan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.bottomview.popup.menu.BottomView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.api.CommentApi;
import com.taldedex.activity.LoginActivity;
import com.taldedex.adapter.QuanCommentAdapter;
import com.taldedex.adapter.QuanCommentAdapter.CommentListener;
import com.taldedex.app.BaseActivity;
import com.taldedex.domain.quan.Comment;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.FooterListView;
import com.taldedex.view.YiqiToast;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 类SingleQuanActivity的实现描述 单条吐槽显示界面
 */
public class SingleQuanActivity extends BaseActivity implements CommentListener {

	/**
	 * Passed on unchanged to the original-post screen by clickRight; nothing else in this screen
	 * reads it.
	 */
	@InjectExtra(key = "quanId")
	private String quanId;
	// 回复ID
	@InjectExtra(key = "replyId")
	private String replyId;

	@InjectView
	TextView left;
	@InjectView
	TextView title;
	@InjectView
	TextView right;
	@InjectView
	FooterListView quan_comment_list;

	/**
	 * Backing list shared with the adapter. refreshComments clears and refills this same object in
	 * place, so the adapter created once keeps seeing the current content.
	 */
	List<Comment> comments = new ArrayList<Comment>();
	private Comment comment;
	private QuanCommentAdapter commentAdapter = null;

	private void initViews() {
		left.setText(R.string.back);
		title.setVisibility(View.VISIBLE);
		title.setText("评论查看");
		right.setText("查看原帖");
		right.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens a bottom confirmation sheet for deleting the comment attached to v. The clicked view's
	 * tag is copied onto the OK button so its handler can read it back, which means that tag must
	 * be a Comment or the cast in the handler fails.
	 */
	private void processDelete(final View v) {
		// 删除回复
		final BottomView dialog = new BottomView(SingleQuanActivity.this, R.style.BottomViewTheme, R.layout.dialog_delete_comment);
		dialog.setAnimation(R.style.BottomViewAnimation);
		dialog.showBottomView(true);
		View view = dialog.getView();
		TextView btnok = (TextView) view.findViewById(R.id.right_btn);
		TextView btncancel = (TextView) view.findViewById(R.id.cancel_btn);

		btnok.setTag(v.getTag());
		btnok.setVisibility(View.VISIBLE);
		btncancel.setVisibility(View.VISIBLE);

		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissBottomView();
				// Cancelling also reloads the comment from the server.
				refreshComments();
			}

		});

		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismissBottomView();
				Comment cmt = (Comment) v.getTag();
				// On failure the server's message is shown and the list is left as it was; only
				// success reloads it.
				CommentApi.deleteComment(SingleQuanActivity.this, cmt.id, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						new YiqiToast(SingleQuanActivity.this).showToast("回复删除成功");
						refreshComments();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						JsonUtils.showResponseMessage(SingleQuanActivity.this, responseBody);
					}

				});
			}

		});

	}

	final void refreshComments() {
		// Fetches the single comment identified by replyId. A failed request leaves the current
		// list untouched.
		CommentApi.getComments(this.getApplicationContext(), replyId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Clearing before adding keeps exactly one entry, so repeated refreshes do not
				// append duplicates.
				comments.clear();
				Comment comment = JsonUtils.parseObjectFromBytes(Comment.class, responseBody);
				comments.add(comment);
				setCommentDeatails();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

		});
	}

	/**
	 * Chooses one of three paths. An empty list detaches the adapter, the first non-empty load
	 * creates the adapter with this activity as its listener, and later loads only notify it,
	 * because it already holds the same list object.
	 */
	final void setCommentDeatails() {
		if (comments != null && comments.size() == 0) {
			quan_comment_list.setAdapter(null);
		} else if (commentAdapter == null) {
			commentAdapter = new QuanCommentAdapter(this, comments, this, true);
			quan_comment_list.setAdapter(commentAdapter);
		} else {
			commentAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(id = R.id.left)
	void clickLeft() {
		finish();
	}

	@OnClick(id = R.id.right)
	void clickRight() {
		Bundle bundle = new Bundle();
		bundle.putString("quanId", quanId);
		gotoActivity(QuanDetailsActivity.class, false, bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_quan);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the reload happens here rather than in onCreate, the comment is fetched again
		// every time the screen returns to the front, for example after the login screen or the
		// original post.
		refreshComments();
	}

	@Override
	public void onSendClicked(Comment targetComment, String content) {
		// A null target is ignored. Without a valid login the login screen is opened and the typed
		// content is not sent.
		if (targetComment != null) {
			if (!JsonUtils.isLoginValid(this)) {
				ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			} else {
				// Replies are grouped under a top-level comment. For top-level comment 5 (parentId
				// 0): parentId 5, quoteId 0. For reply 9 under 5: parentId 5, quoteId 9.
				final int parentId = targetComment.parentId == 0 ? targetComment.id : targetComment.parentId;
				// 回复被回复的评论对象。
				final int quoteId = targetComment.parentId == 0 ? 0 : targetComment.id;
				// BaseResponseHandler's own callbacks run first. After that, success reloads the
				// comment and failure shows the server's message.
				CommentApi.addComment(this, parentId, quoteId, content, new BaseResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						refreshComments();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						JsonUtils.showResponseMessage(SingleQuanActivity.this, responseBody);

					}

				});
			}
		}
	}

	@Override
	public void onDeleteClicked(View v) {
		processDelete(v);
	}
}
