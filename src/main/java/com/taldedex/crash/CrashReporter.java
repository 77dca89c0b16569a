/*
 * Installs CrashHandler as the default handler for threads that have no uncaught-exception handler
 * of their own, after gathering package and device details into a CrashInfo. init uses the
 * context's class name as the thread name and passes it to initWithName. initWithName also starts
 * a named HandlerThread and keeps it, with a Handler on its looper, in static fields, so each call
 * replaces the previous pair.
 */
package com.taldedex.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.taldedex.app.YiqiApp;

import java.util.Calendar;

public class CrashReporter {

    private static HandlerThread handlerThread = null;
    private static Handler handler = null;

    public static void init(Context mContext) {

        String threadName = mContext.getClass().getName();
        initWithName(mContext, threadName);
    }

    public static void initWithName(Context mContext, String name){
        PackageManager mPackageManager = mContext.getPackageManager();
        CrashInfo crashInfo = new CrashInfo();
        PackageInfo packageInfo;
        // get device informations
        try {

            // If this lookup throws, none of the fields below are set, but the thread is still
            // started and the handler still installed.
            packageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), 0);
            crashInfo.versionName = packageInfo.versionName;
            crashInfo.packageName = packageInfo.packageName;
            crashInfo.model = Build.MODEL;
            crashInfo.osVersion = Build.VERSION.RELEASE;
            crashInfo.deviceId = YiqiApp.getAppInstance().deviceid;
            Calendar calendar = Calendar.getInstance();
            crashInfo.time = calendar.getTimeInMillis();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        handlerThread = new HandlerThread(name);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(crashInfo, mContext));
    }
}
