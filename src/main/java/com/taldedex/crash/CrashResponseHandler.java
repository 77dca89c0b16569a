package com.taldedex.crash;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Ignores both success and failure, so a failed upload is never retried.
 */
class CrashResponseHandler extends AsyncHttpResponseHandler {

    final CrashHandler crashHandler;


    CrashResponseHandler(CrashHandler crashHandler) {
        // answers on the main looper, so a crash on a thread without one is reported too
        super(Looper.getMainLooper());
        this.crashHandler = crashHandler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
