/*
 * Shows one post with its likes and a paged comment list, and lets the user like, unlike, share,
 * reply to and delete comments. refreshQuan sends two independent requests, one for the post's
 * like info and one for its intro. Each answer calls setQuanDeatails, which draws the header and
 * like state and, once quan is known, reloads comments from the first page. Comments come in pages
 * of 20 through loadComments: current holds the next offset and isCompleted stops further pages.
 * Like, reply and delete actions all end by refreshing the post or the comments, so the screen is
 * rebuilt from server answers rather than edited locally.
 */
package com.taldedex.activity.quan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.alibaba.fastjson.JSON;
import com.bottomview.popup.menu.BottomView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.activity.comment.CommentPostActivity;
import com.taldedex.adapter.QuanCommentAdapter;
import com.taldedex.adapter.QuanCommentAdapter.CommentListener;
import com.taldedex.api.CommentApi;
import com.taldedex.api.PostApi;
import com.taldedex.app.BaseActivity;
import com.taldedex.domain.Portrait;
import com.taldedex.domain.quan.Comment;
import com.taldedex.domain.quan.QuanIntro;
import com.taldedex.domain.user.Quan;
import com.taldedex.domain.user.User;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.FooterListView;
import com.taldedex.view.QuanDetailsHeaderView;
import com.taldedex.view.YiqiToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class QuanDetailsActivity extends BaseActivity implements CommentListener{
	
	@InjectView
	TextView left;
	
	@InjectView
	TextView title;
	
	@InjectView
    ImageView right;
	
	@InjectView
	LinearLayout zanlayout;
	
	@InjectView
	LinearLayout commentlayout;
	
	@InjectView
	TextView zan;
	
	@InjectView
	ImageView zan_img;
	
	@InjectView
	TextView comment;
	
	@InjectExtra(key = "quanId")
	String quanId;
	
	@InjectView
	FooterListView quan_comment_list;
	
	private QuanDetailsHeaderView headerView;
	
	/**
	 * Whether the current user likes the post; it is recomputed from each post answer in
	 * setQuanDeatails and chooses createZan or deleteZan in clickZan.
	 */
	boolean isZan = false;
	
	QuanIntro intro;
	
	/**
	 * Null until the first getPostZanInfo answer; sharing, liking and comment loading all wait on
	 * it.
	 */
	Quan quan;
	
	/**
	 * The adapter is built over this same list, so clear and addAll here are what the adapter
	 * shows after notifyDataSetChanged.
	 */
	List<Comment> comments = new ArrayList<Comment>();
	
	private QuanCommentAdapter commentAdapter = null;
	
	/**
	 * Set by complete() once a comment page comes back short; no further page is loaded then.
	 */
	private boolean isCompleted = false;
	
	/**
	 * Offset of the next comment page; 0 means no full page has loaded since the last refresh,
	 * which keeps the scroll listener from loading.
	 */
	int current = 0;
	
	/**
	 * Marks the list finished and shows the end-of-list footer; refreshComments undoes both.
	 */
	final void complete() {
		isCompleted = true;
		quan_comment_list.setFooterText("没有了哦");
		quan_comment_list.showFooter();
	}
	
	private void initViews() {
		left.setText(R.string.back);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.details);
		right.setVisibility(View.VISIBLE);
		headerView = new QuanDetailsHeaderView(this);
		// The header counts in getCount, so the last-row check in the scroll listener includes it.
		quan_comment_list.addHeaderView(headerView, null, false);
		quan_comment_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads when the list comes to rest with its last row showing;
				// current is above 0 only after a full page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& current > 0 && !isCompleted) {
					loadComments();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Starts the first load; comments follow from setQuanDeatails once the post arrives.
		refreshQuan();
	}
	@OnClick(id = R.id.quan_comment_img )
	void clickCommentImg() {
		if (!JsonUtils.isLoginValid(this)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CommentPostActivity.class);
			// quanId is the post's id from the start; quan is only set once getPostZanInfo succeeds.
			intent.putExtra("quanId", quanId);
			startActivity(intent);
		}

	}
	
	@OnClick(id = R.id.detail_left_button)
	void clickLeft() {
		finish();
	}
	
	@OnClick(id = R.id.title_right)
	void clickRight() {
		// nothing to share until the post has loaded
		if (quan == null) {
			return;
		}
		// icon stays empty when the post has no images; otherwise the first image entry is parsed
		// as a Portrait JSON object for its icon.
		String icon = "";
		if (quan.images != null && quan.images.size() > 0) {
			icon = JSON.parseObject(quan.images.get(0), Portrait.class).icon;	
		}
		CommonUtils.share(this, quan.title, quan.link, quan.content,
				icon);
	}
	private void processDelete(View v) {
		// Opens a bottom sheet for the comment held in v's tag; the view found as user_cancel gets
		// that tag and runs the delete, while the view found as user_delete closes the sheet and
		// reloads.
		final BottomView bottomView = new BottomView(this,R.style.list_dialog,R.layout.comment_list_item);
		bottomView.setAnimation(R.style.BottomViewAnimation);
		bottomView.showBottomView(true);
		View mainView = bottomView.getView();
		TextView deleteview = (TextView)mainView.findViewById(R.id.user_cancel);
		TextView cancelview = (TextView)mainView.findViewById(R.id.user_delete);
		deleteview.setTag(v.getTag());
		deleteview.setVisibility(View.VISIBLE);
		cancelview.setVisibility(View.VISIBLE);
		cancelview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				bottomView.dismissBottomView();
				refreshComments();
			}
		});

		deleteview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				bottomView.dismissBottomView();
				// The tag copied from the row is the Comment to delete.
				Comment comment = (Comment) view.getTag();
				CommentApi.deleteComment(QuanDetailsActivity.this,
						comment.id,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								JsonUtils.showResponseMessage(
										QuanDetailsActivity.this,
										responseBody);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								new YiqiToast(
										QuanDetailsActivity.this)
										.showToast("回复删除成功");
								// Reloads from the first page so the removed comment leaves the
								// list.
								refreshComments();

							}
						});

			}

		});

	}
	
	@OnClick(id = R.id.quan_zan_layout)
	void clickZan() {
		if (!JsonUtils.isLoginValid(this)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (quan != null) {
			// 点赞
			if (!isZan) {
				// The like toggle calls createZan to like and deleteZan to unlike; isZan
				// flips only after the server accepts.
				PostApi.createZan(this, quan.id,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								JsonUtils.showResponseMessage(
										QuanDetailsActivity.this, responseBody);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								isZan = true;
								// Redraws from the server so the count and icon match the new
								// state.
								refreshQuan();
							}
						});
			} else {
				PostApi.deleteZan(QuanDetailsActivity.this, quan.id,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								JsonUtils.showResponseMessage(
										QuanDetailsActivity.this, responseBody);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								isZan = false;
								refreshQuan();
							}
							
						});
			}
		}
	}
		@Override
	public void onDeleteClicked( View v ) {
		processDelete(v);
	}

	/**
	 * Reloads the comments from the first page.
	 */
	final void refreshComments() {
		current = 0;
		isCompleted = false;
		quan_comment_list.hideFooter();
		loadComments();
	}

	final void loadComments() {
		// from is captured before the request, so the answer is checked against the offset it
		// asked for rather than the value current holds when the answer arrives.
		final int from = current;
		// quan is set here: refreshComments runs only after setQuanDeatails has seen a non-null
		// quan, and later pages load only after a full page.
		PostApi.listComments(from, quan.id, new BaseResponseHandler(this) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				JsonUtils.showResponseMessage(QuanDetailsActivity.this, responseBody);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				List<Comment> list = JsonUtils.parseArray(Comment.class,responseBody);
				// The first page replaces the list and later pages are appended; a page that no
				// longer follows the list (a second answer for the same offset) is dropped.
				if (from == 0) {
					comments.clear();
				} else if (from != comments.size()) {
					return;
				}
				comments.addAll(list);
				setCommentDeatails();
				// A full page of 20 moves the offset on. For example, from 0 with 20 rows gives
				// current 20; a following page of 7 rows calls complete, and the scroll listener
				// stops loading.
				if (list.size() == 20) {
					current = from + 20;
				} else {
					complete();
				}
			}
		});

	}

    final void refreshQuan() {
    	// The like-info and intro requests may answer in either order; setQuanDeatails is called
    	// by each, with quan or intro possibly still null.
    	PostApi.getPostZanInfo(quanId,
				new BaseResponseHandler(this) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						JsonUtils.showResponseMessage( QuanDetailsActivity.this, responseBody);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						quan = JsonUtils.parseObjectFromBytes(Quan.class, responseBody);
						// quanId is replaced with the id the server returned, so later requests
						// use that id.
						quanId = quan.id + "";
						setQuanDeatails();
					}
				});

		PostApi.getPostIntro(quanId,
				new AsyncHttpResponseHandler() {

					// An intro failure is ignored, and the header keeps whatever intro it had.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						intro = JsonUtils.parseObjectFromBytes(QuanIntro.class, responseBody);
						setQuanDeatails();
					}
				});

    }
    final void setCommentDeatails() {
		// An empty result removes the adapter; the next non-empty result sets a new one on the list.
		if (comments != null && comments.size() == 0) {
			quan_comment_list.setAdapter(commentAdapter = null);
		} else {
			if (commentAdapter == null) {
				commentAdapter = new QuanCommentAdapter(this, comments, this, false);
				quan_comment_list.setAdapter(commentAdapter);
			} else {
				commentAdapter.notifyDataSetChanged();
			}
		}
	}
    final void setQuanDeatails() {
		// Runs for each of the two answers in refreshQuan, so it may get a null quan or a null
		// intro.
		headerView.setView(this, quan, intro);
		if (quan != null){
			// the like state is the latest answer's: liked when it lists the current user
			isZan = false;
			if (quan.zanUserInfo != null ) {
				// The like count is the number of listed users; when the list is null the count
				// text is left as it was.
				zan.setText(quan.zanUserInfo.size() + "");	
				
				for (User zanuser : quan.zanUserInfo) {
					// Each liker's id is compared with the uid of the current user.
					if (zanuser.id.equals(com.taldedex.domain.User.currentUser().uid)) {
						isZan = true;
						break;
					} 
				}
			}
			zan_img.setImageResource(isZan?R.drawable.bg_details_zan_selected:R.drawable.bg_details_zan);
			comment.setText(quan.commentNumber + "");
			// Every post answer restarts the comment list from the first page.
			refreshComments();
		}
	}		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_details);
		initViews();
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, and again on each return to this screen, for example
		// from CommentPostActivity, so new comments and likes show.
		refreshQuan();
	}
	@Override
	public void onSendClicked(Comment to, String content) {
		if (to != null) {
			if (!JsonUtils.isLoginValid(this)) {
				ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
				return;
			}
			// A reply to a top-level comment (parentId 0) sends its id as parent and 0 as target.
			// A reply to a reply sends the thread's parentId and the reply's id, so comment 7
			// under parent 3 gives (3, 7).
			CommentApi.addComment(this, to.parentId == 0 ? to.id : to.parentId,
					to.parentId == 0 ? 0 : to.id, content, new BaseResponseHandler(this){
						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							// Any failure shows the same fixed message, whatever the server
							// answered.
							YiqiToast.showToast(QuanDetailsActivity.this,"内容不能为空哦", false);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							// refreshQuan updates the comment count and, through setQuanDeatails,
							// reloads the comments.
							refreshQuan();
						}});
		}
	}
}
