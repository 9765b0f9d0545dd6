/*
 * Reads and writes the SDK's persisted login state in the private SharedPreferences file
 * "cyisdkSp": a login type, two id strings, an account type and three boolean flags. Each getter
 * loads the whole file as a map through getSP and falls back to 0, "" or false when its key is
 * absent. Each setter wraps one value in a single-entry map and writes it through saveSP, which
 * commits synchronously and leaves the file's other keys untouched. The FILE_SP_CYISDK_* constants
 * besides FILE_SP_CYISDK are keys inside that one file, not separate file names.
 */
package com.ixraro.cyisdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {

    public static final String FILE_SP_CYISDK = "cyisdkSp";

    public static final String FILE_SP_CYISDK_CYID = "cyisdkSpCYID";
    public static final String FILE_SP_CYISDK_CYSID = "cyisdkSpCYSID";
    public static final String FILE_SP_CYISDK_CYACCOUNTTYPE = "cyisdkSpCYACCOUNTTYPE";
    public static final String FILE_SP_CYISDK_ISBIND = "cyisdkSpIsBind";
    public static final String FILE_SP_CYISDK_ISGETBINDINFO = "cyisdkSpIsGetBindInfo";//是否调用过getBindInfo接口
    public static final String FILE_SP_CYISDK_ISPOINTSBUY = "cyisdkSpIsPointsBuy";
    public static final String FILE_SP_CYISDK_LOGINTYPE = "cyisdkLoginType";

    public static int getLoginType(Context context){
        int loginType = 0;
        Map<String,Object> sp = getSP(context,FILE_SP_CYISDK);
        if(sp != null && sp.get(FILE_SP_CYISDK_LOGINTYPE) != null){
            // The stored value must be an Integer for this cast to succeed; setLoginType writes it
            // through putInt, so values it stored satisfy this.
            loginType = (int) sp.get(FILE_SP_CYISDK_LOGINTYPE);
        }
        return loginType;
    }

    public static void setLoginType(Context context, int type){
        Map<String,Object> sp = new HashMap<>();
        sp.put(FILE_SP_CYISDK_LOGINTYPE,type);
        saveSP(context,FILE_SP_CYISDK,sp);
    }

    public static String getCYACCOUNTTYPE(Context context){
        String accountType = "";
        Map<String,Object> sp = getSP(context,FILE_SP_CYISDK);
        if(sp != null && sp.get(FILE_SP_CYISDK_CYACCOUNTTYPE) != null){
            // An empty stored string is treated like a missing key, so both cases return "".
            if(!TextUtils.isEmpty((CharSequence) sp.get(FILE_SP_CYISDK_CYACCOUNTTYPE))){
                accountType = (String) sp.get(FILE_SP_CYISDK_CYACCOUNTTYPE);
            }
        }
        return accountType;
    }
    public static void setCYACCOUNTTYPE(Context context, String accountType){
        Map<String,Object> sp = new HashMap<>();
        sp.put(FILE_SP_CYISDK_CYACCOUNTTYPE,accountType);
        saveSP(context,FILE_SP_CYISDK,sp);
    }

    public static String getCYIDSP(Context context){
        String cyid = "";
        Map<String,Object> sp = getSP(context,FILE_SP_CYISDK);
        if(sp != null && sp.get(FILE_SP_CYISDK_CYID) != null){
            // Same empty-as-missing rule as the account type: a stored "" and an absent key both
            // give "".
            if(!TextUtils.isEmpty((CharSequence) sp.get(FILE_SP_CYISDK_CYID))){
                cyid = (String) sp.get(FILE_SP_CYISDK_CYID);
            }
        }
        return cyid;
    }
    public static void setCYIDSP(Context context, String cyid){
            // A null id becomes a null map value, which saveSP skips, so the previously stored id
            // stays in place.
            Map<String,Object> sp = new HashMap<>();
            sp.put(FILE_SP_CYISDK_CYID,cyid);
            saveSP(context,FILE_SP_CYISDK,sp);
    }

    public static String getCYSIDSP(Context context){
        String cysid = "";
        Map<String,Object> sp = getSP(context,FILE_SP_CYISDK);
        if(sp != null && sp.get(FILE_SP_CYISDK_CYSID) != null){
            if(!TextUtils.isEmpty((CharSequence) sp.get(FILE_SP_CYISDK_CYSID))){
                cysid = (String) sp.get(FILE_SP_CYISDK_CYSID);
            }
        }
        return cysid;
    }
    public static void setCYSIDSP(Context context, String cysid){
        Map<String,Object> sp = new HashMap<>();
        sp.put(FILE_SP_CYISDK_CYSID,cysid);
        saveSP(context,FILE_SP_CYISDK,sp);
    }

    public static boolean getIsBindSP(Context context){
        Map<String,Object> sp = getSP(context,FILE_SP_CYISDK);
        if(sp != null && sp.get(FILE_SP_CYISDK_ISBIND) != null){
            // Unboxing needs a stored Boolean; setIsBindSP guarantees this by going through
            // putBoolean in saveSP.
            return (boolean) sp.get(FILE_SP_CYISDK_ISBIND);
        }
        return false;
    }

    public static void setIsBindSP(Context context,boolean isBind){
        Map<String,Object> sp = new HashMap<>();
        sp.put(FILE_SP_CYISDK_ISBIND,isBind);
        saveSP(context,FILE_SP_CYISDK,sp);
    }



    public static boolean getIsGetBindInfo(Context context){
        Map<String,Object> sp = getSP(context,FILE_SP_CYISDK);
        if(sp != null && sp.get(FILE_SP_CYISDK_ISGETBINDINFO) != null){
            return (boolean) sp.get(FILE_SP_CYISDK_ISGETBINDINFO);
        }
        return false;
    }

    public static void setIsGetBindInfo(Context context,boolean isGet){
        Map<String,Object> sp = new HashMap<>();
        sp.put(FILE_SP_CYISDK_ISGETBINDINFO,isGet);
        saveSP(context,FILE_SP_CYISDK,sp);
    }

    public static boolean getIsPointsBuy(Context context){
        Map<String,Object> sp = getSP(context,FILE_SP_CYISDK);
        if(sp != null && sp.get(FILE_SP_CYISDK_ISPOINTSBUY) != null){
            return (boolean) sp.get(FILE_SP_CYISDK_ISPOINTSBUY);
        }
        return false;
    }

    public static void setIsPointsBuy(Context context,boolean isGet){
        Map<String,Object> sp = new HashMap<>();
        sp.put(FILE_SP_CYISDK_ISPOINTSBUY,isGet);
        saveSP(context,FILE_SP_CYISDK,sp);
    }

    public static Map<String,Object> getSP(Context context, String spName) {
        // getAll returns every entry in the file, and the cast only narrows its wildcard value
        // type. Every getter above calls this once per read, so each read loads the whole file.
        return (Map<String, Object>) context.getSharedPreferences(spName, Context.MODE_PRIVATE)
                .getAll();
    }

    public static String getSPInfoByName(Context context,String name,String key){
        // A missing key yields "-1", not "". The empty string is returned only when getString
        // gives back null. A non-String value stored under the key makes getString throw.
        String defaultValue = "-1";
        SharedPreferences preferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
        String result = preferences.getString(key,defaultValue);
        if(result != null){
            return result;
        }
        return "";
    }


    public static boolean saveSP(Context context, String spName, Map<String, Object> sp) {
        SharedPreferences.Editor edit =
                context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        // Only Integer, Float, Long, Boolean and String values are written; any other type,
        // including null and Double, is dropped without notice.
        for (Map.Entry<String, Object> kv : sp.entrySet()) {
            Object v = kv.getValue();
            if (v instanceof Integer) {
                edit.putInt(kv.getKey(), (Integer) v);
            } else if (v instanceof Float) {
                edit.putFloat(kv.getKey(), (Float) v);
            } else if (v instanceof Long) {
                edit.putLong(kv.getKey(), (Long) v);
            } else if (v instanceof Boolean) {
                edit.putBoolean(kv.getKey(), (Boolean) v);
            } else if (v instanceof String) {
                edit.putString(kv.getKey(), (String) v);
            }
        }
        // commit blocks until the write finishes and reports success, but every setter in this
        // class ignores that result.
        return edit.commit();
    }

}
