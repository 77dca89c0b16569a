/*
 * Binds a list of Comment objects to list rows: getView reuses or inflates a row, resets it with
 * clearAllViews, then fills the author, date, floor label and photos, and adds one inflated line
 * for each nested reply. Reply lines and the row's comment icon share onClick, which opens a
 * bottom reply editor whose send button passes the tapped Comment and the typed text to
 * CommentListener.onSendClicked. Long presses on the content area or on a reply line go to
 * onDeleteClicked with the pressed view, whose tag holds its Comment. The holder field is shared
 * state, so clearAllViews only works after getView has set it.
 */
package com.taldedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.app.SAFAdapter;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.bottomview.popup.menu.BottomView;
import com.taldedex.R;
import com.taldedex.activity.user.UserDetailActivity;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.quan.Comment;
import com.taldedex.domain.user.User;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.ImageUtils;
import com.taldedex.utils.PicassoUtils;
import com.taldedex.view.RoundedImageView;

import java.util.List;

public class QuanCommentAdapter extends SAFAdapter<Comment> implements View.OnClickListener {
	private final LayoutInflater mInflater;
	/**
	 * Row holder most recently bound by getView; each call overwrites it, so the helper methods
	 * act on whichever row is being bound at the moment.
	 */
	private ViewHolder holder;
	Context context;
	/**
	 * When true, getView hides the floor label instead of numbering rows.
	 */
	private boolean isComment = false;
	CommentListener listener;

	public QuanCommentAdapter(Context context, List<Comment> mList,CommentListener listener,boolean isComment) {
		mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.context = context;
		this.listener = listener;
		this.isComment = isComment;
	}

	/**
	 * A recycled row still carries the previous comment's reply lines, photos and texts; removing
	 * and blanking them here keeps them from showing under the new comment. Visibilities are not
	 * reset here but are set again by getView.
	 */
	private void clearAllViews() {
		holder.comment_comment.removeAllViews();
		holder.comment_photos.removeAllViews();
		holder.comment_floor.setText("");
		holder.comment_head.setImageResource(R.drawable.icon_default);
		holder.comment_date.setText("");
		holder.comment_username.setText("");
		holder.comment_title.setText("");
	}

	/**
	 * Each reply gets its own inflated line. The content is prefixed with a colon, so from "A", to
	 * "B" and content "hi" reads as A, B, ":hi".
	 */
	private View createReplyView(Context context, String from, String to, String content) {
		View view = mInflater.inflate(R.layout.listitem_comment, null);
		CommentViewHolder holder = new CommentViewHolder(view);
		holder.comment_comment_from.setText(from);
		holder.comment_comment_to.setText(to);
		holder.comment_comment_content.setText(":" + content);
		return view;
	}

