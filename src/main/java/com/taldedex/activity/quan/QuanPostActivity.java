/*
 * Composes a new post in group gid with a title, text and up to MAX_PHOTO_NUM photos. Each picked
 * image goes from its gallery URI to a file path, is decoded and saved as a JPEG, then uploaded.
 * Only after the upload answers with a url is that url stored in photoPath and a thumbnail tile
 * added. curPhotoNum counts the tiles and drives showPhotoMsg. Sending checks the login, then
 * posts the title, content and joined photo urls, and closes the screen on success.
 */
package com.taldedex.activity.quan;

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
import com.taldedex.utils.ActivityNavigator;
import com.taldedex.utils.CommonUtils;
import com.taldedex.utils.FileUtils;
import com.taldedex.utils.ImageUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.view.SoftInputLayout;
import com.taldedex.view.SoftInputLayout.OnSoftKeyboardListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class QuanPostActivity extends BaseActivity {

	/**
	 * Upper bound on photos; once curPhotoNum reaches it, clickPhotoPic refuses and showPhotoMsg
	 * hides the add tile.
	 */
	private static final int MAX_PHOTO_NUM = 10;

	private int curPhotoNum = 0;

	@InjectExtra(key = "gid")
	private String gid;

	@InjectView
    EditText quan_title;

	@InjectView
    EditText quan_content;
	@InjectView
    TextView left;
	@InjectView
    TextView title;
	@InjectView
    TextView right;
	@InjectView
    TextView tv_photo;
	@InjectView
    LinearLayout photopick;
	@InjectView
    LinearLayout quan_photo_add;
	@InjectView
    HorizontalScrollView photo_scroll;
	@InjectView
    ImageView initview;

	private static final int PICK_PHOTO_REQUEST = 101;

	private static final String TMP_FILE_PATH_SEED = "group_%tF.jpg";

	Bitmap bitmap = null;

	/**
	 * Uploaded image urls in upload order; each entry matches one tile and is removed with it.
	 */
	List<String> photoPath = new ArrayList<String>();

	/**
	 * Called after the url is already in photoPath, so the list holds at least one entry here.
	 */
	final void addPhoto(final String path , Bitmap _bitmap) {
		++curPhotoNum;
		showPhotoMsg();
		final View  view = getLayoutInflater().inflate(R.layout.image_item, null);
		ImageView deleteImg = (ImageView) view.findViewById(R.id.delete);
	    if ( deleteImg != null) {
	    	deleteImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deletePhoto(path, view);
				}
			});
		    ((ImageView)view.findViewById(R.id.photo)).setImageBitmap(_bitmap);
		    if(photoPath != null && photoPath.size() > 0){
		    	// Index size - 1 places the new tile after the tiles of earlier photos; with three
		    	// urls stored it goes at index 2.
		    	quan_photo_add.addView(view,photoPath.size() - 1);
		    }
	    }
	}
	
	final void deletePhoto(String path,View view) {
		--curPhotoNum;
		showPhotoMsg();
		// List.remove drops the first equal url, so a url uploaded twice loses one entry per
		// delete.
		photoPath.remove(path);
		quan_photo_add.removeView(view);
	}

	@OnClick(id = R.id.detail_left_button)
	void clickLeft() {
		finish();
	}

	private void initViews() {
		left.setText(R.string.back);
		title.setVisibility(View.INVISIBLE);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.em_chat_send);
		quan_content.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) quan_content.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested at start so the content field is ready for typing.
        inputManager.showSoftInput(quan_content, 0);
        
        ((SoftInputLayout)findViewById(R.id.SoftInputLayout)).setOnSoftKeyboardListener(new OnSoftKeyboardListener() {
			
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
	@OnClick(id = R.id.fq_clear )
	void clickInitView() {
		Intent intent = CommonUtils.createPickImageIntent();
		startActivityForResult(intent, PICK_PHOTO_REQUEST);
	}
	@OnClick(id = R.id.photo_pick_layout )
	void clickPhotoPic() {
		// this bar stays when the add tile hides at MAX_PHOTO_NUM; no more photos are picked then
		if (curPhotoNum >= MAX_PHOTO_NUM) {
			return;
		}
		Intent intent = CommonUtils.createPickImageIntent();
		startActivityForResult(intent, PICK_PHOTO_REQUEST);	

		
	}
	@OnClick(id = R.id.title_right )
	void clickRight() {
		if (!JsonUtils.isLoginValid(this)) {
			ActivityNavigator.startActivityNewTask(this, LoginActivity.class);
			return;
		}
		postQuan();
	}
	private void postQuan() {
		// photoPath is joined by stripping the brackets from List.toString: [a, b] becomes "a, b",
		// and an empty list gives an empty string.
		PostApi.createPost(this, gid, quan_title.getText().toString(), quan_content
				.getText().toString(),
				photoPath
						.toString()
						.substring(
								1,
								photoPath.toString().length()
										- 1), new BaseResponseHandler(this) {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Only the base handler's failure handling runs, and the screen stays
						// open.
						super.onFailure(statusCode, headers, responseBody, error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Toast.makeText(getApplicationContext(), "发帖成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	private void showPhotoMsg() {
		// At the limit the add tile hides, so no further pick starts from it.
		if (curPhotoNum >= MAX_PHOTO_NUM) {
			initview.setVisibility(View.GONE);
		} else if (curPhotoNum > 0) {
			initview.setVisibility(View.VISIBLE);
			tv_photo.setVisibility(View.VISIBLE);
			// With 3 photos the text reports 3 added and 7 more allowed.
			tv_photo.setText("已添加" + curPhotoNum + "张，还可以添加" + (MAX_PHOTO_NUM - curPhotoNum)	+ "张");
			photo_scroll.setVisibility(View.VISIBLE);
		} else {
			// With no photos the count and strip are hidden, and the add tile keeps its state.
			tv_photo.setVisibility(View.GONE);
			photo_scroll.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO_REQUEST) {
			return;
		}
		// A cancelled pick, or one with no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// A provider that gives no cursor, no row or no path lists no file: the pick is dropped.
		Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null,null);
        if (cursor == null) {
            return;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
        cursor.close();
        if (picturePath == null) {
            return;
        }

		// The picked file is decoded and written to a new JPEG, and that copy is uploaded; if
		// saving gives no path, nothing is uploaded.
		bitmap = ImageUtils.decodeSampledBitmap(picturePath);
		String newPhotoPath = FileUtils.saveBitmapAsJpeg(TMP_FILE_PATH_SEED,bitmap);
		if (null != newPhotoPath) {
			uploadPhoto(newPhotoPath, bitmap);
		}
	}

	private void uploadPhoto(String path, final Bitmap _bitmap) {
		ImageUploader.upload(this, path, new BaseResponseHandler(this) {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed upload adds no url and no tile, so the count is unchanged.
				toast( R.string.uploadpic_failed);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject json = JsonUtils.parseJsonObject(responseBody);
				// Only an answer with a non-blank url adds the photo; the url goes into photoPath
				// before addPhoto, which needs it there.
				if(StringUtils.isNotBlank(json.get("url") ) ) {
					String url = json.get("url").toString();
					photoPath.add(url);
					addPhoto(url, _bitmap);
				}
			}
		});
	}

    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_post);
		initViews();
	}
}
