/*
 * Keeps the pairs in a LinkedHashMap, which fixes their order and lets a later put replace an
 * earlier value.
 */
package com.ixraro.cyisdk.pay.onestoreutil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request parameter string "key=value&key=value" in the order the values were put.
 */
public class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Putting an existing key again keeps its first place but takes the new value.
     */
    public ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * put("a","1").put("b","2") gives a=1&b=2, and with nothing put the result is "".
     */
    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
