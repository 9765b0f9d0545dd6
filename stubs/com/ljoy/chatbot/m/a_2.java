/*
 * Stand-in for the support-chat SDK (no support server here), under the names the game calls. It
 * keeps the app, user and server it is given, opens its chat screen (ChatMainActivity) and FAQ
 * screen (FAQActivity) with them, and reports unread messages of the user set for unread fetching
 * through the callback the game sets. Messages from the support staff come in through reply().
 */
package com.ljoy.chatbot.m;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ljoy.chatbot.ChatMainActivity;
import com.ljoy.chatbot.FAQActivity;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    /** told when the SDK has started */
    public interface i_2 {
        void onInitialized();
    }

    /** told of unread messages: {"flag":true,"data":{"cs_message_count":n}} */
    public interface j {
        void a(String json);
    }

    public static Activity activity;
    public static String appKey;
    public static String domain;
    public static String appId;
    public static String gameName;
    public static String deviceToken;
    public static String userName;
    public static String userId;
    public static String serverId;
    public static String language;
    public static String unreadFetchUid;
    /** user id -> messages from the support staff not yet read */
    public static final Map<String, Integer> unread = new HashMap<>();
    private static i_2 initCallback;
    private static j messageCallback;

    public static void a(i_2 callback) {
        initCallback = callback;
    }

    public static void a(j callback) {
        messageCallback = callback;
    }

    /** init(activity, appKey, domain, appId) */
    public static void a(Activity act, String key, String dom, String id) {
        activity = act;
        appKey = key;
        domain = dom;
        appId = id;
        if (initCallback != null) {
            initCallback.onInitialized();
        }
    }

    /** the game's name shown on the screens */
    public static void b(String name) {
        gameName = name;
    }

    /** registers the device's push token */
    public static void a(String token, boolean isVip) {
        deviceToken = token;
    }

    public static void g(String name) {
        userName = name;
    }

    public static void f(String id) {
        userId = id;
    }

    public static void d(String id) {
        serverId = id;
    }

    public static void c(String lang) {
        language = lang;
    }

    /** starts fetching the unread messages of this user */
    public static void e(String uid) {
        unreadFetchUid = uid;
        report(uid);
    }

    /** opens the chat with the support staff (showElva) */
    public static void a(String name, String uid, String server, String showConversationFlag, HashMap<String, Object> config) {
        userName = name;
        userId = uid;
        serverId = server;
        unread.remove(uid);
        open(new Intent(activity, ChatMainActivity.class).putExtra("showConversationFlag", showConversationFlag), config);
    }

    /** opens the FAQ (showFAQs) */
    public static void c(HashMap<String, Object> config) {
        open(new Intent(activity, FAQActivity.class), config);
    }

    /** a message from the support staff to a user */
    public static synchronized void reply(String uid) {
        Integer n = unread.get(uid);
        unread.put(uid, n == null ? 1 : n + 1);
        report(uid);
    }

    private static void report(final String uid) {
        final Integer n = unread.get(uid);
        if (messageCallback == null || n == null || !uid.equals(unreadFetchUid)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                messageCallback.a("{\"flag\":true,\"data\":{\"cs_message_count\":" + n + "}}");
            }
        });
    }

    private static void open(Intent intent, HashMap<String, Object> config) {
        activity.startActivity(intent.putExtra("userName", userName).putExtra("userId", userId)
                .putExtra("serverId", serverId).putExtra("config", config));
    }
}
