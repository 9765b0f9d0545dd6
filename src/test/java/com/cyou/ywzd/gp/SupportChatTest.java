/*
 * Checks the messages between the game and the support chat after Game.start. One test asks for
 * the push token after a login and waits for Unity to receive it. Another sends role JSON built
 * from ROLE and checks which chat screen starts and with which extras, chosen by the VIP level.
 * The last test has a_2.reply report messages for two accounts and checks that only those for the
 * account in a LoginRole event reach Unity.
 */
package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ljoy.chatbot.ChatMainActivity;
import com.ljoy.chatbot.FAQActivity;
import com.ljoy.chatbot.m.a_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push token for Unity, and the support chat: its screens with the role's data, unread messages. */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest extends GameTest {

    /**
     * Role JSON template; %d fills vipLevel, so String.format(ROLE, 1) gives a VIP 1 role and
     * String.format(ROLE, 3) a VIP 3 role.
     */
    private static final String ROLE = "{\"accountId\":\"500001\",\"roleId\":\"r9\",\"roleName\":\"勇者\","
            + "\"roleLevel\":12,\"zoneId\":\"12\",\"totalCharge\":\"3000\",\"vipLevel\":%d}";

    @Test
    public void pushTokenAfterLogin() throws Exception {
        Game.start();
        // The token request comes after LoginResult has been awaited, because the test expects the
        // token callback once the login has finished.
        Game.call("startLogin", "{}");
        Game.await("LoginResult");
        Game.call("sendPushDeviceToken", "android");
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                Game.await("PushDeviceTokenCallback").getString("PushDeviceToken"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chargeAndVipPushesOpenTheChatOrTheFaq() throws Exception {
        MainActivity activity = Game.start();
        Game.call("onPushMessage", String.format(ROLE, 1));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("勇者", chat.getStringExtra("userName"));
        assertEquals("500001", chat.getStringExtra("userId"));
        assertEquals("12", chat.getStringExtra("serverId"));
        // The role's fields come back renamed in the serializable config map. roleLevel stays an
        // Integer (12), while totalCharge stays the string "3000".
        Map<String, Object> config = (Map<String, Object>) chat.getSerializableExtra("config");
        assertEquals("r9", config.get("role_id"));
        assertEquals(12, config.get("character_level"));
        assertEquals("3000", config.get("tracked_charged"));
        // The tag is built from vipLevel, so a level of 1 gives the single tag vip1.
        assertEquals("[vip1]", ((HashMap<String, Object>) config.get("elva-custom-metadata")).get("elva-tags").toString());

        Game.call("handleVipPush", String.format(ROLE, 1));
        assertEquals(ChatMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The same role at VIP 3 opens the FAQ screen instead of the chat, and that screen carries
        // showConversationFlag "1".
        Game.call("handleVipPush", String.format(ROLE, 3));
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("500001", faq.getStringExtra("userId"));
        assertEquals("1", ((Map<String, Object>) faq.getSerializableExtra("config")).get("showConversationFlag"));
    }

    @Test
    public void unreadMessagesOfTheRoleReachUnity() throws Exception {
        Game.start();
        // A reply before any role has logged in must not reach Unity.
        a_2.reply("500002");
        Game.call("handleTrackEvent", new JSONObject().put("subEventName", "LoginRole")
                .put("data", new JSONObject().put("accountId", "500001").put("zoneId", "1").put("roleId", "r1")));
        // After LoginRole for account 500001, replies for account 500002 still do not count.
        // Game.idle runs any queued work first, so the zero below is not just early.
        a_2.reply("500002");
        Game.idle();
        assertEquals(0, Game.sent("AIHelpMessageArrived").size());
        // Only a reply for the logged-in account's id produces an AIHelpMessageArrived message.
        a_2.reply("500001");
        Game.await("AIHelpMessageArrived");
    }
}
