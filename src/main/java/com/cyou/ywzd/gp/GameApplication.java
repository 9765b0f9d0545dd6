package com.cyou.ywzd.gp;

import android.app.Application;

import analytics.adjust.AdjustTracker;

/**
 * The game's Application: starts Adjust before any activity runs.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdjustTracker.getInstance().initAdjust(this);
    }
}
