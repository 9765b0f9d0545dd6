/*
 * Stand-in for the Adjust SDK (no Adjust server here): it keeps the config it is started with, the
 * session callback parameters and every event it is sent, and gives this install an adid once
 * started. Only the members the game calls.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    public static AdjustConfig config;
    public static final Map<String, String> sessionCallbackParameters = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** Null until the SDK is started. */
    public static String getAdid() {
        return adid;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }
}
