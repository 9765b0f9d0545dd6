package com.ixraro.cyisdk.account.constant;

/**
 * Paths of the account server (after AppInfoUtil.getUrlAccount() or getUrlUser()) and of the
 * server list (after AppInfoUtil.getUrlBilling()).
 */
public class URLConstants {

    public static final String REGIST_USER = "/account/regist";

    public static final String GET_OPENID = "/account/openid";

    public static final String BIND_USER = "/account/bind";

    public static final String UNBIND_USER = "/account/unbind";

    public static final String QUERY_SERVER = "/server/list";
}
