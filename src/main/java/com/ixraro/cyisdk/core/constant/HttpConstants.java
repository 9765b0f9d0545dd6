package com.ixraro.cyisdk.core.constant;

/**
 * Paths added to the server base URLs.
 */
public class HttpConstants {

    /**
     * The billing server's path under billing_url (AppInfoUtil.getUrlBilling).
     */
    public static final String URL_PROD_BILLING = "/billing";
}
