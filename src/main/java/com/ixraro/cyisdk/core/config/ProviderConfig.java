package com.ixraro.cyisdk.core.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Server mode and log flag, read from the application's manifest meta-data:
 * "releaseType" (integer, the key AppInfoUtil.init(Context, Bundle) reads: 0 production, 1 or 2
 * test) and "debugMode" (boolean, true turns the SDK log on). Missing keys give production with
 * the log off.
 */
public class ProviderConfig {

    private final Mode mode;
    private final boolean log;

    public ProviderConfig(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        mode = Mode.fromCode(metaData.getInt("releaseType", 0));
        log = metaData.getBoolean("debugMode", false);
    }

    public boolean isLog() {
        return log;
    }

    public Mode getMode() {
        return mode;
    }
}
