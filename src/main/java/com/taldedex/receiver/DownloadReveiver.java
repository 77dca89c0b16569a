/*
 * Reacts to a finished download by checking whether it is the update whose id was saved under
 * "update_download_id" in the "config" preferences. For that download only, it asks
 * DownloadManager for the file's local URI, turns it into a file path, and opens the package
 * installer on it. isSignedLikeThisApp gates the install: the archive must carry this app's
 * package name and the same signatures as the installed app. The fileName and fileUri fields carry
 * the cursor values from the query to the check and the install intent.
 */
package com.taldedex.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.avos.avoscloud.AVAnalytics;

import java.io.File;
import java.util.Arrays;

public class DownloadReveiver extends BroadcastReceiver {

    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("下载完成了,收到了广播");
        // A broadcast without the id extra gives -1, which can never pass the check below because
        // a stored id of -1 is rejected first.
        long refernece = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        long writeReference = prefs.getLong("update_download_id", -1);
        if (writeReference != -1 && writeReference == refernece) {
            System.out.println("当前下载：[" + writeReference + "]完成");
            DownloadManager manager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(writeReference);
            Cursor c = manager.query(query);

            // With no matching row, fileName is not assigned here, and while it is null the check
            // below stops before any install.
            if (c.moveToFirst()) {
                int columnIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                int uriIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                // COLUMN_LOCAL_FILENAME is no longer readable (Android 7 on), so the path is taken
                // from the local uri.
                fileName = Uri.parse(c.getString(uriIndex)).getPath();
                fileUri = c.getString(uriIndex);
            }

            c.close();
            System.out.println("文件路径：" + fileUri + "--文件名：" + fileName);
            // A missing path and a package-name or signature mismatch both end the handling
            // without installing.
            if (fileName == null || !isSignedLikeThisApp(context, fileName)) {
                System.out.println("安装包签名与当前应用不一致，取消安装");
                return;
            }
            File apkFile = new File(fileName);
            Intent install = new Intent();
            install.setAction(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            // The receiver's context is not an activity, so starting an activity from it needs a
            // new task.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AVAnalytics.onEvent(context, "下载完成_准备安装");
            context.startActivity(install);

        }
    }

    /**
     * Returns false when the archive cannot be parsed, carries no signatures, names another
     * package, or this app's own info cannot be found; otherwise Arrays.equals requires both
     * signature arrays to hold equal entries in the same order and count.
     */
    private static boolean isSignedLikeThisApp(Context context, String archivePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String fileName;
    private String fileUri;
}
