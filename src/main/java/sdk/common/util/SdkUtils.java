package sdk.common.util;

import com.ixraro.cyisdk.core.utils.SignUtil;

/**
 * Signs requests to the game server.
 */
public final class SdkUtils {

    private SdkUtils() {
    }

    /** The sign of a text: its MD5 as lowercase hex. */
    public static String sign(String text) {
        return SignUtil.stringToMD5(text);
    }
}
