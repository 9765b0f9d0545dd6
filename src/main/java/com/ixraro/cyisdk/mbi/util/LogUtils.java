/*
 * Builds the one-line records of the SDK's analytics log and writes them to files on external
 * storage or, when that is not available, internal memory. Each *FirstLine method returns a header
 * of column names, and the other public builders each return one data row; both kinds begin with
 * the shared device block from getCommonFirstLine or getCommonContent and join fields with
 * SEPARATOR. A data row is the current time, the device block, a fixed event code, a fixed version
 * string, the local IP, then event-specific fields. printLogLine writes only into a file it
 * creates, so it suits headers, while printLogContent also writes into an existing file.
 */
package com.ixraro.cyisdk.mbi.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;
import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogUtils {
    //数据分割符
    private static final char SEPARATOR = 01;
    /**
     * Shared logger for the write paths; missing storage roots and caught exceptions are reported
     * here.
     */
    private static MBILog log = MBILog.getInstance();

    /**
     * GAME_USER_ACTIVE 激活
     */
    public static String getActiveFirstLine() {
        // Header for activation rows: the common columns through isjailbreak, then code, version
        // and ip; getActiveContent writes values in the same order and adds the device time zone
        // after ip.
        return new StringBuffer().append(getCommonFirstLine()).append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version").append(SEPARATOR).append("ip")
                .toString();
    }

    /**
     * GAME_USER_ACTIVE 激活
     */
    public static String getActiveContent(Context context) {
        // If formatDate yields null or empty text the row starts with "-1", the placeholder this
        // class uses for a missing value; every row builder below repeats this step.
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // getCommonContent begins with its own SEPARATOR, so it is appended straight after the
        // date; a null String argument such as the IP is written by StringBuilder as the text
        // "null", not "-1".
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1001").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * GAME_ENTER_START sdk启动
     */
    public static String getSDKStartFirstLine() {
        // Same header as getActiveFirstLine; getSDKStartContent writes the time zone, total memory
        // in MB and device language beyond ip.
        return new StringBuffer().append(getCommonFirstLine()).append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version").append(SEPARATOR).append("ip")
                .toString();
    }

    /**
     * GAME_ENTER_START sdk启动
     */
    public static String getSDKStartContent(Context context) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // Field order after the IP: time zone, SystemUtils.getMemoryTotalMB, then device language;
        // anything that splits the row by position depends on this order.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1003").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context)).
                append(SEPARATOR).append(SystemUtils.getDeviceTimeZone()).append(SEPARATOR).
                append(SystemUtils.getMemoryTotalMB(context)).append(SEPARATOR).append(SystemUtils.getDeviceLanguage());
        return sb.toString();
    }

    /**
     * GAME_USER_LOGIN_SUCCESS 登录成功
     */
    public static String getTokenContent(Context context, String token) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // The token goes last, after the time zone; no placeholder is applied to caller arguments,
        // so a null token is written as "null".
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1007").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone()).append(SEPARATOR).append(token);
        return sb.toString();
    }

    /**
     * GAME_EVENT 游戏内事件
     */
    public static String getGameEventContent(Context context, String event) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: the time zone, then the game's event code.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1002").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone()).append(SEPARATOR).append(event);
        return sb.toString();
    }

    /**
     * GAME_ACCOUNT_BIND 账号绑定
     */
    public static String getBindContent(Context context, String beforeAppID, String beforeOpenID, String beforeToken, String afterTypeStr, String afterOpenID, String afterToken, String afterAppID, String curTime) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // Output order differs from parameter order: beforeOpenID, beforeToken, beforeAppID,
        // afterTypeStr, afterOpenID, time zone, afterToken, afterAppID, curTime; the time zone
        // sits in the middle, so moving a field shifts every later column.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1008").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(beforeOpenID).append(SEPARATOR)
                .append(beforeToken).append(SEPARATOR).append(beforeAppID).append(SEPARATOR)
                .append(afterTypeStr).append(SEPARATOR).append(afterOpenID).append(SEPARATOR)
                .append(SystemUtils.getDeviceTimeZone()).append(SEPARATOR).append(afterToken)
                .append(SEPARATOR).append(afterAppID).append(SEPARATOR).append(curTime);
        return sb.toString();
    }
	
	 /**
     * GAME_ACCOUNT_UNBIND 解除绑定
     */
    public static String getUnBindContent(Context context, String beforeAppID, String beforeOpenID, String beforeToken, String afterOpenID) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // Writes beforeOpenID, beforeToken, beforeAppID and afterOpenID in the same before-block
        // order as getBindContent, then the time zone last.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1009").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(beforeOpenID).append(SEPARATOR)
                .append(beforeToken).append(SEPARATOR).append(beforeAppID).append(SEPARATOR).
                append(afterOpenID)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * IXRARO_COIN_RECHARGE 畅游币充值
     */
    public static String getRechargeButFirstLine() {
        // Header adds rechargeresult and payamount after ip; the matching content row also carries
        // coinAmount and the time zone, which have no column name here.
        return new StringBuffer().append(getCommonFirstLine()).append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version").append(SEPARATOR).append("ip")
                .append(SEPARATOR).append("rechargeresult").append(SEPARATOR).append("payamount")
                .toString();
    }

    /**
     * IXRARO_COIN_RECHARGE 畅游币充值
     */
    public static String getRechargeButContent(Context context, int reChargeResult, float payAmount, String coinAmount) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // reChargeResult is written as a decimal int and payAmount through float-to-string
        // conversion, so 4.99f becomes "4.99" and 10f becomes "10.0".
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1004").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(reChargeResult)
                .append(SEPARATOR).append(payAmount).append(SEPARATOR).append(coinAmount)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * CYISDK_INVITATION 邀请码
     */
    public static String getInvitationFirstLine() {
        // Header adds invitationid and invitationnum after ip, matching the first two event fields
        // of getInvitationContent.
        return new StringBuffer().append(getCommonFirstLine()).append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version").append(SEPARATOR).append("ip")
                .append(SEPARATOR).append("invitationid").append(SEPARATOR).append("invitationnum")
                .toString();
    }

    /**
     * CYISDK_INVITATION 邀请码
     */
    public static String getInvitationContent(Context context, String receiverUserID, int invitationNum, String utc, String avator) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: receiverUserID, invitationNum, utc, the device time zone, then avator
        // last.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1006").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(receiverUserID)
                .append(SEPARATOR).append(invitationNum).append(SEPARATOR).append(utc)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone()).append(SEPARATOR).append(avator);
        return sb.toString();
    }


    /**
     * CYISDK_INVITATION_BUTTON_CLICK 邀请码按钮点击
     */
    public static String getInvitationButFirstLine() {
        // Same column list as the activation header; the button-click row adds userID, time zone
        // and utc beyond it.
        return new StringBuffer().append(getCommonFirstLine()).append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version").append(SEPARATOR).append("ip")
                .toString();
    }

    /**
     * CYISDK_INVITATION_BUTTON_CLICK 邀请码按钮点击
     */
    public static String getInvitationButContent(Context context, String userID, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // Here the device time zone comes before utc, the reverse of the invitation, switch and
        // share rows.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1005").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(userID)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone()).append(SEPARATOR).append(utc);
        return sb.toString();
    }

    /**
     * CYISDK_ANSWER_HELP 提交帮助申请
     */
    public static String getAnswerHelpContent(Context context, String helpID, String result, String ctype, String cname) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: helpID, ctype, cname, then the time zone.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1016").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(helpID)
                .append(SEPARATOR).append(ctype)
                .append(SEPARATOR).append(cname).append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * CYISDK_ASK_HELP 获取帮助列表
     */
    public static String getAskHelpContent(Context context, String type, String role, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: type, utc, then the time zone.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1015").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(type)
                .append(SEPARATOR).append(utc)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }


    /**
     * CYISDK_PAGE_BUTTON_CLICK 页面按钮点击
     */
    public static String getPageBut(Context context, String page, String name, String value, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: page, name, value and utc; this is the one row builder that appends no
        // device time zone, so it ends one field earlier.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1017").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(page).append(SEPARATOR).append(name)
                .append(SEPARATOR).append(value).append(SEPARATOR).append(utc);
        return sb.toString();
    }

    /**
     * CYISDK_AD_PAGE_PV 广告页
     */
    public static String getAdwordsContent(Context context, String parameter) throws UnsupportedEncodingException {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // This prefix already ends with a SEPARATOR, so the parsed ad fields below are appended
        // directly.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1000").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);

        Map<String, String> parameterMap = new LinkedHashMap<String, String>();
        // parameter must be non-null and in "key=value&key=value" form. A piece without "=" (an
        // empty string splits into one empty piece) is skipped.
        String[] adWordsStrs = parameter.split("&");

        // Each piece is split at its first "=", so "oth=a=b" gives key OTH and value "a=b"; a
        // later duplicate key replaces an earlier one in the map.
        for (String pair : adWordsStrs) {
            int index = pair.indexOf("=");
            if (index < 0) {
                continue;
            }
            // The key is upper-cased before decoding so "net", "Net" and "NET" all match the
            // lookups below; URLDecoder turns "+" and "%20" into spaces and throws
            // IllegalArgumentException on a malformed escape such as "%zz", which escapes this
            // method.
            String key = URLDecoder.decode(pair.substring(0, index).toUpperCase(), "UTF-8");
            String value = URLDecoder.decode(pair.substring(index + 1), "UTF-8");
            parameterMap.put(key, value);
        }
        // Only src, dis, ytb and uni, matched without regard to case, map to a network name; for
        // example "net=DIS" gives "display", while an absent, empty or other value gives "-1".
        String net = TextUtils.isEmpty(parameterMap.get("NET")) ? "-1" : parameterMap.get("NET");
        String netType;
        if (net.equalsIgnoreCase("src")) {
            netType = "search";
        } else if (net.equalsIgnoreCase("dis")) {
            netType = "display";
        } else if (net.equalsIgnoreCase("ytb")) {
            netType = "youtube";
        } else if (net.equalsIgnoreCase("uni")) {
            netType = "universal";
        } else {
            netType = "-1";
        }
        // Each remaining field falls back to "-1" when absent or empty; for example "cid=12&kw="
        // gives cid "12" and "-1" for kw, ag, pl, place and others.
        String cid = TextUtils.isEmpty(parameterMap.get("CID")) ? "-1" : parameterMap.get("CID");
        String ag = TextUtils.isEmpty(parameterMap.get("AG")) ? "-1" : parameterMap.get("AG");
        String kw = TextUtils.isEmpty(parameterMap.get("KW")) ? "-1" : parameterMap.get("KW");
        String pl = TextUtils.isEmpty(parameterMap.get("PL")) ? "-1" : parameterMap.get("PL");
        String place = TextUtils.isEmpty(parameterMap.get("INT")) ? "-1" : parameterMap.get("INT");
        String others = TextUtils.isEmpty(parameterMap.get("OTH")) ? "-1" : parameterMap.get("OTH");

        // Ad fields are written as netType, cid, ag, kw, pl, place (from INT), others (from OTH),
        // then the time zone.
        sb.append(netType).append(SEPARATOR).append(cid)
                .append(SEPARATOR).append(ag).append(SEPARATOR).append(kw)
                .append(SEPARATOR).append(pl).append(SEPARATOR).append(place)
                .append(SEPARATOR).append(others).append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());

        return sb.toString();
    }

    /**
     * CYISDK_SWITCH_ACCOUNT_BUTTON_CLICK 切换账号
     */
    public static String getSwitchContent(Context context, String userID, String openID, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: openID before userID, the reverse of the parameter order, then utc and the
        // time zone.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1010").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(openID)
                .append(SEPARATOR).append(userID).append(SEPARATOR).append(utc)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * CYISDK_SHARE 分享请求
     */
    public static String getShareContent(Context context, String shareChannel, String shareURL, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: shareURL before shareChannel, the reverse of the parameter order, then utc
        // and the time zone.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1013").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(shareURL)
                .append(SEPARATOR).append(shareChannel).append(SEPARATOR).append(utc)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * CYISDK_FINISH_SHARE 分享完成
     */
    public static String getFinishShareContent(Context context, String result, String shareChannel, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: shareChannel, result, utc, then the time zone.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1014").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(shareChannel)
                .append(SEPARATOR).append(result).append(SEPARATOR).append(utc)
                .append(SEPARATOR).append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }


    /**
     * CYISDK_OPEN_BANNER Banner打开
     */
    public static String getOpenBannerContent(Context context, String shareChannel, String bannerID, String bannerType, String bannerPositon, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: bannerID, bannerType, bannerPositon, utc, then the time zone.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1011").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(bannerID)
                .append(SEPARATOR).append(bannerType).append(SEPARATOR).append(bannerPositon)
                .append(SEPARATOR).append(utc).append(SEPARATOR)
                .append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * CYISDK_CLICK_BANNER Banner点击
     */
    public static String getClickBannerContent(Context context, String shareChannel, String bannerID, String utc) {
        String dateTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        // After the IP: bannerID, utc, then the time zone.
        sb.append(TextUtils.isEmpty(dateTime) ? "-1" : dateTime).append(
                getCommonContent(context)).append(SEPARATOR)
                .append("1012").append(SEPARATOR)
                .append("v1.83").append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context))
                .append(SEPARATOR).append(bannerID)
                .append(SEPARATOR).append(utc).append(SEPARATOR)
                .append(SystemUtils.getDeviceTimeZone());
        return sb.toString();
    }

    /**
     * Names the eleven shared columns from time to isjailbreak with no leading separator, because
     * a header starts its line; getCommonContent fills the ten after time in the same order, with
     * the device id under "uuid".
     */
    private static String getCommonFirstLine() {
        StringBuffer sb = new StringBuffer();
        sb.append("time").append(SEPARATOR).append("appkey").append(SEPARATOR).append("uuid")
                .append(SEPARATOR).append("gamechannel").append(SEPARATOR).append("gameverion")
                .append(SEPARATOR).append("operators").append(SEPARATOR).append("system")
                .append(SEPARATOR).append("device").append(SEPARATOR).append("resolution")
                .append(SEPARATOR).append("network").append(SEPARATOR).append("isjailbreak");
        return sb.toString();
    }

    /**
     * Gathers the device block for every data row and returns it starting with SEPARATOR, so
     * callers append it right after the date; empty values become "-1", deviceId and gameChannel
     * are written as returned, and operators is always "-1".
     */
    private static String getCommonContent(Context context) {
        String deviceId = SystemUtils.getDeviceId(context);
        String gameChannel = AppInfoUtil.getMediaChannelID();
        String gameVerion = SystemUtils.getAppVersionName(context);
        if (TextUtils.isEmpty(gameVerion) || gameVerion == null) {
            gameVerion = "-1";
        }
        String operators = "-1";
        String system = SystemUtils.getSystemVersion();


        //system
        if (TextUtils.isEmpty(system) || system == null) {
            system = "-1";
        }
        //device
        String device = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        if (TextUtils.isEmpty(device) || device == null) {
            device = "-1";
        }
        // Both sizes come from MBIServiceManager.getContext(), not from the context passed in.
        int width = SystemUtils.getScreenHeightSize(MBIServiceManager.getContext());
        int height = SystemUtils.getScreenWidthSize(MBIServiceManager.getContext());

        // width ends up as the larger side, height as the smaller one
        if (height > width) {
            int temp = width;
            width = height;
            height = temp;
        }
        // Written smaller side first, so sizes 2340 and 1080 in either order give "1080*2340".
        String resolution = "" + height + "*" + width;

        if (TextUtils.isEmpty(resolution) || resolution == null) {
            resolution = "-1";
        }
        String network = NetWorkUtils.getNetType(context);
        if (TextUtils.isEmpty(network) || network == null) {
            network = "-1";
        }
        // getRootAhth's result is written as 1 when true and 0 when false.
        int isJailbreak = (SystemUtils.getRootAhth() ? 1 : 0);

        StringBuffer sb = new StringBuffer();
        sb.append(SEPARATOR).append(MBIConstant.APP_KEY)
                .append(SEPARATOR).append(deviceId).append(SEPARATOR).append(gameChannel)
                .append(SEPARATOR).append(gameVerion).append(SEPARATOR).append(operators)
                .append(SEPARATOR).append(system).append(SEPARATOR).append(device)
                .append(SEPARATOR).append(resolution).append(SEPARATOR).append(network)
                .append(SEPARATOR).append(isJailbreak);

        return sb.toString();
    }

    /**
     * Writes a data row into fileName under the external-storage log directory when SDCardUtils
     * reports it available, otherwise under the internal-memory one, and returns what the chosen
     * write path reports.
     */
    public static boolean printLogContent(Context context, String content, String fileName) {
        if (SDCardUtils.isAvailable()) {
            return printLogContentToSD(context, content, fileName);
        } else {
            return printLogContentToME(context, content, fileName);
        }
    }

    /**
     * Same storage choice as printLogContent, but the line is written only when the file does not
     * exist yet; for an existing file nothing is written and false is returned.
     */
    public static boolean printLogLine(Context context, String line, String fileName) {
        if (SDCardUtils.isAvailable()) {
            return printLogLineToSD(context, line, fileName);
        } else {
            return printLogLineToME(context, line, fileName);
        }
    }


    private static boolean printLogLineToSD(Context context, String line, String fileName) {
        // An empty external-storage root aborts with false before any directory is touched.
        if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
            log.e("SDCARD_AbsolutePath is null");
            return false;
        }
        // If the log directory is missing, both the memory and SD log directories are requested
        // and the write is then attempted regardless; any exception from it is caught in
        // writeLogLine and becomes false.
        boolean isExist = FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
        String path = MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR;
        if (isExist) {
            return writeLogLine(path, line, fileName);
        } else {
            FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
                    MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
            return writeLogLine(path, line, fileName);
        }
    }

    /**
     * Mirrors printLogLineToSD but goes through writeLogContent, so an existing file is written to
     * as well.
     */
    private static boolean printLogContentToSD(Context context, String content, String fileName) {
        if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
            log.e("SDCARD_AbsolutePath is null");
            return false;
        }
        boolean isExist = FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
        String path = MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR;
        if (isExist) {
            return writeLogContent(path, content, fileName);
        } else {
            FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
                    MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
            return writeLogContent(path, content, fileName);
        }
    }

    /**
     * Internal-memory counterpart of printLogLineToSD, checked against MEMORY_DIR and writing into
     * the memory log directory.
     */
    private static boolean printLogLineToME(Context context, String line, String fileName) {
        if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
            log.e("MEMORY_AbsolutePath is null");
            return false;
        }
        boolean isExist = FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
        String path = MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR;
        if (isExist) {
            return writeLogLine(path, line, fileName);
        } else {
            FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
                    MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
            return writeLogLine(path, line, fileName);
        }
    }

    /**
     * Internal-memory counterpart of printLogContentToSD, checked against MEMORY_DIR.
     */
    private static boolean printLogContentToME(Context context, String content, String fileName) {
        if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
            log.e("MEMORY_AbsolutePath is null");
            return false;
        }
        boolean isExist = FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
        String path = MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR;
        if (isExist) {
            return writeLogContent(path, content, fileName);
        } else {
            FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR,
                    MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
            return writeLogContent(path, content, fileName);
        }
    }

    /**
     * Returns true when it created the file and wrote it, or found the file already there and
     * wrote it; createNewFile returns false if the file appeared after the exists check, and then
     * nothing is written and false is returned.
     */
    private static boolean writeLogContent(String path, String content, String fileName) {
        boolean result = false;
        try {
            File logFile = new File(path + File.separator + fileName);
            if (!logFile.exists()) {
                result = logFile.createNewFile();
                if (result) {
                    FileUtils.write(logFile, content);
                    log.d("write line success:" + content);
                } else {
                    log.d("write line failure:" + content);
                }
            } else {
                FileUtils.write(logFile, content);
                log.d("write content success:" + content);
                result = true;
            }
        } catch (Exception e) {
            // Exceptions are logged rather than rethrown, so callers see only the boolean.
            log.e(e);
        }
        return result;
    }

    /**
     * Writes line only into a file it creates itself, so a header goes in once per file; for a
     * file that already exists nothing is written and false is returned, which makes repeat calls
     * do nothing.
     */
    private static boolean writeLogLine(String path, String line, String fileName) {
        boolean result = false;
        try {
            File logFile = new File(path + File.separator + fileName);
            if (!logFile.exists()) {
                result = logFile.createNewFile();
                if (result) {
                    FileUtils.write(logFile, line);
                    log.d("write line success:" + line);
                } else {
                    log.d("write line failure:" + line);
                }
            }
        } catch (Exception e) {
            log.e(e);
        }
        return result;
    }


}
