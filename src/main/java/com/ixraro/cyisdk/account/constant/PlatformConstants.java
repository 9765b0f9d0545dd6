package com.ixraro.cyisdk.account.constant;

/**
 * Third-party platform names as the account server and the bind records name them, and the
 * Bundle key that carries one.
 */
public class PlatformConstants {

    public static final String PLATFORM = "platform";

    public static final String PLATFORM_FACEBOOK = "facebook";

    public static final String PLATFORM_GOOGLE_PLUS = "googleplus";
}
