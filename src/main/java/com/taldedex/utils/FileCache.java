/*
 * Reads and writes cache text as files named by key under AppPaths.CACHE_PATH, only while external
 * storage is mounted. Both directions convert with the platform default charset.
 */
package com.taldedex.utils;

import android.os.Environment;

import com.taldedex.config.AppPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 缓存管理类
 */
public class FileCache {
    public static String readFile(String cacheKey) {
        String result = null;
        // The result is the file's text on success, null when opening or reading fails, and an
        // empty string when storage is not mounted, so an empty file and unmounted storage look
        // alike.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = new File(AppPaths.CACHE_PATH, cacheKey);
                ByteArrayOutputStream ous = new ByteArrayOutputStream();
                InputStream ios = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = ios.read(buffer)) != -1) {
                    ous.write(buffer, 0, len);
                }
                ous.close();
                ios.close();
                return ous.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = "";
        }
        return result;
    }

    public static void writeFile(String content, String cacheKey) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 新建文件
                File file = new File(AppPaths.CACHE_PATH, cacheKey);
                System.out.println("--缓存路径：++" + file.getAbsolutePath());
                // Any existing file for the key is overwritten; failures, such as a missing cache
                // directory, are dropped silently, and nothing is written while storage is
                // unmounted.
                FileOutputStream fos = new FileOutputStream(file);
                byte[] bytes = content.getBytes();
                fos.write(bytes);
                fos.close();
            } catch (Exception e) {

            }
        }
    }
}
