package com.ixraro.cyisdk.core.config;

/**
 * Server mode: code 0 is production, 1 and 2 are the test servers (see AppInfoUtil.getUrlBilling).
 */
public enum Mode {
    PRODUCTION(0), TEST(1), TEST2(2);

    private final int code;

    Mode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives PRODUCTION, as the URL builders treat it.
     */
    public static Mode fromCode(int code) {
        for (Mode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return PRODUCTION;
    }
}
