/*
 * Stand-in for the Facebook SDK's ProfileTracker: told when a login sets a new current profile
 * (see FacebookSdk).
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> TRACKERS = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (TRACKERS) {
            TRACKERS.add(this);
        }
    }

    public void stopTracking() {
        synchronized (TRACKERS) {
            TRACKERS.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (TRACKERS) {
            return TRACKERS.contains(this);
        }
    }

    /** Called by the login when the current profile changes. */
    public static void profileChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> trackers;
        synchronized (TRACKERS) {
            trackers = new ArrayList<>(TRACKERS);
        }
        for (ProfileTracker t : trackers) {
            t.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
