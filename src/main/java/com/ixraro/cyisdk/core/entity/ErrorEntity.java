package com.ixraro.cyisdk.core.entity;

/**
 * Error body of the SDK servers, read with Gson.
 */
public class ErrorEntity {

    private String client_message;

    public String getClient_message() {
        return client_message;
    }
}
