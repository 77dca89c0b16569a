/*
 * Shows the page named by the url extra under the titleName title, with JavaScript on and a
 * loading indicator closed when the page finishes. When the page asks for a file, the
 * WebChromeClient stores its callback in mUploadMessage and selectImage offers the camera or the
 * gallery. onActivityResult turns the outcome into a Uri, passes it to the callback and clears it.
 * Only one request is held at a time, and the back key walks web history before closing.
 */
package com.taldedex.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.utils.ImageUtils;

import java.io.File;

public class WebviewActivity extends BaseActivity{

	public static final String TITLE_NAME = "titleName";
	public static final String URL = "url";
	public static final int FILECHOOSER_RESULTCODE = 1;
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;

	@InjectExtra(key = TITLE_NAME)
	String titleName;
	@InjectExtra(key = URL)
	String url;
	@InjectView
	TextView left, title;
	@InjectView
	WebView webView;

	/**
	 * Non-null exactly while a page's file request waits; every path must answer it and null it,
	 * since openFileChooser ignores new requests while it is set.
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * Path of the camera file made by openCamera, read back in afterOpenCamera.
	 */
	String imagePaths;
	Uri cameraUri;
	/**
	 * Empty until a dialog item is chosen, then the compress.jpg target under sample_app/temp.
	 */
	String compressPath = "";

	/**
	 * Records the file's path in MediaStore with a JPEG MIME type so the gallery lists it.
	 */
	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(
				MediaStore.Images.Media.DATA,file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Gives the Uri of the compressed copy, not of the picked image; null for missing data, no
	 * cursor, a refused extension or a failed compression, with a toast for the cursor and
	 * extension cases.
	 */
	private Uri  afterChosePic(Intent data) {
		System.out.println("data-----"+(data != null ? data.getData() : null));
		Uri uri = null;
		// 获取到的图片路径
		String[] proj = { MediaStore.Images.Media.DATA };
		for (int i = 0; i < proj.length; i++) {
			System.out.println("proj-----"+proj[i]);
		}
		// 好像是android多媒体数据库的封装接口，具体的看Android文档
		if(data != null && proj != null){
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			if (cursor == null) {
				Toast.makeText(WebviewActivity.this, "上传的图片格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				// 按我个人理解 这个是获得用户选择的图片的索引值
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String path = column_index < 0 ? null : cursor.getString(column_index);
				// Only png, jpg, jpeg and gif paths are accepted, in any case, so ".JPG" passes; the
				// file is opened by its own path. A provider may give no path or no path column,
				// which is refused too.
				String type = path == null ? null : path.toLowerCase();
				if (path == null || !(type.endsWith(".png") || type.endsWith(".jpg")|| type.endsWith(".jpeg") || type.endsWith(".gif"))) {
					Toast.makeText(WebviewActivity.this, "上传的图片格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					File file = ImageUtils.compressImage(path, compressPath);
					if(file != null){
						uri = Uri.fromFile(file);
					}
				}
			}
		}
		return uri;
	}

	/**
	 * Adds the photo to the gallery and writes a compressed copy, yet onActivityResult hands the
	 * page cameraUri, the photo itself.
	 */
	private void afterOpenCamera() {
		File f = new File(imagePaths);
		addImageGallery(f);
		ImageUtils.compressImage(f.getPath(), compressPath);
	}

	@OnClick(id=R.id.left)
	void clickLeft(){
		finish();
	}

	//添加回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving with no pending request are dropped, including the call to super.
		if(mUploadMessage != null){
			Uri result = null; 
			// A cancelled camera wrote no photo, so the page gets null.
			if(requestCode==REQ_CAMERA && resultCode == RESULT_OK){
				afterOpenCamera();
				result = cameraUri;
			} else if (requestCode==REQ_CHOOSE){
				result = afterChosePic(data);
			}
			mUploadMessage.onReceiveValue(result);
			// Cleared after answering so the page's next request is accepted.
			mUploadMessage = null;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		left.setText(R.string.back);
		title.setText(titleName);
		webView.getSettings().setJavaScriptEnabled(true);
		// 网页中选择文件时由 WebView 回调
		webView.setWebChromeClient(new WebChromeClient(){
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				// A second request while one is pending is ignored.
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					selectImage();
				}
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}
			// Android 5 and later ask here: the same chooser, its picture handed back as an array
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						// Wraps the single Uri in an array; null stays null, meaning no file.
						filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
					}
				}, "");
				// True tells WebView this client takes the request and will answer
				// filePathCallback.
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			private Context mContext = WebviewActivity.this;
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG,"onPageFinished");
				dismissLoading();
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		});
		webView.loadUrl(url);
		// Paired with dismissLoading in onPageFinished.
		showLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through web history; with none left it closes the activity and still
		// passes the key on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){  
			webView.goBack();  
			return true;  
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; otherwise a toast is shown.
	 */
	public final boolean checkSDcard() {
		boolean flag = true;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * 选择图片
	 */
	protected final void selectImage() {
		// 判断SD卡是否可用
		// Without storage, or when the choice is dismissed, the page's chooser is answered with no
		// file and cleared, so the page can ask again.
		if (!checkSDcard()) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
			return;
		}
		// Index 0 opens the camera and 1 the gallery, matching the switch below.
		final String[] items = new String[] { "拍照", "选择已有的" };
		new AlertDialog.Builder(this)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		})
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openCamera();
					break;
				case 1:
					chosePic();
					break;
				}
				// Setting compressPath after launching still serves compression, because the
				// result is handled in onActivityResult only after this returns.
				compressPath = Environment.getExternalStorageDirectory().getPath()
						+ "/sample_app/temp";
				File compressDir = new File(compressPath);
				compressDir.mkdirs();
				compressPath += File.separator + "compress.jpg"; // 压缩文件
			}
		}).show();
	}

	// 打开本地图库,选择图片
	final void chosePic() {
		ImageUtils.clearDir(compressPath);
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(intent, null);
		startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}

	/**
	 * Names the photo by the current time in milliseconds under sample_app/temp, creating the
	 * folder when the file is new and deleting an existing file of that name. The camera writes to
	 * cameraUri, and both it and imagePaths are kept for onActivityResult.
	 */
	final void openCamera() {
		String savePath = "";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		savePath = Environment.getExternalStorageDirectory().getPath()
				+ "/sample_app/temp/" + System.currentTimeMillis() + ".jpg";
		File vFile = new File(savePath);
		if(!vFile.exists()){
			vFile.getParentFile().mkdirs();
		} else if(vFile.exists()){
			vFile.delete();
		}
		imagePaths = savePath;
		cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, REQ_CAMERA);
	}
}
