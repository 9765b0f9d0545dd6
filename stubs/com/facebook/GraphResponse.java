/*
 * Stand-in for the Facebook SDK's GraphResponse (see GraphRequest).
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {

    private final String raw;
    private final String error;

    GraphResponse(String raw, String error) {
        this.raw = raw;
        this.error = error;
    }

    public String getRawResponse() {
        return raw;
    }

    public JSONObject getJSONObject() {
        try {
            return error == null ? new JSONObject(raw) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The error message, or null when the request succeeded. */
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + raw + "}";
    }
}
