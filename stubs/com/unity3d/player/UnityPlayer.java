/*
 * Stand-in for Unity's player (the engine is not here). The game's activity makes one and shows it;
 * currentActivity is that running activity. UnitySendMessage prints each message on one line and
 * keeps it in `messages` for tests and the example to read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** every message sent to Unity, in order */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
        messages.add(message);
    }
}