	/**
	 * A quoteId of 0 means the reply answers the top-level comment. Any other id is looked up
	 * among comment.comments; with replies 5 and 7, quoteId 7 yields reply 7's user, while an id
	 * that matches nothing, such as 9, falls back to the top-level author. comment.comments must
	 * be non-null, which getView checks before calling.
	 */
	private User findUserByQuoteId(Comment comment, int quoteId) {
		if (quoteId == 0) {
			return comment.user;
		} else {
			for (Comment reply : comment.comments) {
				if (reply.id == quoteId) {
					return reply.user;
				}
			}
			return comment.user;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.listitem_comment2, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// With no data the recycled row is returned without being cleared or bound.
		if (null == mList || mList.size() <= 0) {
			return view;
		}
		final Comment comment = mList.get(position);
		if (comment == null) {
			return view;
		}
		clearAllViews();
		if (TextUtils.isEmpty(comment.comment)) {
			holder.comment_title.setVisibility(View.GONE);
		} else {
			holder.comment_title.setVisibility(View.VISIBLE);
			holder.comment_title.setText(comment.comment);
		}
	
		// The Comment stored as the tag lets onDeleteClicked read which comment was long-pressed
		// from the view alone.
		holder.comment_content.setTag(comment);
		holder.comment_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				listener.onDeleteClicked(view);
				return false;
			}
		});

		// createdTime is passed as a string of milliseconds and shown as month, day and time.
		holder.comment_date.setText(CommonUtils.formatMillis("MM月dd日 HH:mm", comment.createdTime + ""));
		if (isComment) {
			holder.comment_floor.setVisibility(View.GONE);
		} else {
			// Rows are numbered from 1, so position 0 shows "1楼".
			holder.comment_floor.setText((position + 1) + "楼");
		}

		if (null != comment.user) {
			if(!TextUtils.isEmpty(comment.user.portrait)){
				// The portrait field holds JSON; its icon URL is loaded by Picasso, with the
				// default icon shown while loading and on failure.
				Portrait portrait = JSON.parseObject(comment.user.portrait, Portrait.class);
				PicassoUtils.loadImage(context, portrait.icon)
						.placeholder(R.drawable.icon_default).error(R.drawable.icon_default)
						.into(holder.comment_head);
			}
			holder.comment_username.setText(comment.user.nickName);
			holder.comment_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, UserDetailActivity.class);
					// The author's userId is passed as a string under the "uid" extra.
					intent.putExtra("uid", comment.userId + "");
					context.startActivity(intent);
				}
			});
		}

		if (comment.images.size() == 0) {
			holder.comment_photos.setVisibility(View.GONE);
		} else {
			holder.comment_photos.setVisibility(View.VISIBLE);
		}

		for(String img:comment.images){
			if(!TextUtils.isEmpty(img)){
				// The OutOfMemoryError is caught for each image separately, so a failed image is
				// skipped and reported as an analytics event while the later images are still
				// added.
				try{
					ImageView imageView = ImageUtils.createClickablePortraitView(context,img, true);
					holder.comment_photos.addView(imageView);
				}catch(OutOfMemoryError oom){
					oom.printStackTrace();
					AVAnalytics.onEvent(context, "帖子评论加载大图OOM异常");
				}
			}
		}
		if (comment.comments != null && comment.comments.size() > 0) {
			holder.gap.setVisibility(View.VISIBLE);
			for (Comment reply : comment.comments) {
				// Each reply's target name comes from the reply it quotes, or from the top-level
				// author; an author that is missing shows as a blank name.
				User quotedUser = findUserByQuoteId(comment, reply.quoteId);

				View replyView = createReplyView(view.getContext(), reply.user == null ? "" : reply.user.nickName,
						quotedUser == null ? "" : quotedUser.nickName, reply.comment);
				// Each reply is given its parent's id before being tagged, so a reply opened in
				// onClick and passed to onSendClicked carries the top-level comment it belongs to.
				reply.parentId = comment.id;
				replyView.setTag(reply);
				replyView.setOnClickListener(this);
				replyView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// Returning false leaves the long press unconsumed, so Android may still
						// deliver the reply line's click after release.
						listener.onDeleteClicked(view);
						return false;
					}
				});
				holder.comment_comment.addView(replyView);
			}

		} else {
			holder.gap.setVisibility(View.GONE);
		}

		// The comment icon carries the top-level Comment, so tapping it replies to the comment
		// itself rather than to one of its replies.
		holder.comment.setTag(comment);
		holder.comment.setOnClickListener(this);

		return view;
	}


	@Override
	public void onClick(final View view) {
		final Comment comment = (Comment) view.getTag();
		final BottomView bottomView = new BottomView(this.context, R.style.dialog_untran,
				R.layout.comment_edit_bottom);
		bottomView.setAnimation(R.style.BottomViewAnimation);
		bottomView.showBottomView(true);

		View contentView = bottomView.getView();

		Button btn = (Button) contentView.findViewById(R.id.main_editable_comment_send);
		final EditText edt = (EditText) contentView.findViewById(R.id.main_editable_comment);
		// A comment without its author (getView allows one) gets no hint.
		if (comment.user != null) {
			edt.setHint("回复：" + comment.user.nickName + ":");
		}
		// Send button of the reply editor: hands the quoted comment and the typed text to the
		// listener, then calls dismissBottomView() on the editor. The text is not checked, so an
		// empty reply is passed on as is.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSendClicked(comment,edt.getText().toString());
				bottomView.dismissBottomView();
			}
		});

		// Focus is taken and the soft keyboard forced open so typing can start at once.
		edt.requestFocusFromTouch();
		InputMethodManager inputMethodManager = (InputMethodManager) edt.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(edt, InputMethodManager.SHOW_FORCED);

	}

	/**
	 * onSendClicked gets the quoted Comment and the raw typed text; onDeleteClicked gets the
	 * long-pressed view, whose tag is the Comment to act on.
	 */
	public interface CommentListener
	{
		public void onSendClicked(Comment quote,String comment);
		public void onDeleteClicked(View view);
	}

	/**
	 * Widgets of one comment row, filled by Injector from the inflated listitem_comment2 view.
	 */
	class ViewHolder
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

		public ViewHolder(View view)
		{
			Injector.injectInto(this, view);
		}
	}

	/**
	 * Widgets of one reply line inflated from listitem_comment.
	 */
	class CommentViewHolder
	{

		@InjectView
		TextView comment_comment_from;
		@InjectView
		TextView tvcomment;
		@InjectView
		TextView comment_comment_to;
		@InjectView
		TextView comment_comment_content;
		public CommentViewHolder(View view)
		{
			Injector.injectInto(this,view);
		}
	}
}
