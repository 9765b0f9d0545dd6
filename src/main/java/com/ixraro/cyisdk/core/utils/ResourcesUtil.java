package com.ixraro.cyisdk.core.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package. An unknown name gives the id 0.
 */
public class ResourcesUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return the R.string id
     */
    public static int getString(String name) {
        return getId(name, "string");
    }

    /**
     * @return the string's text
     */
    public static String getMessage(String name) {
        return context.getString(getString(name));
    }

    /**
     * @return the image's id, from mipmap, else from drawable
     */
    public static int getMipmap(String name) {
        int id = getId(name, "mipmap");
        return id != 0 ? id : getId(name, "drawable");
    }

    public static int getStyle(String name) {
        return getId(name, "style");
    }
}
