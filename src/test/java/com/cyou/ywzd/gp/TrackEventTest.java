package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;
import com.ljoy.chatbot.m.a_2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** handleTrackEvent: the game-event log, the Adjust events and the role for the support chat. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventTest extends GameTest {

    private static final String[] LOGGED = {"CheckNet", "CheckStrongUpdate", "CheckUpdate", "BeginUpdate",
        "EndUpdate", "BeginInit", "EndInit", "BeginLogin", "LoginSuccess", "GetServerList", "GetSystemNotice",
        "CloseSystemNotice", "ClickEnterGame", "BeginLoading", "EndLoading", "EnterGame"};

    @Test
    public void eventsWriteTheirLogAndAdjustEvents() throws Exception {
        MainActivity activity = Game.start();
        // offline, so that the log stays on the device to be read
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Adjust.events.clear();
        for (String name : LOGGED) {
            Game.call("handleTrackEvent", new JSONObject().put("subEventName", name));
        }
        for (String name : new String[] {"BeginAnimation", "SkipAnimation", "EndOfTheAnimation", "CreateRole", "CompletedTutorial"}) {
            Game.call("handleTrackEvent", new JSONObject().put("subEventName", name));
        }
        for (int level : new int[] {2, 16, 20}) {
            Game.call("handleTrackEvent", new JSONObject().put("subEventName", "LevelUp")
                    .put("data", new JSONObject().put("roleLevel", level)));
        }
        // data may come as JSON text
        Game.call("handleTrackEvent", new JSONObject().put("subEventName", "LoginRole").put("data",
                "{\"roleId\":\"r9\",\"zoneId\":\"12\",\"accountId\":\"500001\",\"channelId\":\"4002\","
                        + "\"roleLevel\":1,\"zoneName\":\"S12\",\"roleName\":\"勇者\"}"));

        assertEquals("[jcore6, kwxn6p, echp1i, 1i0tmu, wnvfdm, 336moi, q8hcv1, kyguji, 9abuqj]",
                Game.adjustTokens().toString());
        AdjustEvent role = Adjust.events.get(Adjust.events.size() - 1);
        assertEquals("12|500001|4002|r9|" + Adjust.getAdid(), role.callbackParameters.get("regIDS"));
        assertEquals("勇者", a_2.userName);
        assertEquals("500001", a_2.userId);
        assertEquals("12", a_2.serverId);
        assertEquals("ja", a_2.language);
        assertEquals("500001", a_2.unreadFetchUid);

        MBILogManager.getExecutorService().submit(() -> { }).get(10, TimeUnit.SECONDS);
        List<String> codes = new ArrayList<>();
        for (String line : log().split("\r\n")) {
            codes.add(line.substring(line.lastIndexOf('\u0001') + 1));
        }
        assertEquals("[10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10013, 10014, 10015, 10016, "
                + "10017, 10018, 10019, 10020, 10020]", codes.toString());
    }

    private static String log() throws Exception {
        File file = new File(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, "gameevent.log");
        if (!file.exists()) {
            file = new File(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, "gameevent.log");
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }
}
