/*
 * Holds one shared snapshot of display metrics whose public fields stay zero until refresh copies
 * the given context's current DisplayMetrics into them. getInstance always returns that same
 * object, so its values reflect the most recent refresh and every reader sees each update.
 */
package com.taldedex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕各参数
 */
public class ScreenMetrics {

    public int width;
    public int height;
    public float density;
    public float scaledDensity;
    public int densityDpi;
    public float xdpi;
    public float ydpi;


    static ScreenMetrics instance = new ScreenMetrics();

    private ScreenMetrics() {
        super();
    }

    public static ScreenMetrics getInstance() {
        return instance;
    }

    public static void refresh(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        instance.width = metrics.widthPixels;
        instance.height = metrics.heightPixels;
        instance.density = metrics.density;
        instance.scaledDensity = metrics.scaledDensity;
        instance.densityDpi = metrics.densityDpi;
        instance.xdpi = metrics.xdpi;
        instance.ydpi = metrics.ydpi;
    }
}
