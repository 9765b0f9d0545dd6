/*
 * Passes app settings, a push token and player role data to the chat support library, all through
 * static calls on com.ljoy.chatbot.m.a_2, behind one lazily created shared instance. Role data
 * arrives as a JSONObject read with opt getters, so a missing key becomes an empty string or 0
 * instead of throwing. reportCharge and reportRoleDetails build the same nested map of player
 * data; the details version adds two flags and also repeats the name, id and server calls that
 * setRoleInfo makes.
 */
package support.chat;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * チャットボックス連携を処理する
 */
public class SupportChatHelper {

    private static SupportChatHelper instance;

    /**
     * インスタンスを取得する
     */
    public static SupportChatHelper getInstance(){
        if(null == instance)
            instance = new SupportChatHelper();

        return instance;
    }

    private SupportChatHelper(){}

    /**
     * 業務ロジック開始前に1回だけ呼び出してください
     */
    public void initChatbot(Activity activity){
        String appKey = "YOUR_APP_KEY";
        String domain = "YOUR_DOMAIN";
        String appId = "YOUR_APP_ID";
        // The activity and the three strings go out together in a single call, followed by a
        // separate call with the name string.
        com.ljoy.chatbot.m.a_2.a(activity, appKey, domain, appId);

        String gameName = "極道市長—世界制覇を目指せ";
        com.ljoy.chatbot.m.a_2.b(gameName);
    }

    public void registerPushToken(String pushToken){
        com.ljoy.chatbot.m.a_2.a(pushToken,true);
    }

    public void setRoleInfo(JSONObject dataInfo){
        // Here the id comes from the accountId key and the server id from zoneId; the report
        // methods also read a separate roleId key.
        String roleName = dataInfo.optString("roleName");
        String roleId = dataInfo.optString("accountId");
        String serverId = dataInfo.optString("zoneId");
        com.ljoy.chatbot.m.a_2.g(roleName);//char_name(character name)
        com.ljoy.chatbot.m.a_2.f(roleId);//(character id)
        com.ljoy.chatbot.m.a_2.d(serverId);//(server id)
        com.ljoy.chatbot.m.a_2.c("ja");
    }


    /**
     * ロール情報と課金額を送信する
     */
    public void reportCharge(JSONObject dataInfo){
        // Absent keys give "" or 0, so for example a missing vipLevel produces the tag "vip" and a
        // missing roleLevel sends character_level 0.
        String accountId = dataInfo.optString("accountId");
        String roleId = dataInfo.optString("roleId");
        String roleName = dataInfo.optString("roleName");
        String vipLevel = dataInfo.optString("vipLevel");
        int roleLevel = dataInfo.optInt("roleLevel");
        String zoneId = dataInfo.optString("zoneId");
        String totalCharge = dataInfo.optString("totalCharge");

        // The tags list and server id are nested under elva-custom-metadata, while server_id is
        // also repeated at the top level of clientInfoMap.
        Map<String, Object> customProperties = new HashMap<>();
        ArrayList<String> tagsList = new ArrayList<>();
        tagsList.add("vip" + vipLevel);
        customProperties.put("elva-tags", tagsList);
        customProperties.put("server_id", zoneId);

        HashMap<String, Object> clientInfoMap = new HashMap<>();
        clientInfoMap.put("elva-custom-metadata", customProperties);
        clientInfoMap.put("server_id", zoneId);
        clientInfoMap.put("character_level", roleLevel);
        clientInfoMap.put("vip_Level", vipLevel);
        clientInfoMap.put("role_id", roleId);
        clientInfoMap.put("tracked_charged", totalCharge);

        // Name, account and zone are sent as separate arguments, with the literal "1" before the
        // map.
        com.ljoy.chatbot.m.a_2.a(roleName, accountId, zoneId, "1", clientInfoMap);
    }

    /**
     * ロールの詳細情報を送信する
     */
    public void reportRoleDetails(JSONObject dataInfo){
        String accountId = dataInfo.optString("accountId");
        String roleId = dataInfo.optString("roleId");
        String roleName = dataInfo.optString("roleName");
        String vipLevel = dataInfo.optString("vipLevel");
        int roleLevel = dataInfo.optInt("roleLevel");
        String zoneId = dataInfo.optString("zoneId");
        String totalCharge = dataInfo.optString("totalCharge");

        // This map matches the one in reportCharge key for key, except for the two flags added
        // below.
        Map<String, Object> customProperties = new HashMap<>();
        ArrayList<String> tagsList = new ArrayList<>();
        tagsList.add("vip" + vipLevel);
        customProperties.put("elva-tags", tagsList);
        customProperties.put("server_id", zoneId);

        HashMap<String, Object> clientInfoMap = new HashMap<>();
        clientInfoMap.put("elva-custom-metadata", customProperties);
        clientInfoMap.put("server_id", zoneId);
        clientInfoMap.put("character_level", roleLevel);
        clientInfoMap.put("vip_Level", vipLevel);
        clientInfoMap.put("role_id", roleId);
        clientInfoMap.put("tracked_charged", totalCharge);
        // Both flags are sent as the string "1", not as booleans.
        clientInfoMap.put("showContactButtonFlag", "1");
        clientInfoMap.put("showConversationFlag", "1");

        // The id passed here is accountId, as in setRoleInfo; roleId reaches the library only as
        // role_id inside the map.
        com.ljoy.chatbot.m.a_2.g(roleName);//char_name(character name)
        com.ljoy.chatbot.m.a_2.f(accountId);//(character id)
        com.ljoy.chatbot.m.a_2.d(zoneId);//(server id)

        com.ljoy.chatbot.m.a_2.c(clientInfoMap);
    }

}
