/*
 * Drives the account dialogs through the static helpers in Screens on a signed-out host activity,
 * then asserts which screen is showing, what text it carries and what the SDK callbacks return.
 * The agreement screen is checked online and offline, the guest notice is checked both cancelled
 * and confirmed, and the login chooser is checked against loginType. The history screen is checked
 * for where each back press leads. Network loss is simulated through the Robolectric shadow of
 * ConnectivityManager, and the tests restore it before they finish.
 */
package com.ixraro.cyisdk.account.ui_manager;

import static com.ixraro.cyisdk.account.ui_manager.Screens.answer;
import static com.ixraro.cyisdk.account.ui_manager.Screens.await;
import static com.ixraro.cyisdk.account.ui_manager.Screens.back;
import static com.ixraro.cyisdk.account.ui_manager.Screens.find;
import static com.ixraro.cyisdk.account.ui_manager.Screens.findWith;
import static com.ixraro.cyisdk.account.ui_manager.Screens.get;
import static com.ixraro.cyisdk.account.ui_manager.Screens.into;
import static com.ixraro.cyisdk.account.ui_manager.Screens.onScreen;
import static com.ixraro.cyisdk.account.ui_manager.Screens.tap;
import static com.ixraro.cyisdk.account.ui_manager.Screens.text;
import static com.ixraro.cyisdk.account.ui_manager.Screens.waitFor;
import static com.ixraro.cyisdk.account.ui_manager.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyou.ywzd.gp.R;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.manager.AccountManager.CYISDKAccountUserAgreementType;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.util.CYISDKDBHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agreement, guest notice, login chooser and history screens, and where their buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Set again before each test, so no dialog or host carries over between tests.
     */
    private Activity act;
    /**
     * The network info saved by online(false), so online(true) can put it back.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        act = Screens.signedOutHost();
    }

    /**
     * Call online(false) before online(true): going offline stores the active info, and going
     * online reinstalls only that stored value. If online(true) ran first, network would still be
     * null and the device would stay offline.
     */
    private void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void agreementScreenShowsTheBackendText() throws Exception {
        AccountManager.showUserAgreementView(act, CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypeTermsOfService, "ja");
        waitFor(() -> findWith("利用規約") != null);
        back();
        // An empty onScreen() list after back() shows that the agreement dialog closed and did not
        // return to another screen.
        assertTrue(onScreen().isEmpty());
        AccountManager.showUserAgreementView(act, CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypePrivacyPolicy, "ja");
        waitFor(() -> findWith("プライバシーポリシー") != null);
        back();

        // the register screen's link opens it too, in the device's language
        AccountManager.getInstance().EmailBind_Third(act, into(new AtomicReference<>()));
        // The second tap is on the register screen's agreement link (xieyi4); the English title
        // below comes from that link, not from the "ja" calls above.
        tap(text(R.string.isdk_third_email_login_button_register));
        tap(text(R.string.isdk_third_email_reg_textView_xieyi4));
        waitFor(() -> findWith("Privacy Policy") != null);
        back();

        // offline, it says the text could not be loaded
        online(false);
        // The same Terms of Service call as at the start, now with no active network, so the error
        // text appears instead of the backend text.
        AccountManager.showUserAgreementView(act, CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypeTermsOfService, "ja");
        waitForText(text(R.string.isdk_third_email_reg_textView_xieyi_error));
        online(true);
    }

    @Test
    public void guestNoticeGoesBackToTheChooserOrSignsInAsGuest() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AccountManager.getInstance().login_Third(act, into(result));
        tap(text(R.string.isdk_third_login_guest_login));
        get(text(R.string.isdk_third_login_guest_title));
        // Cancel on the guest notice returns to the chooser, so the guest button can be tapped
        // again right away.
        tap(text(R.string.isdk_third_login_guest_cancel));
        tap(text(R.string.isdk_third_login_guest_login));

        // offline, the guest screen shows the failure and stays
        online(false);
        tap(text(R.string.isdk_third_login_guest_login_ok));
        // While offline the test only waits for "-90001" to show; the guest screen stays open for
        // the retry.
        waitFor(() -> findWith("-90001") != null);
        online(true);
        // The second confirm runs after the network is back, and its answer lands in result.
        tap(text(R.string.isdk_third_login_guest_login_ok));
        JSONObject ids = new JSONObject((String) await(result));
        waitFor(() -> onScreen().isEmpty());
        AtomicReference<Object> stored = new AtomicReference<>();
        // autoLogin reads back what the guest sign-in stored; stored is read with get() and no
        // await, so its callback must have run before autoLogin returns.
        AccountManager.getInstance().autoLogin(act, into(stored));
        assertEquals(ids.getString("cysid"), new JSONObject((String) stored.get()).getString("cysid"));
    }

    @Test
    public void chooserShowsTheLoginTypesAndSignsInThroughItsButtons() throws Exception {
        AccountManager.getInstance().initFacebook(act);
        AccountManager.getInstance().initGooglePlus(act);
        AtomicReference<Object> result = new AtomicReference<>();
        // With loginType 4 | 8 the Facebook and Google buttons are absent, as the two assertNull
        // checks show, and the guest button still shows.
        AccountManager.getInstance().loginType = 4 | 8;
        AccountManager.getInstance().login_Third(act, into(result));
        assertNull(find(text(R.string.isdk_third_login_fb_login)));
        assertNull(find(text(R.string.isdk_third_login_google_login)));
        get(text(R.string.isdk_third_login_guest_login));

        // email, with no saved address, opens the sign-in screen; its back returns to the chooser
        tap(text(R.string.isdk_third_login_email_login));
        get(text(R.string.isdk_third_email_login_button_login));
        // Widened before back() so the chooser shown again offers Google and Facebook, which the
        // taps below need.
        AccountManager.getInstance().loginType = 1 | 2 | 4 | 8;
        back();

        // Google and Facebook open their sign-in; a cancel shows on the chooser, a sign-in answers
        tap(text(R.string.isdk_third_login_google_login));
        answer(act, "email", null, "cancel");
        // The chooser stays open and shows the minus-prefixed Play Services cancel code.
        waitFor(() -> findWith("-" + com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.SIGN_IN_CANCELLED) != null);
        tap(text(R.string.isdk_third_login_fb_login));
        answer(act, "name", "Chooser Player", "ok");
        // Only the Facebook sign-in completes result; the earlier Google cancel did not fill it.
        assertTrue(new JSONObject((String) await(result)).has("cyid"));
        waitFor(() -> onScreen().isEmpty());
    }

    @Test
    public void historyBackAndAnotherAddressLeadWhereTheyCameFrom() throws Exception {
        ISDK_AccountInfo saved = new ISDK_AccountInfo();
        saved.setEmailName("saved@example.com");
        saved.setCyId("90000001");
        saved.setCySid("sid1");
        // Marked as e-mail bound so the chooser's e-mail button leads to the history list rather
        // than the sign-in screen.
        saved.setBindEmail(true);
        CYISDKDBHelper.getInstance(act).add(saved);

        AccountManager.getInstance().login_Third(act, into(new AtomicReference<>()));
        tap(text(R.string.isdk_third_login_email_login));
        get(text(R.string.isdk_third_loginhistory_title));
        // Back from the history returns to the chooser, which the next tap depends on.
        back();
        tap(text(R.string.isdk_third_login_email_login));
        tap(text(R.string.isdk_third_loginhistory_login_another));
        get(text(R.string.isdk_third_email_login_button_login));
        // Back from a sign-in opened through "another address" returns to the history list, where
        // the saved address shows.
        back();
        get("saved@example.com");
        back();
        get(text(R.string.isdk_third_login_guest_login));
        // Only the chooser is left, so each back above closed exactly one screen.
        assertEquals(1, onScreen().size());
        // Closed by hand so the next call opens on an empty stack.
        onScreen().get(0).dismiss();

        // opened by the game (switchEmailAccount), back just closes
        AccountManager.getInstance().switchAccountWithEmail(act, into(new AtomicReference<>()));
        get("saved@example.com");
        back();
        // Opened directly by the game, the history has nothing under it, so back leaves no dialog.
        assertTrue(onScreen().isEmpty());

        // with no saved address it opens the sign-in screen; Register's back returns there
        CYISDKDBHelper.getInstance(act).delete("90000001");
        AccountManager.getInstance().switchAccountWithEmail(act, into(new AtomicReference<>()));
        tap(text(R.string.isdk_third_email_login_button_register));
        get(text(R.string.isdk_third_email_reg_button_reg));
        back();
        get(text(R.string.isdk_third_email_login_button_login));
    }
}
