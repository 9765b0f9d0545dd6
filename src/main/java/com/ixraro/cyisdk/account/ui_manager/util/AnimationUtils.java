package com.ixraro.cyisdk.account.ui_manager.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows and hides the dialogs' notice bar. STATE_SHOW makes it visible at once, fading in over ms;
 * STATE_HIDDEN leaves it up for ms, fading out over the last second, then sets it GONE. Either
 * call drops a hide still pending on the view. Call on the view's UI thread.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    private static final Map<View, Runnable> PENDING = new WeakHashMap<>();

    public static void showAndHiddenAnimation(final View view, AnimationState state, long ms) {
        Runnable pending = PENDING.remove(view);
        if (pending != null) {
            view.removeCallbacks(pending);
        }
        if (state == AnimationState.STATE_SHOW) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(alpha(0f, 1f, ms));
        } else {
            final long fade = Math.min(ms, 1000);
            Runnable fadeOut = new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(alpha(1f, 0f, fade));
                    Runnable gone = new Runnable() {
                        @Override
                        public void run() {
                            PENDING.remove(view);
                            view.setVisibility(View.GONE);
                        }
                    };
                    PENDING.put(view, gone);
                    view.postDelayed(gone, fade);
                }
            };
            PENDING.put(view, fadeOut);
            view.postDelayed(fadeOut, ms - fade);
        }
    }

    private static AlphaAnimation alpha(float from, float to, long ms) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(ms);
        animation.setFillAfter(true);
        return animation;
    }
}
