/*
 * Composes a reply to the item named by the quanId extra, made of typed text plus at most ten
 * photos. A picked image's file path is read from MediaStore, decoded, saved as a JPEG and
 * uploaded. Each upload's returned URL is appended to photoPath and a preview tile is inserted;
 * tapping a tile removes both. curPhotoNum and photoPath are tracked side by side, and
 * showPhotoMsg redraws the counter and hides the add tile at the limit. The finish button posts
 * the text and URLs, or opens the login screen when JsonUtils.isLoginValid reports false.
 */
package com.taldedex.activity.comment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.R;
import com.taldedex.activity.LoginActivity;
import com.taldedex.api.ImageUploader;
import com.taldedex.api.PostApi;
import com.taldedex.app.BaseActivity;
import com.taldedex.http.BaseResponseHandler;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.FileUtils;
import com.taldedex.utils.ImageUtils;
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.SoftInputLayout;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class CommentPostActivity extends BaseActivity{
	private final static int PICK_PHOTO_REQUEST = 101;
	
	@InjectView ImageView initview;// 选择初始图片
	@InjectView TextView title;
	@InjectView TextView left;
	@InjectView TextView right;
	@InjectView EditText comment_content;// 评论内容
	@InjectView TextView tv_photo;// 已添加图片数量提示
	@InjectView LinearLayout photopick;//选择图片布局
	@InjectView LinearLayout comment_photo_add;// 相片预览布局
	@InjectView HorizontalScrollView photo_scroll;
	
	@InjectExtra(key="quanId") private String quanId;
	
	private static final String TMP_FILE_PATH_SEED = "group_%tF.jpg";
	Bitmap bitmap = null;
	List<String> photoPath = new ArrayList<String>();
	/**
	 * Counts tiles added and not yet deleted; it is kept apart from photoPath.size() and drives
	 * showPhotoMsg and the limit check in clickPhotoPic.
	 */
	private int curPhotoNum = 0;
	private static final int MAX_PHOTO_NUM = 10;
	
	// 添加照片
	final void addPhoto(String path,Bitmap bitmap) {
		View photo = null;
		// The count rises before the tile exists so that showPhotoMsg already shows the new total.
		curPhotoNum++;
		showPhotoMsg();
		photo = getLayoutInflater().inflate(R.layout.grid_item_photo, null);
		if (photo != null) {
			// The tag holds the uploaded URL, which is the same string deletePhoto later removes
			// from photoPath.
			photo.setTag(path);
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					deletePhoto(view);
				}
			});
			final ImageView imageView = (ImageView) photo.findViewById(R.id.lg_photo);
			imageView.setImageBitmap(bitmap);
			// uploadPhoto appends the URL before calling here, so size()-1 is this photo's index:
			// the first upload goes in at 0, the second at 1, keeping tiles in upload order ahead
			// of any other children of the layout.
			if (photoPath != null && photoPath.size() > 0) {
				comment_photo_add.addView(photo, photoPath.size() - 1);
			}
		}
	}
	
	// 删除照片
	final void deletePhoto(View view) {
		curPhotoNum--;
		showPhotoMsg();
		// List.remove(Object) drops the first URL equal to the tile's tag, so the posted list
		// loses exactly one entry per tapped tile.
		photoPath.remove(view.getTag());
		comment_photo_add.removeView(view);
	}
	
	private void initViews() {
		left.setText(R.string.back);
		title.setVisibility(View.INVISIBLE);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.finish);
		comment_content.requestFocus();
		InputMethodManager imm = (InputMethodManager) comment_content.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(comment_content, 0);
	
	    // Listen soft key change 
		SoftInputLayout mSoftInputLayout;
		mSoftInputLayout = (SoftInputLayout) findViewById(R.id.comment_post_layout);
		// While the keyboard is up, the preview strip and counter are hidden to save space, and
		// they return when it closes; photopick stays visible in both states.
		mSoftInputLayout.setOnSoftKeyboardListener(new SoftInputLayout.OnSoftKeyboardListener() {
			@Override
			public void onShown() {
				photopick.setVisibility(View.VISIBLE);
				photo_scroll.setVisibility(View.GONE);
				tv_photo.setVisibility(View.GONE);
			}

			@Override
			public void onHidden() {
				photopick.setVisibility(View.VISIBLE);
				photo_scroll.setVisibility(View.VISIBLE);
				tv_photo.setVisibility(View.VISIBLE);
			}
		});
	}
	
	// 发表回复
	private void postcomment(){
		// photoPath.toString() gives "[a, b]" and the substring strips the brackets, so the server
		// receives "a, b"; with no photos "[]" becomes an empty string.
		PostApi.createComment(CommentPostActivity.this,quanId, comment_content.getText().toString(), photoPath.toString().substring(1, photoPath.toString().length()-1), 
					new BaseResponseHandler(CommentPostActivity.this){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Only success closes the screen; failures go to the base handler and the
					// typed text stays in place.
					Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
					finish();
					
				}
		});	
	}
		
	// 显示添加相片的信息
	private void showPhotoMsg() {
		// At the limit only the add tile is hidden, and the counter keeps its last text; with 3
		// photos it reads that 3 are added and 7 more may be added.
		if (curPhotoNum >= MAX_PHOTO_NUM) {
			initview.setVisibility(View.GONE);
		} else if (curPhotoNum > 0) {
			initview.setVisibility(View.VISIBLE);
			tv_photo.setVisibility(View.VISIBLE);
			tv_photo.setText("已添加" + curPhotoNum + "张，还可以添加"
					+ (MAX_PHOTO_NUM - curPhotoNum) + "张");

			photo_scroll.setVisibility(View.VISIBLE);
		} else {
			// At zero the counter and strip are hidden, but initview is left as it is.
			tv_photo.setVisibility(View.GONE);
			photo_scroll.setVisibility(View.GONE);
		}
	}
	
	//上传相片
	private void uploadPhoto(String path, final Bitmap bitmap) {
		ImageUploader.upload(CommentPostActivity.this, path, new BaseResponseHandler(
				CommentPostActivity.this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed upload only shows a toast; no URL is stored and curPhotoNum is
				// unchanged.
				toast(R.string.dll_upload_photo);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject json = JsonUtils.parseJsonObject(responseBody);
				// A response without a non-blank "url" is ignored silently. The local photoPath
				// shadows the field, hence the qualified name on the next lines.
				if (StringUtils.isNotBlank(json.get("url"))) {
					String photoPath = json.get("url").toString();
					CommentPostActivity.this.photoPath.add(photoPath);
					addPhoto(photoPath,bitmap);
				}
			}
		});
	}
	
	@OnClick(id = R.id.left_action_text)
	void clickLeft() {
		finish();
	}


	@OnClick(id = R.id.right_action_text)
	void clickRight() {
		if (!JsonUtils.isLoginValid(this)) {// 如果没有登录则打开登录界面
			// Without a valid login the comment is not sent; the login screen opens in a new task
			// and the draft stays.
			ActivityNavigator.startActivityNewTask(CommentPostActivity.this, LoginActivity.class);
		} else {			
			postcomment();
		}
	}
	
	@OnClick(id = R.id.pick_photo_icon)
	void clickInitView() {// 选择初始图片
		// This path has no limit check because showPhotoMsg hides the add tile once curPhotoNum
		// reaches MAX_PHOTO_NUM.
		Intent intent = CommonUtils.createPickImageIntent();
		startActivityForResult(intent, PICK_PHOTO_REQUEST);
	}

	@OnClick(id = R.id.lg_pick_photo)
	void clickPhotoPic() {// 选择初始图片
		// this bar stays when the add tile hides at MAX_PHOTO_NUM; no more photos are picked then
		if (curPhotoNum >= MAX_PHOTO_NUM) {
			return;
		}
		Intent intent = CommonUtils.createPickImageIntent();
		startActivityForResult(intent, PICK_PHOTO_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();

			String[] projection = { MediaStore.Images.Media.DATA };
			// Reads the file path from the picked image's DATA column; the cursor is closed before
			// decoding. A provider that gives no cursor, no row or no path lists no file: the pick is dropped.
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null) {
				return;
			}
			if (!cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			int columnIndex = cursor.getColumnIndex(projection[0]);
			// 选择的原图路径
			String originPath = columnIndex < 0 ? null : cursor.getString(columnIndex);
			cursor.close();
			if (originPath == null) {
				return;
			}
			// The sampled bitmap is stored in the field, replacing the previous pick, and is also
			// handed on for the preview tile.
			bitmap = ImageUtils.decodeSampledBitmap(originPath);
			String path = FileUtils.saveBitmapAsJpeg(TMP_FILE_PATH_SEED, bitmap);
			
			// If saving the JPEG yields no path, nothing is uploaded and no tile is added.
			if (path != null) {
				uploadPhoto(path,bitmap);
		
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dll_comment_post_layout);
		// initViews must follow setContentView because it finds R.id.comment_post_layout in the
		// inflated layout.
		initViews();
	}
}
