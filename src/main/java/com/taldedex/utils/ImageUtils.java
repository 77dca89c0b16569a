/*
 * Decodes local images at reduced size, turns them upright from their EXIF orientation and can
 * re-encode them as JPEG. It also builds views for portraits given as JSON and a bottom action
 * sheet for an image, and opens HTTP streams. Both decode methods share one two-pass scheme
 * against a 150 × AppConfig.scale box, and compressImage chains decodeRotatedBitmap into a JPEG
 * write.
 */
package com.taldedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alibaba.fastjson.JSON;
import com.taldedex.R;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.AppConfig;
import com.taldedex.domain.Portrait;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image compression, decoding, rotation, portrait view and download helpers.
 */
public class ImageUtils {

	/**
	 * 压缩图片: writes a sampled, upright JPEG copy of srcPath to destPath. Returns null when the
	 * image cannot be read or destPath cannot be written.
	 */
	public static File compressImage(String srcPath, String destPath) {
		File file = new File(destPath);
		try {
			// An unreadable source gives a null decode that fails inside decodeRotatedBitmap; the
			// catch below turns that into a null return instead of a throw.
			Bitmap bitmap = decodeRotatedBitmap(srcPath);
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 60 of 100; the bitmap is already downsampled and upright, so this step only
			// re-encodes it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			return null;
		}
		return file;
	}

	/**
	 * 清除: deletes what is at path, a file or a directory with its contents; a path that does not
	 * exist, such as "", is left alone.
	 */
	public static void clearDir(String path) {
		FileUtils.deleteRecursively(new File(path));
	}

	/**
	 * get the exif rotation property of the given image file.
	 * 
	 * @param destFile
	 *            : the image file to query
	 * @return the rotation in degrees
	 */
	public static int getExifRotation(String destFile) {
		// Stays 0 when the file cannot be opened (the IOException is only logged) or has no
		// orientation tag, which reads as ORIENTATION_NORMAL.
		int degrees = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(destFile);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to degrees; mirrored or transposed orientations
			// fall to the default and are treated as upright.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degrees;
	}

	/**
	 * 根据json创建图像缩略图
	 */
	public static ImageView createPortraitView(Context context,String json) {
		ImageView portrait = new ImageView(context);
		portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Portrait p = JSON.parseObject(json, Portrait.class);
		// displayImage loads asynchronously, so the view is returned before its picture arrives.
		YiqiApp.getInstance().imageLoader.displayImage(p.content, portrait);
		// A 100 dp square with 6 dp side margins, in pixels for this screen; the params are
		// LinearLayout ones, so the view fits a LinearLayout parent.
		int size = DensityUtils.dpToPx(context, 100);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		int margin = DensityUtils.dpToPx(context, 6);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		portrait.setLayoutParams(lp);
		
		return portrait;
	}
	/**
	 * 根据json创建图像空间中的图像，带缩略图
	 */
	public static ImageView createClickablePortraitView(Context context,String json,boolean isroom) {
		Portrait p = JSON.parseObject(json, Portrait.class);
		// Metrics are refreshed before the width is read; 55 dp is then taken off the width handed
		// to ImageLoadCallback.
		ScreenMetrics.refresh(context);
		int screenWidth = ScreenMetrics.getInstance().width;
		ImageView portrait = new ImageView(context);
		screenWidth = screenWidth - DensityUtils.dpToPx(context, 55);
		ImageLoader.getInstance().loadImage(p.content,new ImageLoadCallback(screenWidth,context,portrait));
		// The loader's memory cache is emptied on every call, right after the load is queued.
		ImageLoader.getInstance().clearMemoryCache();
		portrait.setFocusable(true);
		portrait.setOnLongClickListener(new PortraitLongClickListener(context,p));
		return portrait;
	}
	public static Bitmap decodeSampledBitmap(String pathName) {
		int maxWidth = (int) (150 * AppConfig.scale);
		int maxHeight = (int) (150 * AppConfig.scale);
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// A bounds-only decode has filled outWidth and outHeight without allocating pixels; the
		// smaller ratio, truncated, becomes the sample size. With scale 2 the box is 300 px, so a
		// 1200×900 file gives 4.0 and 3.0, hence 3, which the decoder rounds down to 2, giving
		// 600×450; the shorter side stays at least the box. A ratio under 1 gives 0, decoded at
		// full size.
		double ws = options.outWidth * 1.0 / maxWidth;
		double hs = options.outHeight * 1.0 / maxHeight;
		double s = Math.min(ws, hs);
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) s;
		options.inPurgeable = true;

		bm = BitmapFactory.decodeFile(pathName, options);
		return bm;
	}
	
	public static void showImageDialog(final Context context,String content){
		final com.bottomview.popup.menu.BottomView builder =new com.bottomview.popup.menu.BottomView(context,R.style.ActionSheet,R.layout.actionsheet);
		builder.setAnimation(R.style.BottomViewAnimation);
		builder.showBottomView(true);
		View v = builder.getView();
		TextView applyTV = (TextView) v.findViewById(R.id.apply_tv);
		TextView exitTV = (TextView) v.findViewById(R.id.exit_tv);
		applyTV.setVisibility(View.VISIBLE);
		exitTV.setVisibility(View.VISIBLE);
		// Exit gets a DialogDismissClickListener and apply a DownloadClickListener; both hold the
		// sheet, and apply also carries content and context.
		exitTV.setOnClickListener(new DialogDismissClickListener(builder));
		applyTV.setOnClickListener(new DownloadClickListener(builder, content,context));
	}
	public static Bitmap decodeRotatedBitmap(String pathName) {
		int maxWidth = (int) (150 * AppConfig.scale);
		int maxHeight = (int) (150 * AppConfig.scale);

		// Read from the file before decoding, since the decoded Bitmap carries no EXIF data.
		int orientation = getExifRotation(pathName);
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		double ws = options.outWidth * 1.0 / maxWidth;
		double hs = options.outHeight * 1.0 / maxHeight;
		double s = Math.min(ws, hs);
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) s;
		options.inPurgeable = true;

		bm = BitmapFactory.decodeFile(pathName, options);
		Matrix matrix = new Matrix();
		// At 90 or 270 degrees width and height swap, e.g. 600×450 becomes 450×600; filtering
		// smooths the resampled edges.
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);
	}

	public static InputStream openUrlStream(String url) throws IOException {
		URL tempUrl = new URL(url);
		HttpURLConnection httConn = (HttpURLConnection) tempUrl.openConnection();
		// Only connecting is limited, to 5000 ms; a reply other than 200 gives null, which callers
		// must check, while connection failures throw IOException.
		httConn.setConnectTimeout(5000);
		httConn.setRequestMethod("GET");
		int nRC = httConn.getResponseCode();
		if (nRC == HttpURLConnection.HTTP_OK) {
			return httConn.getInputStream();
		}
		return null;
	}
}
