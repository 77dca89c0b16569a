/*
 * Handles "com.avos.UPDATE_STATUS" broadcasts whose "com.avos.avoscloud.Data" extra holds a JSON
 * payload. Every key of the payload is logged, its "extend" member is parsed into an Extend,
 * MainActivity's message tab is shown, and a notification with the "alert" text is posted that
 * opens MainActivity when tapped. A missing "extend" or "alert" key raises a JSONException that is
 * only logged, so no notification is posted. Other actions are ignored.
 */
package com.taldedex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.LogUtil;
import com.taldedex.R;
import com.taldedex.activity.MainActivity;
import com.taldedex.domain.Extend;
import com.taldedex.utils.JsonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log.d("MyCustomReceiver", "Get Broadcat");
        try {
            String action = intent.getAction();

            if (action.equals("com.avos.UPDATE_STATUS")) {
                JSONObject jsonObject = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                System.out.println("push:"+intent.getExtras().getString("com.avos.avoscloud.Data"));
                Log.d("MyCustomReceiver", "got action " + action + " on channel with:");

                Iterator itr = jsonObject.keys();

                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    Log.d("MyCustomReceiver", "..." + key + " => " + jsonObject.getString(key));
                }

                Extend extend = JsonUtils.parseObject(Extend.class, jsonObject.getString("extend"));
                System.out.println(extend.name);
                // The first five characters are only printed; the full name is not changed and
                // extend is not used afterwards.
                if (extend.name.length() > 5) {
                    String name = extend.name.substring(0, 5);
                    System.out.println(name);
                }
                new MainActivity();
                MainActivity.showMessageTab();
                mainIntent = new Intent(AVOSCloud.applicationContext, MainActivity.class);
                String alert = jsonObject.getString("alert");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for
                // the same intent, replacing its extras with this one's.
                PendingIntent pendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AVOSCloud.applicationContext)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name))
                        .setContentText(alert).setTicker(alert);
                // The light blinks blue, 3000 ms on and 3000 ms off.
                mBuilder.setLights(Color.BLUE, 3000, 3000);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setAutoCancel(true);

                NotificationManager mNotificationManager = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Because the id is fixed at 10086, each new push replaces the previous
                // notification instead of adding another.
                mNotificationManager.notify(10086, mBuilder.getNotification());
            }
        } catch (JSONException e) {
            Log.d("MyCustomReceiver", "JSONException: " + e.getMessage());
        }
    }

    Intent mainIntent;

}
