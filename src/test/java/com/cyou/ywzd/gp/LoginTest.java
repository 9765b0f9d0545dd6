/*
 * Covers startLogin end to end. The SDK signs in, or reuses a stored session. The game server's
 * login then runs at the game.login_url that Game.launch sets. The outcome reaches Unity as
 * LoginResult. Failures are checked with a stale stored session, an unreachable port and a server
 * whose answer lacks the account.
 */
package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixraro.cyisdk.core.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;
import com.ljoy.chatbot.m.a_2;
import com.unity3d.player.UnityPlayer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** startLogin: the SDK sign-in, then the game server's login, answered to Unity as LoginResult. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameTest {

    @Test
    public void guestThenStoredSessionLogIntoTheSameGameAccount() throws Exception {
        Activity activity = Game.start();
        Game.call("startLogin", "{\"clientVersion\":\"1.0.3\"}");
        JSONObject first = Game.await("LoginResult");
        assertEquals(first.toString(), 1, first.getInt("result"));
        // The game account id is six digits beginning with 5.
        assertTrue(first.getString("accountId").matches("5\\d{5}"));
        assertEquals("1.2.0_Third", first.getString("sdkVersion"));
        // A first guest login sends exactly these three Adjust events, in this order.
        assertEquals(Game.adjustTokens().toString(), "[6dkot7, rdx7wf, 92mat5]", Game.adjustTokens().toString());
        // the push token goes to the support chat after each login
        assertEquals(32, a_2.deviceToken.length());

        // the stored SDK session signs in again without a new guest account
        String cyid = SPUtils.getCYIDSP(activity);
        // Without the clear, await would return the first LoginResult immediately, before the
        // second login has answered.
        UnityPlayer.messages.clear();
        Game.call("startLogin", "{\"clientVersion\":\"1.0.3\"}");
        assertEquals(first.getString("accountId"), Game.await("LoginResult").getString("accountId"));
        assertEquals(cyid, SPUtils.getCYIDSP(activity));
    }

    @Test
    public void staleSessionIsRefusedAndCleaned() throws Exception {
        Activity activity = Game.start();
        // a session the account server no longer knows, kept from an earlier run
        SPUtils.setCYIDSP(activity, "10000001");
        SPUtils.setCYSIDSP(activity, "0123456789abcdef01234567");
        Game.call("startLogin", "{}");
        JSONObject result = Game.await("LoginResult");
        assertEquals(0, result.getInt("result"));
        assertEquals("", result.getString("accountId"));
        assertEquals("ログインタイムアウト。操作をやり直してください。", result.getString("errorMsg"));
        // The refused session id is wiped from storage, so the next login does not reuse it.
        assertEquals("", SPUtils.getCYSIDSP(activity));
    }

    @Test
    public void networkFailureIsReported() throws Exception {
        Game.start();
        // Set after Game.start, because launch writes the backend's login URL into the same
        // property. Port 9 on loopback refuses the connection, so the request fails at the network
        // level.
        System.setProperty("game.login_url", "http://127.0.0.1:9/backstage/sdk/login/game");
        Game.call("startLogin", "{}");
        JSONObject result = Game.await("LoginResult");
        assertEquals(0, result.getInt("result"));
        assertEquals("ネットワークエラー", result.getString("errorMsg"));
    }

    @Test
    public void gameLoginAnswerWithoutTheAccountIsReportedAsAFailure() throws Exception {
        Game.start();
        // Port 0 takes any free port. Every path gets a 200 response with errorCode 0 and no
        // account data, which must still come back to Unity as a failure with an empty accountId.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"errorCode\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            System.setProperty("game.login_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Game.call("startLogin", "{}");
            JSONObject result = Game.await("LoginResult");
            assertEquals(0, result.getInt("result"));
            assertEquals("", result.getString("accountId"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound.
            server.stop(0);
        }
    }
}
