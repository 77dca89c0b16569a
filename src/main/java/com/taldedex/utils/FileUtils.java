/*
 * Creates, opens, sizes and deletes files under an app folder on external storage, and saves
 * bitmaps there as JPEG files at quality 60. Each creating method first checks that storage is
 * mounted, makes the base folder if it is missing and deletes any old file with the same name.
 * These methods return null when storage is not mounted. The save methods fill a String.format
 * pattern with the current date to get the filename, then write through openOutputStream.
 */
package com.taldedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cn.salesuite.saf.utils.ToastUtils;

import com.taldedex.R;
import com.taldedex.app.YiqiApp;
import com.taldedex.view.YiqiToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

public class FileUtils {
	// SD卡存放路径
	private static final String storageSubdir = "/Android/data/"
			+ YiqiApp.getInstance().getPackageName() + "/files/";

	/**
	 * Fills the pattern with the current date; for example, "img_%tF.jpg" gives a yyyy-MM-dd name.
	 * It returns null with a toast if creation throws, and returns null without a toast when
	 * storage is unmounted.
	 */
	public static File createFileFromPattern(Activity context, String pattern) {
		File imageFile = null;
		try {
			imageFile = createTempFile(String.format(pattern, new Date()));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(context, R.string.createFile_failed);
		}
		return imageFile;
	}

	public static File createFreshFile(String filename) {
		File file = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			file = new File(getBaseDir(), filename);
			File basedir = new File(getBaseDir());
			if (!basedir.exists()) {
				basedir.mkdirs();
			}
			try {
				if (file.exists()) {
					file.delete();
				}
				if (!file.exists()) {
					file.createNewFile();
					// The empty file is marked for deletion when the JVM exits normally.
					file.deleteOnExit();
				}
			} catch (IOException e) {
				Log.e("FileUtil", e.getMessage());
			}
		}
		return file;
	}

	public static FileOutputStream openOutputStream(String fileName,
			boolean append) {
		FileOutputStream fos;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file = new File(getBaseDir(), fileName);
			File basedir = new File(getBaseDir());
			if (!basedir.exists()) {
				basedir.mkdirs();
			}
			try {
				if (file.exists()) {
					// With append false, an existing file is deleted and then recreated empty
					// through createFreshFile.
					if (!append) {
						file.delete();
					}
				}
				if (!file.exists()) {
					file = createFreshFile(fileName);
				}
				fos = new FileOutputStream(file);
				return fos;
			} catch (IOException e) {
				Log.e("FileUtil", e.getMessage());
			}
		}
		return null;
	}

	private static String getBaseDir() {
		return Environment.getExternalStorageDirectory() + storageSubdir;
	}

	/**
	 * Only builds the path: it neither creates nor checks the file, and it returns null when
	 * storage is not mounted.
	 */
	public static File getExternalFile(String filename) {
		File file = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			file = new File(getBaseDir(), filename);
		}
		return file;
	}

	public static File createTempFile(String filename) {
		File temp = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			temp = new File(getBaseDir(), filename);
			File basedir = new File(getBaseDir());
			if (!basedir.exists()) {
				basedir.mkdirs();
			}
			try {
				if (temp.exists()) {
					temp.delete();
				}
				if (!temp.exists()) {
					// The name is split at its first '.'; for example, "photo.b.jpg" gives prefix
					// "photo" and suffix ".b.jpg". A name without a '.' makes substring throw.
					// File.createTempFile adds random digits between the two parts, so the
					// returned name differs from filename.
					String prefix = filename.substring(0,
							filename.indexOf("."));
					String suffix = filename.substring(filename.indexOf("."),
							filename.length());
					temp = File.createTempFile(prefix, suffix, basedir);
				}

			} catch (IOException e) {
				Log.e("FileUtil", e.getMessage());
			}
		}
		return temp;
	}

	public static String formatFileSize(long size) {
		DecimalFormat formater = new DecimalFormat("0.00");
		// Units step by 1024: for example, 1536 bytes gives 1536/1024 = "1.50K" and 5242880 gives
		// "5.00M". Any size below 1024 bytes is reported as "0.0MB".
		if (size < 1024) {
			return "0.0MB";
		}
		if (size < 1024 * 1024) {
			return formater.format((double) size / 1024) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return formater.format((double) size / (1024 * 1024)) + "M";
		}
		return formater.format((double) size / (1024 * 1024 * 1024)) + "G";
	}

	public static String saveImageToGallery(Context context, String pattern,
			Bitmap bitmap) {
		String filename = String.format(pattern, new Date());
		try {

			// Returns null when storage is not mounted or the file cannot be opened: a failed save.
			FileOutputStream fos = openOutputStream(filename, false);
			if (fos == null) {
				throw new FileNotFoundException(filename);
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			// Rebuilds the path that openOutputStream used, because only the stream came back from
			// it, not the File.
			File f = new File(getBaseDir(), filename);
			// Inserts the saved file into the system image gallery, and the scan broadcast below
			// asks the media scanner to index the file itself.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					f.getAbsolutePath(), filename, null);
			YiqiToast.showToast(context, "保存成功", false);
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		} catch (FileNotFoundException e) {
			YiqiToast.showToast(context, "保存失败", false);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The filename is returned even when saving failed, and an IOException from flush or close
		// shows no toast.
		return filename;
	}
	/**
	 * Works like saveImageToGallery but without the gallery insert, toasts or scan broadcast. I/O
	 * failures are swallowed, and the formatted filename is still returned.
	 */
	public static String saveBitmapAsJpeg(String pattern, Bitmap bitmap) {
		FileOutputStream fos;
		String filename = null;
		try {
			filename = String.format(pattern, new Date());
			fos = FileUtils.openOutputStream(filename, false);
			if (fos == null) {
				throw new FileNotFoundException(filename);
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();

		} catch (IOException e) {
		}
		return filename;
	}
	/**
	 * Deletes children first, because File.delete fails on a non-empty directory. A path that does
	 * not exist is ignored.
	 */
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
			if (file.isDirectory()) {
				File[] list = file.listFiles();
				// listFiles returns null on an I/O error; like an empty folder, there is then
				// nothing to walk.
				if (list == null || list.length == 0) {
					file.delete();
					return;
				}
				for (File temp : list) {
					deleteRecursively(temp);
				}
				file.delete();
			}
		}
	}


	/**
	 * 获取文件夹大小
	 */
	public static long getDirSize(File file) {
		// Sums file lengths in bytes through all nested folders. The argument must be a directory
		// for which listFiles returns an array.
		long size = 0;
		File[] children = file.listFiles();
		for (File f : children) {
			if (f.isDirectory()) {
				size += getDirSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}
}
