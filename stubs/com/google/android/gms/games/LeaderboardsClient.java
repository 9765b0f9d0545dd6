/*
 * Stand-in for Google Play Games' LeaderboardsClient (see Games). A leaderboard keeps the player's
 * best score as "lb.<player>.<id>".
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Keeps one local best score, where a higher score always wins; real Play Games leaderboards may
 * rank lower scores first.
 */
public class LeaderboardsClient {

    private final Context context;
    private final String playerId;

    LeaderboardsClient(Context context, String playerId) {
        this.context = context;
        this.playerId = playerId;
    }

    public void submitScore(String id, long score) {
        synchronized (Games.class) {
            String key = "lb." + playerId + "." + id;
            if (score > Games.prefs(context).getLong(key, Long.MIN_VALUE)) {
                Games.prefs(context).edit().putLong(key, score).commit();
            }
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(GamesActivity.intent(context, "lb." + playerId + "."));
    }
}
