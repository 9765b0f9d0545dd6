package com.ixraro.cyisdk.pay.onestoreutil;

import com.google.gson.Gson;

/**
 * Turns the OneStore payment plugin's JSON content into a {@link Response}.
 */
public class ConverterFactory {
    private static final ConverterFactory CONVERTER = new ConverterFactory();

    public static ConverterFactory getConverter() {
        return CONVERTER;
    }

    /** The parsed answer, or null when the text is no answer with a result. */
    public Response fromJson(String json) {
        try {
            Response response = new Gson().fromJson(json, Response.class);
            return response == null || response.result == null ? null : response;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
