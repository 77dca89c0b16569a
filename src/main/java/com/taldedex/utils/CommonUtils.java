/*
 * Collects static helpers for time arithmetic and formatting, camera and gallery intents, city id
 * lookup and one-key sharing through ShareSDK. getCityIdByName reads the list the app session
 * holds under "citylist.xml", and formatMillis formats through formatDate.
 */
package com.taldedex.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.salesuite.saf.utils.JodaUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.taldedex.R;
import com.taldedex.app.YiqiApp;
import com.taldedex.domain.City;
import com.taldedex.domain.Province;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommonUtils {

    private static String TAG = CommonUtils.class.getSimpleName();

    /**
     * 计算时间差（年按365天、月按30天计），返回其中的天数部分
     */
    public static long getDaysBetween(long time, long toTime) {
        long diff;
        diff = time - toTime;
        long msec = diff % 1000;
        long sec = (diff / 1000) % 60;
        long min = (diff / 1000 / 60) % 60;
        long hour = (diff / 1000 / 60 / 60) % 24;
        // Years count 31536000 s and months 2592000 s, so a 400-day gap gives 34560000 s, leaving
        // 3024000 after whole years and 432000 after whole months, hence day = 5 (year 1, month
        // 1); a negative gap yields non-positive parts.
        long day = (diff / 1000 % 31536000 % 2592000) / 86400;
        long month = (diff / 1000 % 31536000) / 2592000;
        long year = diff / 1000 / 31536000;
            System.out.println("时间差是：" + year + "年" + month + "月" + day
                    + "天" + hour + "小时" + min + "分钟" + sec + "秒零" + msec + "毫秒");
            return day;
    }

    /**
     * 获取拍照的Intent
     */
    public static Intent createCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public static String getCityIdByName(String name) {
        String cityId = null;
        YiqiApp app = YiqiApp.getAppInstance();
        if (null != app.session.get("citylist.xml")) {
            @SuppressWarnings("unchecked") ArrayList<Province> list = (ArrayList<Province>) app.session.get("citylist.xml");
            for (Province item : list) {
                if (null != item.children && item.children.size() > 0) {
                    for (City c : item.children) {
                        // The break leaves only the inner loop, so within a province the first
                        // match wins but a match in a later province overwrites it; the result is
                        // null when the list or a match is absent.
                        if (name.equals(c.name)) {
                            cityId = c.id;
                            break;
                        }
                    }
                }

            }
        }
        return cityId;
    }

    /**
     * 把秒级时间戳按指定格式转换为文本
     */
    public static String formatSeconds(String seconds, String pattern) {
        // The text must parse as a long or a NumberFormatException escapes; seconds become
        // milliseconds, so "1" means 1000 ms after the epoch.
        long timeStamp = Long.valueOf(seconds);
        Date date = new Date(timeStamp * 1000);
        return JodaUtils.format(date, pattern);
    }

    /**
     * 格式化时间
     */
    public static String formatDate(String pattern, Date date) {

        return new SimpleDateFormat(pattern).format(date);

    }

    /**
     * 分享
     */
    public static void share(Context context, String title, String titleUrl, String msg, String imgPath) {

        // With a null context nothing is shown; the same titleUrl serves as the title link, the
        // shared link and the site address.
        if (context != null) {

            ShareSDK.initSDK(context);

            OnekeyShare oks = new OnekeyShare();

            oks.disableSSOWhenAuthorize();

            oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));

            // title标题

            oks.setTitle(title);

            // titleUrl 标题跳转链接

            oks.setTitleUrl(titleUrl);

            // text是分享文本

            oks.setText(msg);

            // A null or empty imgPath falls back to a fixed default image.
            if (!TextUtils.isEmpty(imgPath)) {
                oks.setImageUrl(imgPath);
            } else {
                oks.setImageUrl("http://img.example/up/2015/03/19/a0ced9baa6d3b5645b0f7e0dea6cb027.png");
            }

            // url是分享的链接

            oks.setUrl(titleUrl);

            // comment是对这条分享的评论

            oks.setComment("评论");
            // site是分享此内容的网站名称
            oks.setSite(context.getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址

            oks.setSiteUrl(titleUrl);
            // 启动分享GUI

            oks.show(context);

        }
    }

    public static Intent createPickImageIntent() {
        Intent picImage = new Intent(Intent.ACTION_PICK);
        picImage.setType("image/*");
        return picImage;
    }

    public static String formatMillis(String pattern, String mills) {

        String timestamp = "";

        // Null, empty and "0" give an empty string, as does text that fails to parse.
        if (!TextUtils.isEmpty(mills) && !mills.equals("0")) {

            // Any value shorter than 13 characters is taken as seconds and padded with three
            // zeros, so "12" becomes 12000 ms.
            if (mills.length() < 13) {
                mills = mills + "000";
            }

            timestamp = "";

            try {

                long value = Long.parseLong(mills);

                timestamp = formatDate(pattern, new Date(value));

            } catch (NumberFormatException nfe) {

            }

        }

        return timestamp;
    }
}
