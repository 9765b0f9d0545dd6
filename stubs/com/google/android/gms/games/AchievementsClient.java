/*
 * Stand-in for Google Play Games' AchievementsClient (see Games). An achievement keeps its steps
 * as "ach.<player>.<id>"; unlocking it marks it with -1.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Unlike Play Games, steps pile up in local preferences with no total, so increments never unlock
 * the achievement.
 */
public class AchievementsClient {

    private final Context context;
    private final String playerId;

    AchievementsClient(Context context, String playerId) {
        this.context = context;
        this.playerId = playerId;
    }

    public void increment(String id, int steps) {
        synchronized (Games.class) {
            String key = "ach." + playerId + "." + id;
            int now = Games.prefs(context).getInt(key, 0);
            if (now >= 0) {
                Games.prefs(context).edit().putInt(key, now + steps).commit();
            }
        }
    }

    public void unlock(String id) {
        Games.prefs(context).edit().putInt("ach." + playerId + "." + id, -1).commit();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(GamesActivity.intent(context, "ach." + playerId + "."));
    }
}
