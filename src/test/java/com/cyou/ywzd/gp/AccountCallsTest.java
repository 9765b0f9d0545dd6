/*
 * Drives one account through its take-over code from start to end. A login records the game
 * account id. A code is generated with a password, looked up again and given a new password. After
 * logout the code is tried first with the old password, then with the new one. Each call waits on
 * its own callBackHandle before the next starts, so the steps run strictly in order.
 */
package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixraro.cyisdk.core.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Take-over codes, switching accounts with one, and logout, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest extends GameTest {

    @Test
    public void takeOverCodeBringsTheGameAccountBackAfterLogout() throws Exception {
        Activity activity = Game.start();
        Game.call("startLogin", "{}");
        String accountId = Game.await("LoginResult").getString("accountId");

        Game.call("generateTakeOverCode", "{\"password\":\"abc123\"}");
        JSONObject generated = Game.await("GenerateTakeOverCodeResult");
        assertEquals(generated.toString(), 1, generated.getInt("result"));
        String code = generated.getString("takeOverCode");
        Game.call("searchTakeOverCode2", "{}");
        JSONObject found = Game.await("searchTakeOverCodeResult");
        assertEquals(1, found.getInt("result"));
        assertEquals(code, found.getString("takeOverCode"));
        Game.call("updateTakeOverPassword", "{\"password\":\"xyz789\"}");
        assertEquals(1, Game.await("UpdateTakeOverCodePasswordResult").getInt("result"));

        Game.call("logout", "{}");
        assertEquals(1, Game.await("LogoutResult").getInt("result"));
        // Logout empties the stored session id and sends its own Adjust event.
        assertEquals("", SPUtils.getCYSIDSP(activity));
        assertTrue(Game.adjustTokens().contains("vc30f0"));

        // the old password no longer opens the account; the new one does
        Game.call("loginWithTakeOverCode", "{\"takeOverCode\":\" " + code + " \",\"password\":\"abc123\"}");
        // The code is sent padded with spaces, and the test still expects the new password to
        // succeed with it.
        JSONObject refused = Game.await("SwitchAccountResult");
        assertEquals(0, refused.getInt("result"));
        assertNotEquals("", refused.getString("errorMsg"));
        Game.call("loginWithTakeOverCode", "{\"takeOverCode\":\" " + code + " \",\"password\":\"xyz789\"}");
        // Game.await returns as soon as any SwitchAccountResult exists, and the refusal above is
        // still among the messages. This loop holds off, about 10 s at most, until a second one
        // arrives, so the await below reads the answer to the new password.
        for (int i = 0; i < 500 && Game.sent("SwitchAccountResult").size() < 2; i++) {
            Game.idle();
            Thread.sleep(20);
        }
        JSONObject switched = Game.await("SwitchAccountResult");
        assertEquals(switched.toString(), 1, switched.getInt("result"));
        assertEquals(accountId, switched.getString("accountId"));
    }
}
