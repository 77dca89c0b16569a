/*
 * Keeps the session values uid, token and expire in one lazily built shared instance backed by the
 * private SharedPreferences file UserInfo. currentUser loads the stored values on its first call.
 * login writes a given User's values to storage and then copies them into the shared instance.
 * logout clears the file and then the fields.
 */
package com.taldedex.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.salesuite.saf.utils.StringUtils;

import com.taldedex.app.YiqiApp;

import java.io.Serializable;

public class User implements Serializable {

    private static final long serialVersionUID = -1795253457581065480L;
    private static final String TAG = "User";
    private static final String SPKey = "UserInfo";

    public String uid;
    public String token;
    public String expire;

    /**
     * Built on the first currentUser call and reused afterwards; login and logout change its
     * fields rather than replacing it.
     */
    private static User currentUser = null;

    private User() {
        SharedPreferences prefs = getSharedPreferences();

        if (prefs.getString("token", null) != null) {
            this.token = prefs.getString("token", null);
        }
        this.expire = prefs.getString("expire", null);
        this.uid = prefs.getString("uid", null);
    }

    public static User currentUser() {
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    private SharedPreferences getSharedPreferences() {
        return YiqiApp.getAppInstance().getSharedPreferences(SPKey, Context.MODE_PRIVATE);
    }

    private void reset() {
        this.token = null;
        this.expire = null;
        this.uid = null;
        Log.i(TAG, "reset User");
    }

    private void setUser(User user) {
        this.token = user.token;
        this.expire = user.expire;
        this.uid = user.uid;
    }

    /**
     * True only when uid is non-empty, so a stored token without a uid still counts as logged out.
     */
    public boolean isLoggedIn() {
        return StringUtils.isNotEmpty(uid);
    }

    public void login(User user) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("token", user.token);
        editor.putString("expire", user.expire);
        editor.putString("uid", user.uid);
        // commit writes synchronously, so the values are stored before the shared instance
        // changes.
        editor.commit();

        setUser(user);
        Log.i(TAG, "Login Success");
    }

    public void logout() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        // clear removes every key in the UserInfo file, and apply writes the change in the
        // background.
        editor.apply();

        reset();
    }

    @Override
    public String toString() {
        return "uid : " + uid + "token : " + token;
    }
}
