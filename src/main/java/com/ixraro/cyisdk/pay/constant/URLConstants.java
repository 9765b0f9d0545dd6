package com.ixraro.cyisdk.pay.constant;

/**
 * The billing server's paths, added to AppInfoUtil.getUrlBilling().
 */
public class URLConstants {
    public static final String PAYMENT_GOODS = "/cyou/goods/list.json";
    public static final String CREATE_ORDER_FROM_SERVER = "/cyou/order/create.json";
    public static final String VERIFY_ORDER = "/cyou/order/verify.json";
}
