package platform.sdk.bridge;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * Helpers of the bridge between Unity and the SDK.
 */
public final class SdkUtils {

    private SdkUtils() {
    }

    /** Sends a JSON result to the game's GameManager object. */
    public static void sendToUnity(String json) {
        UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", json);
    }

    /** The text of a string resource in the device's language. */
    public static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }
}
