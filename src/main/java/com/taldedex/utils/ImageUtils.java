package com.taldedex.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

	/**
	 * 压缩图片: writes a sampled, upright JPEG copy of srcPath to destPath. Returns null when the
	 * image cannot be read or destPath cannot be written.
	 */
	public static File compressImage(String srcPath, String destPath) {
		File file = new File(destPath);
		try {
			Bitmap bitmap = ImageUtils2.decodeRotatedBitmap(srcPath);
			FileOutputStream fos = new FileOutputStream(file);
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
}
