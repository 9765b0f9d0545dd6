/*
 * Integer result codes returned by SDK operations. 0 means success; the 9xxxx and 8999x codes
 * cover SDK, network, server, cancel and purchase failures; the 1099x codes cover takeover-code
 * account lookups; and a negative code marks missing bind information.
 */
package com.ixraro.cyisdk.core.constant;

public class ReturnCodeConstants {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * SDK内部错误：未定义的错误
     */
    public static final int ERR_CD_UNKNOWN = 99999;
    /**
     * 接口返回错误：获取openid失败
     */
    public static final int ERR_CD_GETOPENIDERROR = 90000;
    /**
     * 接口返回错误：cynetwork返回错误
     */
    public static final int ERR_CD_NET_WORK = 90001;
    /**
     * 用户取消：用户取消支付操作
     */
    public static final int ERR_CD_CANCEL = 90002;
    /**
     * 服务器返回错误
     */
    public static final int ERR_CD_SERVER = 90003;
    /**
     * 获取cn login失败 ,appKey异常。
     */
    public static final int ERR_CD_GETCNMASTERERROR = 89999;
    /**
     * 找不到GoogleAccount
     */
    public static final int ERR_CD_NO_GOOGLEACCOUNT = 89998;
    /**
     * Google支付异常，请先配置好Google帐号
     */
    public static final int ERR_CD_NO_GOOGLE = 89997;
    /**
     * 购买失败
     */
    public static final int ERR_CD_PRUCHASE = 89996;
    /**
     * 校验订单服务异常
     */
    public static final int ERR_CD_VERIFYORDER = 89995;

    /**
     * 取旧账号的CNID错误
     */
    public static final int ERR_TAKEOVERCODE_ERROR = 10994;

    /**
     * 取旧账号的CNID密码错误
     */
    public static final int ERR_TAKEOVERCODE_PASSWORDERROR=10993;

    /**
     * bindinfo null
     */
    public static final int ERR_CD_BINDINFONULL=-1010;
}
