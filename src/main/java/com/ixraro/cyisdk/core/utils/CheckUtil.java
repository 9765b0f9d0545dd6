package com.ixraro.cyisdk.core.utils;

import android.content.Context;

public class CheckUtil {

    /**
     * Inits the SDK's core (config and resources) if no init has finished yet.
     *
     * @return whether init has finished
     */
    public static boolean checkInit(Context context) {
        if (!InitUtil.isInitFinished()) {
            InitUtil.init(context);
        }
        return InitUtil.isInitFinished();
    }
}
