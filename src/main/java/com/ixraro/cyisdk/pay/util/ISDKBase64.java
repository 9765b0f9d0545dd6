package com.ixraro.cyisdk.pay.util;

/**
 * The SDK's name for the same standard Base64 as {@link Base64}.
 */
public class ISDKBase64 extends Base64 {
}
