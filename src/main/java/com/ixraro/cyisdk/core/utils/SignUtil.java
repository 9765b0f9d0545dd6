package com.ixraro.cyisdk.core.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signs, keyed with the app secret of CYPlatform.json.
 */
public class SignUtil {

    /**
     * Gateway sign: MD5 of the content (JSON body, or GET params as "k=v&k=v") and the app secret.
     */
    public static String createGatewaySign(Context context, String content) {
        return stringToMD5(content + AppInfoUtil.getAppSecret());
    }

    /**
     * Account-server sign: MD5 of the fields but sign, sorted by name, as "k=v&k=v", followed by
     * the app secret. Null values are left out, as they are from the form.
     */
    public static String createNewAccountSign(Context context, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item : new TreeMap<>(params).entrySet()) {
            if (item.getValue() == null || "sign".equals(item.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(item.getKey()).append('=').append(item.getValue());
        }
        return stringToMD5(sb + AppInfoUtil.getAppSecret());
    }

    /**
     * @return the lowercase hex MD5 of the UTF-8 text
     */
    public static String stringToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
