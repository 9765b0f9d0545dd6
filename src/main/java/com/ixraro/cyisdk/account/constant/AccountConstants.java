package com.ixraro.cyisdk.account.constant;

/**
 * Bundle keys of the account calls (unbindAccount, CYISDKPlatform.PROTOCOL_USER_ID).
 */
public class AccountConstants {

    public static final String ACCOUNT_UID = "uid";

    public static final String ACCOUNT_OID = "oid";
}
