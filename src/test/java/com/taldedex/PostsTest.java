/*
 * Robolectric tests for group posts. They drive the app's screens and check both what the screens
 * show and what the server stored. Static helpers call the server's REST endpoints through api to
 * create groups, posts, comments, replies and likes, and to read back feeds, comments and
 * messages. Other helpers find list rows, click items of the latest dialog and read the latest
 * toast. Gallery picks are faked by answering the picker intent with content URIs whose cursors
 * are registered on the shadow content resolver. Because answers arrive asynchronously, each test
 * builds activities with Robolectric and waits with waitFor before asserting.
 */
package com.taldedex;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldedex.activity.comment.CommentPostActivity;
import com.taldedex.activity.group.UserGroupDetailActivity;
import com.taldedex.activity.message.MessageListActivity;
import com.taldedex.activity.quan.QuanDetailsActivity;
import com.taldedex.activity.quan.QuanPostActivity;
import com.taldedex.activity.quan.SingleQuanActivity;
import com.taldedex.domain.User;
import com.taldedex.domain.quan.Comment;
import com.taldedex.domain.user.Quan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posts in a group (J21): write, read, comment and reply, like, delete, one comment from the
 * message center, save an image; and the rules they rest on.
 */
public class PostsTest extends AppTest {

	@Before
	public void device() {
		// Each test starts with storage mounted, because saveCommentImageToGallery and
		// aPhotoWithoutStorageFailsItsUpload switch it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A group of owner's that user joins (no approval needed). */
	static String group(User owner, String name, User... joining) {
		// The name is placed into the JSON body unescaped, so it must not contain quotes or
		// backslashes. The new group's id is read from the "id" field of the answer.
		String gid = JSON.parseObject(api("POST", "/api/v1/groups", "{\"name\":\"" + name + "\",\"cityId\":\"29\",\"typeId\":2,\"societyId\":301,"
				+ "\"isVerify\":\"N\",\"intro\":\"介绍\"}", owner.token)).getString("id");
		// joining may be empty, as in saveCommentImageToGallery; then no join request is sent.
		for (User u : joining) {
			api("POST", "/api/v1/groups/" + gid + "/members", "{}", u.token);
		}
		return gid;
	}

	static JSONArray feed(String gid) {
		// "-id" sorts newest first, so getJSONObject(0) is the post written last. The request
		// sends no token.
		return JSON.parseArray(api("GET", "/api/v1/groups/" + gid + "/quans?sort=-id", null, null));
	}

	static String post(User writer, String gid, String title, String content, String images) {
		// Map.of throws on null values, so callers pass "" for a post without images rather than
		// null.
		return JSON.parseObject(api("POST", "/api/v1/groups/" + gid + "/quans", JSON.toJSONString(Map.of("title", title, "content", content,
				"images", images)), writer.token)).getString("id");
	}

	static String comment(User u, String quanId, String text, String images) {
		// Like post, images must be non-null; "" stands for a comment without pictures.
		return JSON.parseObject(api("POST", "/api/v1/quans/" + quanId + "/comments", JSON.toJSONString(Map.of("comment", text, "images", images)),
				u.token)).getString("id");
	}

	static String reply(User u, String commentId, String text) {
		// A reply goes to the comment's own comments endpoint, and the server nests it under that
		// comment's "comments" array.
		return JSON.parseObject(api("POST", "/api/v1/comments/" + commentId + "/comments", JSON.toJSONString(Map.of("comment", text)), u.token))
				.getString("id");
	}

	static JSONArray comments(String quanId) {
		// "%2B" is an encoded '+', so this sorts by ascending id and index 0 is the oldest
		// comment. A raw '+' in a query string would be read as a space.
		return JSON.parseArray(api("GET", "/api/v1/quans/" + quanId + "/comments?sort=%2Bid", null, null));
	}

	static JSONObject quan(String quanId) {
		// The post as the server returns it, fetched without a token. Tests read its zanUserInfo
		// array to check likes.
		return JSON.parseObject(api("GET", "/api/v1/quans/" + quanId, null, null));
	}

	/** The post's screen as a feed row or a message opens it. */
	static ActivityController<QuanDetailsActivity> details(String quanId) {
		// setup() runs the activity through create, start and resume. The controller is returned
		// so that tests can call pause().resume() to make the screen reload.
		return Robolectric.buildActivity(QuanDetailsActivity.class, new Intent().putExtra("quanId", quanId)).setup();
	}

	/**
	 * An overload of comments(String) that takes a screen instead of an id. Java picks the version
	 * by the argument type.
	 */
	static ListView comments(Activity a) {
		return a.findViewById(R.id.quan_comment_list);
	}

	/** Comments shown in the list (its rows less the header and the footer). */
	static List<Comment> shown(ListView list) {
		List<Comment> out = new ArrayList<>();
		// A null adapter, as before the first answer, yields an empty list. Header and footer
		// items fail the instanceof check and are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Comment) {
				out.add((Comment) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	/** The list's row of its i-th comment, scrolled into view. */
	static View row(ListView list, int i) {
		// List positions count header views first, so with one header the comment at index 0 sits
		// at position 1.
		int position = list.getHeaderViewsCount() + i;
		list.setSelection(position);
		idle(200);
		// getChildAt counts from the first visible row. For example, position 5 with the first
		// visible at 3 gives child 2. setSelection and the idle before it put the row on screen so
		// that the child exists.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks a view of the bottom sheet shown last. */
	static void sheet(int id) {
		// Only the dialog shown most recently is searched. If it lacks the id, findViewById
		// returns null and the click throws.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Types into the reply editor that tapping a comment opens, and sends. */
	static void replyTo(View row, String text) {
		// Tapping the row's comment view opens the editor dialog. The text is then set in that
		// dialog and its send view is clicked.
		row.findViewById(R.id.comment).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.main_editable_comment)).setText(text);
		sheet(R.id.main_editable_comment_send);
	}

	static String toast() {
		// Returns null when no toast was shown. A toast with the app's layout carries its text in
		// tv_toast_content; otherwise the shadow's text of a plain toast is used.
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : t.getView() != null && t.getView().findViewById(R.id.tv_toast_content) != null
				? ((TextView) t.getView().findViewById(R.id.tv_toast_content)).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers the gallery pick the screen started with a JPEG of the width, as the media provider lists it. */
	static void pickPhoto(Activity a, int pickButton, int width) throws IOException {
		a.findViewById(pickButton).performClick();
		// The click must have started an activity for result; the intent is kept so that its
		// result can be delivered to it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = File.createTempFile("pick", ".jpg");
		// A width × 40 bitmap. Tests tell photos apart later by their width alone.
		Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// receiveResult calls the screen's onActivityResult with RESULT_OK and the URI, as a real
		// gallery would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(listed(photo)));
	}

	/** The media provider's uri of the photo, which lists its path. */
	static Uri listed(File photo) {
		// The "picks" authority with the file's name gives each photo its own URI, so its cursor
		// registration stays separate.
		Uri uri = Uri.parse("content://picks/" + photo.getName());
		// A fake cursor with a single row whose DATA column holds the file path. close does
		// nothing, so the app may close it freely.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				// Only the media DATA column exists, at index 0. Any other name reports -1, as
				// Android does for a missing column.
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return getColumnIndex(column);
			}

			@Override
			public String getString(int column) {
				// Returns the path whatever the column index, since index 0 is the only valid one.
				return photo.getPath();
			}

			@Override
			public void close() {
			}
		});
		return uri;
	}

	/** Answers the gallery pick, opened by pick, with photos the provider lists no path for (no cursor, no row, no path column): each is dropped. */
	static void pickUnlisted(Activity a, Runnable pick) {
		// Three cases: a null cursor (the query answers null), an empty cursor (moveToFirst is
		// false), and a row without a path column. Arrays.asList accepts the null element, which
		// List.of would reject.
		List<BaseCursor> cursors = Arrays.asList(null, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return false;
			}

			@Override
			public void close() {
			}
		}, pathless());
		for (int i = 0; i < cursors.size(); i++) {
			// A distinct URI per case keeps each case's cursor separate.
			Uri uri = Uri.parse("content://picks/none" + i);
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursors.get(i));
			pick.run();
			// If the click started no picker, as when ten photos are already picked,
			// getNextStartedActivityForResult returns null and this line throws.
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		}
	}

	/** A provider's row without the media path column, as a file provider lists its files. */
	static BaseCursor pathless() {
		return new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				// Every column is missing. getColumnIndexOrThrow and getString throw the
				// exceptions Android throws for an absent column or an out-of-range read, so the
				// app must check before it reads.
				return -1;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				throw new IllegalArgumentException(column);
			}

			@Override
			public String getString(int column) {
				throw new CursorIndexOutOfBoundsException(column, 0);
			}

			@Override
			public void close() {
			}
		};
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void writePostWithPhotos() throws IOException {
		User owner = register("13931000001", "群主");
		User writer = loginAs("13931000002", "发帖人");
		String gid = group(owner, "写帖群J21", writer);
		// An earlier post, so that index 0 of the newest-first feed only matches if the new post
		// is sorted ahead of it.
		post(owner, gid, "旧帖", "先发的", "");
		QuanPostActivity post = Robolectric.buildActivity(QuanPostActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		((EditText) post.findViewById(R.id.quan_title)).setText("周末爬山");
		((EditText) post.findViewById(R.id.quan_content)).setText("早上八点集合");
		pickPhoto(post, R.id.photo_pick_layout, 60);
		assertTrue(waitFor(() -> text(post, R.id.tv_photo).startsWith("已添加1张")));
		// A second pick view also opens the gallery, and it adds a photo rather than clearing. The
		// counter goes from 1 to 2.
		pickPhoto(post, R.id.fq_clear, 60);
		assertTrue(waitFor(() -> text(post, R.id.tv_photo).startsWith("已添加2张")));
		// Two photos give three children, so the container holds one view beyond the photos. The
		// same holds in tenPhotosAreTheMost, where n photos give n + 1 children.
		assertEquals(3, ((LinearLayout) post.findViewById(R.id.quan_photo_add)).getChildCount());

		post.findViewById(R.id.title_right).performClick();
		assertTrue(waitFor(post::isFinishing));
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = feed(gid).getJSONObject(0);
		assertEquals("周末爬山", saved.getString("title"));
		assertEquals("早上八点集合", saved.getString("content"));
		assertEquals(2, saved.getJSONArray("images").size());

		UserGroupDetailActivity page = Robolectric.buildActivity(UserGroupDetailActivity.class,
				new Intent().putExtra("gid", gid).putExtra("name", "写帖群J21")).setup().get();
		ListView list = page.findViewById(R.id.quanList);
		// The adapter must exist, hold more than one item and contain a post before the first post
		// is checked.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && firstQuan(list) != null));
		assertEquals("周末爬山", firstQuan(list).title);
	}

	/**
	 * Returns the first post item, skipping headers and other non-post rows, or null when the
	 * adapter is null or holds no post.
	 */
	static Quan firstQuan(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Quan) {
				return (Quan) list.getAdapter().getItem(i);
			}
		}
		return null;
	}

	@Test
	public void readPostWithLikesAndComments() {
		User author = register("13931000011", "作者");
		User fan = register("13931000012", "粉丝");
		User reader = loginAs("13931000013", "读者");
		String gid = group(author, "读帖群J21", fan, reader);
		String quanId = post(author, gid, "读书笔记", "第一章很好看", "");
		// The fan's like is posted with no body, which is why the screen is expected to show one
		// like and "粉丝 赞过".
		api("POST", "/api/v1/quans/" + quanId + "/zans", null, fan.token);
		String top = comment(fan, quanId, "写得好", "");
		reply(author, top, "谢谢");
		QuanDetailsActivity details = details(quanId).get();
		ListView list = comments(details);
		// the post, its text and its comments come in three answers, in any order
		assertTrue(waitFor(() -> shown(list).size() == 1 && "读书笔记".equals(text(details, R.id.quan_title))
				&& shadowOf((WebView) details.findViewById(R.id.quan_content)).getLastLoadDataWithBaseURL() != null));
		assertEquals("作者", text(details, R.id.quan_username));
		assertEquals("粉丝 赞过", text(details, R.id.quan_detail_zan));
		assertEquals("1", text(details, R.id.zan));
		// A count of 2 with one top comment and one reply shows that the comment counter includes
		// replies.
		assertEquals("2", ((TextView) details.findViewById(R.id.commentlayout).findViewById(R.id.comment)).getText().toString());
		assertTrue(shadowOf((WebView) details.findViewById(R.id.quan_content)).getLastLoadDataWithBaseURL().data.contains("第一章很好看"));
		View row = row(list, 0);
		assertEquals("写得好", ((TextView) row.findViewById(R.id.comment_title)).getText().toString());
		assertEquals("粉丝", ((TextView) row.findViewById(R.id.comment_username)).getText().toString());
		// The reply line reads from, to and content. The author replied to the fan's comment, and
		// the content carries a leading colon.
		assertEquals(Arrays.asList("作者", "粉丝", ":谢谢"), replyLine(row));

		// a comment that comes without its author: its row and its reply editor still open
		shown(list).get(0).user = null;
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// The wrapped adapter is told about the change because the ListView wraps the app's
		// adapter in a HeaderViewListAdapter. With no user on the comment, the reply's "to" name
		// renders as empty text.
		assertEquals(Arrays.asList("作者", "", ":谢谢"), replyLine(row(list, 0)));
		row(list, 0).findViewById(R.id.comment).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.main_editable_comment).isShown());
	}

	/** The texts of the first reply line under a comment row: from, to, ":content". */
	static List<String> replyLine(View row) {
		// Child 0 of comment_comment is the first reply under the comment. A row without replies
		// makes line null and the lookups throw.
		View line = ((LinearLayout) row.findViewById(R.id.comment_comment)).getChildAt(0);
		return Arrays.asList(((TextView) line.findViewById(R.id.comment_comment_from)).getText().toString(),
				((TextView) line.findViewById(R.id.comment_comment_to)).getText().toString(),
				((TextView) line.findViewById(R.id.comment_comment_content)).getText().toString());
	}

	@Test
	public void commentWithPhotoAndReply() throws IOException {
		User author = register("13931000021", "楼主");
		User guest = loginAs("13931000022", "评论者");
		String gid = group(author, "评论群J21", guest);
		String quanId = post(author, gid, "求推荐", "有什么好书", "");
		ActivityController<QuanDetailsActivity> controller = details(quanId);
		QuanDetailsActivity details = controller.get();
		assertTrue(waitFor(() -> "求推荐".equals(text(details, R.id.quan_title))));

		details.findViewById(R.id.quan_comment_img).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		// The comment button must start CommentPostActivity. That same intent builds the screen,
		// so the post id it carries reaches it.
		assertEquals(CommentPostActivity.class.getName(), next.getComponent().getClassName());
		CommentPostActivity write = Robolectric.buildActivity(CommentPostActivity.class, next).setup().get();
		((EditText) write.findViewById(R.id.comment_content)).setText("百年孤独");
		pickPhoto(write, R.id.lg_pick_photo, 50);
		assertTrue(waitFor(() -> text(write, R.id.tv_photo).startsWith("已添加1张")));
		// Each unlisted pick is dropped, so after the idle the counter still reads one photo.
		pickUnlisted(write, () -> write.findViewById(R.id.lg_pick_photo).performClick());
		idle(300);
		assertTrue(text(write, R.id.tv_photo).startsWith("已添加1张"));
		write.findViewById(R.id.right_action_text).performClick();
		assertTrue(waitFor(write::isFinishing));
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = comments(quanId).getJSONObject(0);
		assertEquals("百年孤独", saved.getString("comment"));
		assertEquals(1, saved.getJSONArray("images").size());
		// messages returns the raw JSON body, so the notification's name is found by substring.
		assertTrue(messages(author, "quan").contains("group.quan.reply"));

		// Pausing and resuming makes the post screen reload its comments, which now include the
		// new one.
		controller.pause().resume();
		ListView list = comments(details);
		assertTrue(waitFor(() -> shown(list).size() == 1));
		assertEquals(1, ((LinearLayout) row(list, 0).findViewById(R.id.comment_photos)).getChildCount());

		// the author answers the comment from the bottom editor
		User.currentUser().login(author);
		// The logged-in user is switched first, so the reply is sent as the post's author, and the
		// line reads author to guest.
		replyTo(row(list, 0), "好书");
		assertTrue(waitFor(() -> shown(list).get(0).comments.size() == 1));
		assertEquals(Arrays.asList("楼主", "评论者", ":好书"), replyLine(row(list, 0)));
		assertEquals("好书", comments(quanId).getJSONObject(0).getJSONArray("comments").getJSONObject(0).getString("comment"));
		assertTrue(messages(guest, "quan").contains("quan.comment.reply"));

		// an empty reply is refused with the app's own message
		replyTo(row(list, 0), "");
		// The toast is checked by polling, because the app may show it after the send click
		// returns.
		assertTrue(waitFor(() -> "内容不能为空哦".equals(toast())));
	}

	/** The names of the user's messages of the type. */
	static String messages(User u, String type) {
		// Returns the raw body of the first 50 messages of the type. Callers search it by
		// substring.
		return api("GET", "/api/v1/msg-center?type=" + type + "&from=0&size=50", null, u.token);
	}

	@Test
	public void likeAndUnlikeFromFeedAndPost() {
		User author = register("13931000031", "帖主");
		User fan = loginAs("13931000032", "点赞者");
		String gid = group(author, "点赞群J21", fan);
		// Four older posts make five in all, and the newest, quanId, leads the feed.
		for (int i = 1; i <= 4; i++) {
			post(author, gid, "旧帖" + i, "更早的", "");
		}
		String quanId = post(author, gid, "晒图", "今天的晚霞", "");

		// the feed: the heart likes, and again removes the like
		UserGroupDetailActivity page = Robolectric.buildActivity(UserGroupDetailActivity.class,
				new Intent().putExtra("gid", gid).putExtra("name", "点赞群J21")).setup().get();
		ListView feed = page.findViewById(R.id.quanList);
		// the group's two header views come in their own answer, before or after the feed
		assertTrue(waitFor(() -> firstQuan(feed) != null && feed.getHeaderViewsCount() == 2));
		// pulled down, and two reloads at once (two likes answered together): each post shows once
		page.onRefresh();
		page.refresh(false);
		// scrolled down while the answers are out
		feed.scrollListBy(2000);
		assertTrue(waitFor(() -> firstQuan(feed) != null));
		idle(500);
		// Counts data rows only, as adapter items less header and footer views. Duplicated answers
		// would give 10.
		assertEquals(5, feed.getAdapter().getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount());
		feedRow(feed).findViewById(R.id.zan_img).performClick();
		assertTrue(waitFor(() -> quan(quanId).getJSONArray("zanUserInfo").size() == 1));
		assertTrue(waitFor(() -> firstQuan(feed) != null && firstQuan(feed).zanUserInfo.size() == 1));
		View liked = feedRow(feed);
		// The heart's tag is true while the current user likes the post and false after the like
		// is removed.
		assertEquals(true, liked.findViewById(R.id.zan_img).getTag());
		assertEquals("1", ((TextView) liked.findViewById(R.id.zan)).getText().toString());
		// Liker names, two spaces and "等赞过" make up the feed's like line, unlike the single space
		// on the post screen.
		assertEquals("点赞者  等赞过", ((TextView) liked.findViewById(R.id.zan_people)).getText().toString());
		assertTrue(messages(author, "quan").contains("group.quan.zan"));
		liked.findViewById(R.id.zan_img).performClick();
		assertTrue(waitFor(() -> quan(quanId).getJSONArray("zanUserInfo").isEmpty()));
		assertTrue(waitFor(() -> firstQuan(feed) != null && firstQuan(feed).zanUserInfo.isEmpty()));
		assertEquals(false, feedRow(feed).findViewById(R.id.zan_img).getTag());

		// the post: the same toggle at its bottom bar
		ActivityController<QuanDetailsActivity> controller = details(quanId);
		QuanDetailsActivity details = controller.get();
		assertTrue(waitFor(() -> "晒图".equals(text(details, R.id.quan_title)) && "0".equals(text(details, R.id.zan))));
		details.findViewById(R.id.quan_zan_layout).performClick();
		assertTrue(waitFor(() -> "1".equals(text(details, R.id.zan))));
		assertEquals("点赞者 赞过", text(details, R.id.quan_detail_zan));
		assertEquals(1, quan(quanId).getJSONArray("zanUserInfo").size());
		details.findViewById(R.id.quan_zan_layout).performClick();
		assertTrue(waitFor(() -> "0".equals(text(details, R.id.zan))));
		assertTrue(quan(quanId).getJSONArray("zanUserInfo").isEmpty());

		// liked and unliked elsewhere: the page takes the latest answer, so a tap likes again
		api("POST", "/api/v1/quans/" + quanId + "/zans", null, fan.token);
		// The like was added outside the screen; resuming reloads the post, so the count shows 1
		// without a tap.
		controller.pause().resume();
		assertTrue(waitFor(() -> "1".equals(text(details, R.id.zan))));
		api("DELETE", "/api/v1/quans/" + quanId + "/zans", null, fan.token);
		controller.pause().resume();
		assertTrue(waitFor(() -> "0".equals(text(details, R.id.zan))));
		// After the outside unlike and a reload, a tap must add a like again, not remove one.
		// Hence the server holds one like.
		details.findViewById(R.id.quan_zan_layout).performClick();
		assertTrue(waitFor(() -> "1".equals(text(details, R.id.zan))));
		assertEquals(1, quan(quanId).getJSONArray("zanUserInfo").size());
	}

	/** The feed row of its first post. */
	static View feedRow(ListView feed) {
		// Scrolls the first post row into view and returns its child view. The child index is made
		// relative to the first visible position. Returns null when the feed holds no post.
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			if (feed.getAdapter().getItem(i) instanceof Quan) {
				feed.setSelection(i);
				idle(200);
				return feed.getChildAt(i - feed.getFirstVisiblePosition());
			}
		}
		return null;
	}

	@Test
	public void deleteCommentThenOwnPost() {
		User author = loginAs("13931000041", "删帖人");
		User guest = register("13931000042", "路人");
		String gid = group(author, "删帖群J21", guest);
		String quanId = post(author, gid, "要删的帖", "内容", "");
		String sofa = comment(guest, quanId, "沙发", "");
		comment(author, quanId, "自己顶", "");
		ActivityController<QuanDetailsActivity> controller = details(quanId);
		QuanDetailsActivity details = controller.get();
		ListView list = comments(details);
		assertTrue(waitFor(() -> shown(list).size() == 2 && "要删的帖".equals(text(details, R.id.quan_title))));

		// Comments are oldest first, so row 1 is the author's own comment. A long click opens a
		// sheet whose user_cancel view deletes it.
		row(list, 1).findViewById(R.id.comment_content).performLongClick();
		sheet(R.id.user_cancel);
		assertTrue(waitFor(() -> shown(list).size() == 1));
		assertEquals("回复删除成功", toast());
		// The guest's comment is the one left, proving that only the long-clicked comment was
		// removed.
		assertEquals("沙发", comments(quanId).getJSONObject(0).getString("comment"));
		assertEquals(1, comments(quanId).size());
		// the last comment deleted too, then a new one written: the emptied list shows it
		api("DELETE", "/api/v1/comments/" + sofa, null, guest.token);
		// The last comment was deleted on the server. The reload must empty the list, and the next
		// reload must show the new comment.
		controller.pause().resume();
		assertTrue(waitFor(() -> shown(list).isEmpty()));
		comment(author, quanId, "重新顶", "");
		controller.pause().resume();
		assertTrue(waitFor(() -> shown(list).size() == 1));

		// The more menu's delete removes the whole post and closes the screen.
		details.findViewById(R.id.more).performClick();
		sheet(R.id.delete);
		assertTrue(waitFor(details::isFinishing));
		assertEquals("删帖成功", toast());
		// The server's answer for a deleted post carries "404" in its body.
		assertTrue(api("GET", "/api/v1/quans/" + quanId, null, null).contains("\"404\""));
		assertTrue(feed(gid).isEmpty());

		// opened again from a message: the post never loads, and its buttons wait for it
		QuanDetailsActivity gone = details(quanId).get();
		// The load is given time to fail. Then sharing and liking must start nothing, while the
		// comment button still opens the writer with the post id.
		idle(500);
		gone.findViewById(R.id.title_right).performClick();
		gone.findViewById(R.id.quan_zan_layout).performClick();
		assertEquals(null, nextStarted(gone));
		gone.findViewById(R.id.quan_comment_img).performClick();
		assertEquals(quanId, nextStarted(gone).getStringExtra("quanId"));
	}

	@Test
	public void oneCommentFromMessageCenter() {
		User author = loginAs("13931000051", "帖子作者");
		User guest = register("13931000052", "留言者");
		String gid = group(author, "单评群J21", guest);
		String quanId = post(author, gid, "招募", "周六打球", "");
		String commentId = comment(guest, quanId, "算我一个", "");

		// Type 2 selects the group message list. The first message opens a single-comment screen
		// carrying both the post id and the comment id as replyId.
		MessageListActivity center = Robolectric.buildActivity(MessageListActivity.class, new Intent().putExtra("type", 2)).setup().get();
		ListView messages = center.findViewById(R.id.lvGroupMessage);
		assertTrue(waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0));
		messages.performItemClick(null, 0, 0);
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(SingleQuanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(quanId, next.getStringExtra("quanId"));
		assertEquals(commentId, next.getStringExtra("replyId"));

		SingleQuanActivity single = Robolectric.buildActivity(SingleQuanActivity.class, next).setup().get();
		ListView list = comments(single);
		assertTrue(waitFor(() -> shown(list).size() == 1));
		assertEquals("算我一个", ((TextView) row(list, 0).findViewById(R.id.comment_title)).getText().toString());
		replyTo(row(list, 0), "欢迎");
		assertTrue(waitFor(() -> shown(list).get(0).comments.size() == 1));
		assertEquals(Arrays.asList("帖子作者", "留言者", ":欢迎"), replyLine(row(list, 0)));
		assertEquals("欢迎", comments(quanId).getJSONObject(0).getJSONArray("comments").getJSONObject(0).getString("comment"));

		// The single-comment screen's right action opens the whole post for the same id.
		single.findViewById(R.id.right).performClick();
		Intent whole = shadowOf(single).getNextStartedActivity();
		assertEquals(QuanDetailsActivity.class.getName(), whole.getComponent().getClassName());
		assertEquals(quanId, whole.getStringExtra("quanId"));
	}

	@Test
	public void saveCommentImageToGallery() throws IOException {
		User author = loginAs("13931000061", "存图人");
		String gid = group(author, "存图群J21");
		String quanId = post(author, gid, "风景", "看图", "");
		// The comment carries one image path, so its row shows one image view to long-click.
		comment(author, quanId, "原图", "/uploads/default.png");
		QuanDetailsActivity details = details(quanId).get();
		ListView list = comments(details);
		assertTrue(waitFor(() -> shown(list).size() == 1));
		View image = ((LinearLayout) row(list, 0).findViewById(R.id.comment_photos)).getChildAt(0);

		// without storage the save fails, and says so
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, a long click and the sheet's apply view must end in the failure
		// toast.
		image.performLongClick();
		sheet(R.id.apply_tv);
		assertTrue(waitFor(() -> "保存失败".equals(toast())));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		image.performLongClick();
		sheet(R.id.apply_tv);
		// downloaded and written as a JPEG in the app's files; the gallery entry (MediaStore's
		// ImageDecoder) and the toast after it need native graphics, which this run has not
		File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.taldedex/files/"
				+ String.format("group_%tF.jpg", new Date()));
		// The file name follows String.format's %tF, year-month-day, of today. The test waits
		// until the download has written bytes.
		assertTrue(waitFor(() -> saved.length() > 0));
		idle(300);
		// The saved JPEG is decoded with the JVM's ImageIO rather than Android graphics, and its
		// width is checked.
		assertEquals(96, ImageIO.read(saved).getWidth());
	}

	// ---------------------------------------------------------------- rules

	/** 25 comments: the first 20 show, the rest follow when the list reaches its end. */
	@Test
	public void commentsArePaged() {
		User author = loginAs("13931000071", "分页人");
		String gid = group(author, "分页群J21");
		String quanId = post(author, gid, "长帖", "很多评论", "");
		for (int i = 1; i <= 25; i++) {
			comment(author, quanId, "第" + i + "条", "");
		}
		QuanDetailsActivity details = details(quanId).get();
		ListView list = comments(details);
		// The first page holds 20 comments. The idle confirms no second page arrives unasked.
		assertTrue(waitFor(() -> shown(list).size() == 20));
		idle(500);
		assertEquals(20, shown(list).size());
		assertEquals("第1条", shown(list).get(0).comment);

		// the last comment scrolled up: the end of the list shows
		list.setSelection(list.getCount() - 2);
		// setSelection to two from the end brings the last comment into view. The scroll listener
		// is then called by hand with SCROLL_STATE_IDLE, as when a fling stops, which asks for the
		// next page.
		idle(200);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> shown(list).size() == 25));
		assertEquals("第21条", shown(list).get(20).comment);
		assertEquals("第1条", shown(list).get(0).comment);
		// With 25 of 25 loaded, the footer shows the end-of-list text.
		assertEquals("没有了哦", text(details, R.id.footer_tv));

		// a new comment reloads from the first page
		comment(author, quanId, "第26条", "");
		// The like tap refreshes the screen. The comments reload from page one, so 20 show again
		// and the first is still the oldest.
		details.findViewById(R.id.quan_zan_layout).performClick();
		assertTrue(waitFor(() -> "1".equals(text(details, R.id.zan))));
		idle(500);
		assertEquals(20, shown(list).size());
		assertEquals("第1条", shown(list).get(0).comment);
	}

	/** Ten photos are the most that a post or a comment takes: the gallery bar then opens no picker. */
	@Test
	public void tenPhotosAreTheMost() throws IOException {
		User owner = loginAs("13931000101", "十图人");
		String gid = group(owner, "十图群J21");
		QuanPostActivity post = Robolectric.buildActivity(QuanPostActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		CommentPostActivity write = Robolectric.buildActivity(CommentPostActivity.class,
				new Intent().putExtra("quanId", post(owner, gid, "十图", "图多", ""))).setup().get();
		LinearLayout posted = post.findViewById(R.id.quan_photo_add), commented = write.findViewById(R.id.comment_photo_add);
		// Both screens receive one photo per round. After n rounds each container has n + 1
		// children.
		for (int n = 1; n <= 10; n++) {
			pickPhoto(post, R.id.photo_pick_layout, 60);
			pickPhoto(write, R.id.lg_pick_photo, 60);
			int count = n + 1;
			assertTrue(waitFor(() -> posted.getChildCount() == count && commented.getChildCount() == count));
		}
		post.findViewById(R.id.photo_pick_layout).performClick();
		// At ten photos, neither pick view starts a picker, so no for-result intent is recorded.
		assertEquals(null, shadowOf(post).getNextStartedActivityForResult());
		write.findViewById(R.id.lg_pick_photo).performClick();
		assertEquals(null, shadowOf(write).getNextStartedActivityForResult());
	}

	/** Without storage a picked photo cannot be kept for its upload, and the upload says it failed. */
	@Test
	public void aPhotoWithoutStorageFailsItsUpload() throws IOException {
		User owner = loginAs("13931000091", "无卡人");
		QuanPostActivity post = Robolectric.buildActivity(QuanPostActivity.class, new Intent().putExtra("gid", group(owner, "无卡群J21"))).setup().get();
		// Storage is removed after the screen opens and before the pick, so the photo cannot be
		// kept and the upload's failure string is toasted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pickPhoto(post, R.id.photo_pick_layout, 64);
		assertTrue(waitFor(() -> post.getString(R.string.uploadpic_failed).equals(toast())));
	}

	/** Three photos picked and the second removed: the post carries the first and the third, in order. */
	@Test
	public void imageListSentLeavesOutRemovedPhotos() throws IOException {
		User owner = loginAs("13931000081", "挑图人");
		String gid = group(owner, "挑图群J21");
		QuanPostActivity post = Robolectric.buildActivity(QuanPostActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		((EditText) post.findViewById(R.id.quan_content)).setText("三选二");
		// Widths 61 to 63 tag the three photos. width − 60 is the expected counter: 1, 2, 3.
		for (int width = 61; width <= 63; width++) {
			pickPhoto(post, R.id.photo_pick_layout, width);
			int count = width - 60;
			assertTrue(waitFor(() -> text(post, R.id.tv_photo).startsWith("已添加" + count + "张")));
		}
		pickUnlisted(post, () -> post.findViewById(R.id.photo_pick_layout).performClick());
		// The dropped unlisted picks leave three. The counter shows used and remaining out of ten,
		// here 3 and 7.
		assertEquals("已添加3张，还可以添加7张", text(post, R.id.tv_photo));
		LinearLayout photos = post.findViewById(R.id.quan_photo_add);
		// Child 1 is the photo of width 62. Removing it turns the counter to 2 and 8.
		photos.getChildAt(1).findViewById(R.id.delete).performClick();
		assertEquals("已添加2张，还可以添加8张", text(post, R.id.tv_photo));
		post.findViewById(R.id.title_right).performClick();
		assertTrue(waitFor(post::isFinishing));
		JSONArray images = feed(gid).getJSONObject(0).getJSONArray("images");
		assertEquals(2, images.size());
		// The server keeps the images in pick order without the removed one, so widths 61 and 63
		// are read back.
		assertEquals(61, width(images.getString(0)));
		assertEquals(63, width(images.getString(1)));

		// no photos: none sent
		Activity plain = Robolectric.buildActivity(QuanPostActivity.class, new Intent().putExtra("gid", gid)).setup().get();
		((EditText) plain.findViewById(R.id.quan_content)).setText("纯文字");
		// A post with text only is sent with an empty images array.
		plain.findViewById(R.id.title_right).performClick();
		assertTrue(waitFor(plain::isFinishing));
		assertTrue(feed(gid).getJSONObject(0).getJSONArray("images").isEmpty());
	}

	/** The width of the uploaded picture (a post's Portrait JSON). */
	static int width(String portrait) throws IOException {
		// Each image entry is a JSON string whose "content" field is the uploaded picture's URL.
		String url = JSON.parseObject(portrait).getString("content");
		// Downloads and decodes the picture with ImageIO. An unreadable image returns null from
		// read, and getWidth then throws.
		return ImageIO.read(new java.net.URL(url)).getWidth();
	}
}
