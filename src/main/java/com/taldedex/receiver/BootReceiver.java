/*
 * Initializes the AVOSCloud SDK whenever this receiver gets a broadcast, without checking the
 * intent's action. It then records an app-open event, saves the current installation in the
 * background, and routes push notifications, including those on the "public" channel, to
 * SplashActivity.
 */
package com.taldedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.taldedex.activity.SplashActivity;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("开机完成，正在初始化推送");
        AVOSCloud.initialize(context, "YOUR_APP_ID", "YOUR_APP_KEY");
        AVAnalytics.trackAppOpened(intent);
        AVInstallation.getCurrentInstallation().saveInBackground();
        System.out.println(AVInstallation.getCurrentInstallation().getInstallationId());
        PushService.setDefaultPushCallback(context, SplashActivity.class);
        PushService.subscribe(context, "public", SplashActivity.class);
    }
}
