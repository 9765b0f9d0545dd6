/*
 * String codes for each store and payment channel, kept as text rather than numbers; the Korean
 * store has an old and a new code.
 */
package com.ixraro.cyisdk.core.constant;

/**
 * 各渠道常量
 */
public class ChannelConstants {

    // 谷歌
    public static final String CHANNEL_GOOGLE_PLAY = "4002";

    // 韩国支付渠道
    public static final String CHANNEL_ONESTORE = "5001";
    public static final String CHANNEL_ONESTORE_NEW = "5002";

    // Amazone支付渠道
    public static final String CHANNEL_AMAZONE = "6001";

    // MyCard支付渠道
    public static final String CHANNEL_MYCARD = "7002";
}
