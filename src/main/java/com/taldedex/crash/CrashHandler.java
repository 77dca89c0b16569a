/*
 * Reports uncaught exceptions by turning the stack trace into text and posting it, with device and
 * app details, to the logs endpoint, then ends the process. uncaughtException calls
 * handleException, which calls recordStackTrace, which stores the trace in the shared CrashInfo
 * and then calls upload to build and send the JSON body. Because handleException returns true, the
 * else branch in uncaughtException is the one that runs, so every crash ends with a short pause
 * and the process being killed.
 */
package com.taldedex.crash;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured in the constructor, before CrashReporter installs this handler, so it holds
     * whichever default handler was set earlier.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * recordStackTrace writes its logContent and upload reads it, so the two must run in that
     * order.
     */
    private CrashInfo crashInfo;
    private Context context;

    public CrashHandler(CrashInfo crashInfo, Context context) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.crashInfo = crashInfo;
        this.context = context;
    }

    private void upload() {
        // With no context nothing is sent, although the trace is already stored in crashInfo.
        if (context == null)
            return;

        JSONObject jsonObject = new JSONObject();
        YiqiApp yiqiApp = YiqiApp.getAppInstance();

        // Milliseconds divided by 1000 and truncated to whole seconds, then sent as a string; for
        // example 12345678 ms gives "12345".
        jsonObject.put("logTime", (System.currentTimeMillis() / 1000) + "");
        jsonObject.put("logType", "crash");
        jsonObject.put("logContent", crashInfo.logContent);
        jsonObject.put("deviceModel", yiqiApp.mobileType);
        jsonObject.put("osType", "Android");
        jsonObject.put("osVersion", yiqiApp.osVersion);
        jsonObject.put("appVersion", yiqiApp.version);

        ApiClient.sendPost(
                context,
                ApiUrls.logsUrl,
                jsonObject,
                new CrashResponseHandler(CrashHandler.this));
    }

    // always reports the exception as handled
    private boolean handleException(Throwable ex) {
        // A null throwable skips recording and upload but is still treated as handled.
        if (ex != null) {
            this.recordStackTrace(ex);
        }
        return true;
    }

    private void recordStackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        // Must be set before upload runs, because upload reads logContent for the request body.
        crashInfo.logContent = sw.toString();
        pw.close();
        this.upload();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // give the upload a moment before the process is killed
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

}
