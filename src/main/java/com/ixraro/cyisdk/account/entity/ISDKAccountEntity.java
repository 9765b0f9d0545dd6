package com.ixraro.cyisdk.account.entity;

/**
 * The account server's reply to regist and unbind: status 0 is success.
 */
public class ISDKAccountEntity {

    private int status;
    private String token;
    private String cnmaster;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getCnmaster() {
        return cnmaster;
    }

    public String getMessage() {
        return message;
    }
}
