/*
 * Runs the account jobs of the AccountManager singleton against the account backend. Each call
 * goes through Host.call, which waits for the callback's text or ISDKException, and Host.code,
 * which turns that answer into 0 or the error code. Each test builds a new Host, and so a new
 * activity. The singleton and the backend keep their state between calls, so every test starts
 * with its own guest sign-in and then checks stored ids, take-over codes, bind info, the login
 * type, the server list and token checks.
 */
package com.ixraro.cyisdk.account;

import static com.ixraro.cyisdk.account.Host.call;
import static com.ixraro.cyisdk.account.Host.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ixraro.cyisdk.account.constant.PlatformConstants;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.manager.ServerListManager;
import com.ixraro.cyisdk.core.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Guest sign-in, take-over codes, and the account server's calls, through AccountManager. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Host host;
    /**
     * One instance for the whole process, so sign-in state left by an earlier test is still there.
     * Each test therefore signs in again before it relies on that state.
     */
    private final AccountManager am = AccountManager.getInstance();

    @Before
    public void setUp() {
        // A new Host per test gives a fresh activity and runs CheckUtil.checkInit on it before any
        // job.
        host = new Host();
    }

    private JSONObject guest() throws Exception {
        // A guest sign-in that answers with an ISDKException fails here with a ClassCastException,
        // not with an assert message.
        return new JSONObject((String) call(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Guest, cb)));
    }

    @Test
    public void guestSignInIsStoredRestoredAndCleaned() throws Exception {
        Object none = call(cb -> am.autoLogin(host.activity, cb));
        // Nothing has been stored yet, so autoLogin answers with error 99999 instead of ids.
        assertEquals(99999, code(none));

        JSONObject ids = guest();
        String cyid = ids.getString("cyid");
        // The guest's cyid is 8 characters long, and it is stored together with its cysid, which
        // the later calls read back.
        assertEquals(8, cyid.length());
        assertEquals(cyid, SPUtils.getCYIDSP(host.activity));
        assertEquals(ids.getString("cysid"), SPUtils.getCYSIDSP(host.activity));

        // With ids stored, autoLogin, getCYSID and login_Third all answer with the same JSON as
        // the sign-in, and isdk_accountInfo takes its cyid.
        assertEquals(ids.toString(), call(cb -> am.autoLogin(host.activity, cb)));
        assertEquals(ids.toString(), call(cb -> am.getCYSID(host.activity, cb)));
        assertEquals(ids.toString(), call(cb -> am.login_Third(host.activity, cb)));
        assertEquals(cyid, AccountManager.isdk_accountInfo.getCyId());

        // cleanToken erases the stored cyid (it reads back as ""), so autoLogin falls back to
        // 99999 again.
        am.cleanToken(host.activity);
        assertEquals(99999, code(call(cb -> am.autoLogin(host.activity, cb))));
        assertEquals("", SPUtils.getCYIDSP(host.activity));
        host.online(false);
        // Offline, getCYSID answers with the network error 90001, not with 99999.
        assertEquals(90001, code(call(cb -> am.getCYSID(host.activity, cb))));
        host.online(true);
        // With nothing stored and no callback, login_Third opens the login dialog instead of
        // answering.
        am.login_Third(host.activity, null);
        Host.idle();
        assertNotNull("the login screen opens when nothing is stored", ShadowDialog.getLatestDialog());

        // the same device signs in as the same guest again, in a new session
        JSONObject again = guest();
        // The guest identity follows the device: the same cyid comes back, but the new session has
        // a different cysid.
        assertEquals(cyid, again.getString("cyid"));
        assertNotEquals(ids.getString("cysid"), again.getString("cysid"));
    }

    @Test
    public void takeOverCodeMovesTheAccountToAnotherDevice() throws Exception {
        String cyid = guest().getString("cyid");
        host.online(false);
        // Each input is checked before the network. While offline, bad passwords such as "abc",
        // "abc_123", "abcdefghi" and "abc12" answer 10993, a six-digit code answers 10994, and
        // only the valid "abc123" reaches the network error 90001.
        assertEquals(10993, code(call(cb -> am.getTakeOverCode(host.activity, "abc", cb))));
        assertEquals(10993, code(call(cb -> am.getTakeOverCode(host.activity, "abc_123", cb))));
        assertEquals(10994, code(call(cb -> am.LoginWithTakeOverCode(host.activity, "123456", "abc123", cb))));
        assertEquals(10993, code(call(cb -> am.LoginWithTakeOverCode(host.activity, "1234567", "abc12", cb))));
        assertEquals(10993, code(call(cb -> am.updateTakeOverCodePassWord(host.activity, "abcdefghi", cb))));
        assertEquals(90001, code(call(cb -> am.getTakeOverCode(host.activity, "abc123", cb))));
        host.online(true);

        String code = (String) call(cb -> am.getTakeOverCode(host.activity, "abc123", cb));
        // An issued take-over code is exactly seven digits, and searchTakeOverCode lists it as a
        // one-element JSON array.
        assertTrue(code, code.matches("[0-9]{7}"));
        assertEquals("[\"" + code + "\"]", call(cb -> am.searchTakeOverCode(host.activity, cb)));

        // newDevice clears the device id and the stored sign-in, so the next guest sign-in gets a
        // different cyid.
        host.newDevice();
        String other = guest().getString("cyid");
        assertNotEquals(cyid, other);
        // Signing in with the code and its password moves the first account to this device and
        // stores its cyid here.
        JSONObject taken = new JSONObject((String) call(cb -> am.LoginWithTakeOverCode(host.activity, code, "abc123", cb)));
        assertEquals(cyid, taken.getString("cyid"));
        assertEquals(cyid, SPUtils.getCYIDSP(host.activity));
        // the account now plays as guest on this device
        am.cleanToken(host.activity);
        // After the take-over, a guest sign-in on this device gives the taken-over account, not
        // the device's own guest.
        assertEquals(cyid, guest().getString("cyid"));

        assertTrue(call(cb -> am.updateTakeOverCodePassWord(host.activity, "New789", cb)) instanceof String);
        // After the password change, the old password answers 10993 and the new one signs in.
        assertEquals(10993, code(call(cb -> am.LoginWithTakeOverCode(host.activity, code, "abc123", cb))));
        assertEquals(cyid, new JSONObject((String) call(cb -> am.LoginWithTakeOverCode(host.activity, code, "New789", cb))).getString("cyid"));
        // Picks a seven-digit code that cannot equal the issued one: if the issued code is
        // 9999999, 9999998 is used instead. So the code is well-formed but unknown, and the answer
        // is 10994.
        String unknown = code.equals("9999999") ? "9999998" : "9999999";
        assertEquals(10994, code(call(cb -> am.LoginWithTakeOverCode(host.activity, unknown, "New789", cb))));
    }

    @Test
    public void bindInfoLoginTypesAndServerList() throws Exception {
        String cyid = guest().getString("cyid");
        JSONObject info = new JSONObject((String) call(cb -> am.getBindInfo(host.activity, cb)));
        // A guest has no bindings yet, so bind_info is an empty array under the guest's cyid.
        assertEquals(0, info.getInt("code"));
        assertEquals(cyid, info.getJSONObject("info").getString("cyid"));
        assertEquals(0, info.getJSONObject("info").getJSONArray("bind_info").length());

        // loginType is reset to 0 first, and getLoginType runs with a null callback, so the test
        // waits for the stored value. The loop polls for up to 500 rounds of 20 ms, about 10 s,
        // until 15 is stored.
        am.loginType = 0;
        am.getLoginType(host.activity, null);
        for (int i = 0; i < 500 && SPUtils.getLoginType(host.activity) != 15; i++) {
            Host.idle();
            Thread.sleep(20);
        }
        assertEquals(15, am.loginType);
        assertEquals(15, SPUtils.getLoginType(host.activity));

        Bundle version = new Bundle();
        version.putString("app_version", "1.0.0");
        JSONObject list = new JSONObject((String) call(cb -> ServerListManager.getInstance().getServerList(host.activity, version, cb)));
        assertEquals("1.0.0", list.getString("app_version"));
        assertEquals("android", list.getString("os"));
        // The server list echoes app_version, names the os and gives a 14-digit time. A Bundle
        // without app_version is refused with code 400.
        assertTrue(list.getString("time").matches("[0-9]{14}"));
        assertEquals(2, list.getJSONArray("servers").length());
        Object refused = call(cb -> ServerListManager.getInstance().getServerList(host.activity, new Bundle(), cb));
        assertEquals(400, code(refused));
    }

    @Test
    public void accountServerRegistAndTokenChecks() throws Exception {
        JSONObject reg = new JSONObject((String) call(cb -> am.regist(host.activity, cb)));
        String uid = reg.getString("uid");
        // regist creates an account on the account server, and the next guest sign-in on this
        // device takes its uid as the cyid.
        assertEquals(uid, guest().getString("cyid"));
        String token = reg.getString("token");

        // the token is checked against the uid it was given for
        assertEquals(90000, code(call(cb -> am.getOpenId(host.activity, "1", token, PlatformConstants.PLATFORM_FACEBOOK, cb))));
        // Either a uid that does not match the token or a token that is not valid gives 90000.
        assertEquals(90000, code(call(cb -> am.getOpenId(host.activity, uid, "bad", PlatformConstants.PLATFORM_FACEBOOK, cb))));
    }
}
