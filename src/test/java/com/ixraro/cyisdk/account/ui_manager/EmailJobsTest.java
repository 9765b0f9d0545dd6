/*
 * Runs the e-mail account jobs end to end through the SDK dialogs: registering after an unknown
 * address, resetting a password and signing in from the history, and binding an address to a guest
 * account. It also covers switching between saved addresses and deleting one. Each test types into
 * fields and taps buttons through Screens, and reads the verification code the backend stub issued
 * from a stub endpoint. It then checks the JSON handed to the callback against the local account
 * database and autoLogin. Helpers for new addresses, codes, the agreement tick and registration
 * without the UI are shared between tests.
 */
package com.ixraro.cyisdk.account.ui_manager;

import static com.ixraro.cyisdk.account.ui_manager.Screens.await;
import static com.ixraro.cyisdk.account.ui_manager.Screens.find;
import static com.ixraro.cyisdk.account.ui_manager.Screens.get;
import static com.ixraro.cyisdk.account.ui_manager.Screens.into;
import static com.ixraro.cyisdk.account.ui_manager.Screens.later;
import static com.ixraro.cyisdk.account.ui_manager.Screens.onScreen;
import static com.ixraro.cyisdk.account.ui_manager.Screens.tap;
import static com.ixraro.cyisdk.account.ui_manager.Screens.text;
import static com.ixraro.cyisdk.account.ui_manager.Screens.type;
import static com.ixraro.cyisdk.account.ui_manager.Screens.waitFor;
import static com.ixraro.cyisdk.account.ui_manager.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyou.ywzd.gp.Backend;
import com.cyou.ywzd.gp.R;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.util.CYISDKDBHelper;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The e-mail jobs, driven through the account dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EmailJobsTest {

    /**
     * A fresh signed-out host for each test, from Screens.signedOutHost().
     */
    private Activity act;

    @Before
    public void setUp() throws Exception {
        act = Screens.signedOutHost();
    }

    static String newEmail() {
        // nanoTime makes each address new to the backend, so it is treated as unknown (101) rather
        // than already registered (201).
        return "ui" + System.nanoTime() + "@example.com";
    }

    static String sentCode(String email) throws Exception {
        // The stub returns JSON whose "code" field holds the last code sent to that address; tests
        // type it into the verification field.
        return new JSONObject(Backend.get("/stub/account/emailcode?email=" + email)).getString("code");
    }

    /** Taps the agreement tick: the image button that starts the agreement row. */
    static void tickAgreement() throws Exception {
        // The tick has no text of its own, so it is reached as child 0 of the row that holds the
        // xieyi2 text.
        tap(((ViewGroup) get(text(R.string.isdk_third_email_reg_textView_xieyi2)).getParent()).getChildAt(0));
    }

    /** An e-mail account registered through the SDK's own calls; its cyid. */
    String register(String email, String password) throws Exception {
        // emailCodeSend reports through NewAccountCallback, not through into(), so sent holds a
        // message string on success and the ISDKException on failure.
        AtomicReference<Object> sent = new AtomicReference<>();
        AccountManager.getInstance().emailCodeSend(act, new JSONObject().put("email", email).put("sendtype", 3),
                new NewAccountCallback() {
                    public void onSuccess(int code, String msg) {
                        sent.set(msg);
                    }

                    public void onError(ISDKException e) {
                        sent.set(e);
                    }
                });
        // The instanceof check fails the test when onError ran, before a registration is tried
        // with no code sent.
        assertTrue(await(sent) instanceof String);
        AtomicReference<Object> reg = new AtomicReference<>();
        AccountManager.getInstance().emailRegAndBind(act, true, new JSONObject().put("email", email)
                .put("verifycode", sentCode(email)).put("password", password), into(reg));
        return new JSONObject((String) await(reg)).getString("cyid");
    }

    /**
     * Reads the cyid autoLogin reports from storage, for checking which account the SDK kept after
     * sign-in.
     */
    static String storedCyid(Activity act) throws Exception {
        AtomicReference<Object> ids = new AtomicReference<>();
        AccountManager.getInstance().autoLogin(act, into(ids));
        // ids is read with get() and no await, so autoLogin must answer before it returns.
        return new JSONObject((String) ids.get()).getString("cyid");
    }

    @Test
    public void registerFromTheLoginScreenAfterAnUnknownEmail() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AccountManager.getInstance().login_Third(act, into(result));
        tap(text(R.string.isdk_third_login_email_login));

        // the sign-in screen checks the address, then the password length
        String email = newEmail();
        // The invalid address is refused first (242), and the short password (245) is tried only
        // once the address is valid.
        type(text(R.string.isdk_third_email_login_editText_email), "not-an-address");
        type(text(R.string.isdk_third_email_login_editText_password), "secret1");
        tap(text(R.string.isdk_third_email_login_button_login));
        get(text(R.string.isdk_errormessage_242));
        type(text(R.string.isdk_third_email_login_editText_email), email);
        type(text(R.string.isdk_third_email_login_editText_password), "abc");
        tap(text(R.string.isdk_third_email_login_button_login));
        get(text(R.string.isdk_errormessage_245));

        // an unknown address (101) leads to registration, with the address filled in
        type(text(R.string.isdk_third_email_login_editText_password), "secret1");
        tap(text(R.string.isdk_third_email_login_button_login));
        // The error shows together with its code in parentheses, and the test expects the register
        // screen to open with the typed address carried over.
        waitForText(text(R.string.isdk_errormessage_101) + "(101)");
        assertEquals(email, get(text(R.string.isdk_third_email_reg_editText_email)).getText().toString());

        // the code is sent, the button counts 60 s down, then offers to send again; the notice fades away
        TextView codeButton = get(text(R.string.isdk_third_email_reg_button_verifyCode));
        tap(codeButton);
        waitForText(text(R.string.isdk_errormessage_10998));
        // Right after the send the button shows seconds left, for example "60s" or "59s", and
        // stays disabled.
        assertTrue(codeButton.getText().toString().matches("[1-6]?[0-9]s"));
        assertFalse(codeButton.isEnabled());
        // 61 s of scheduler time runs past the 60 s countdown, so the button reads "get code
        // again" and is enabled again.
        later(61_000);
        assertEquals(text(R.string.isdk_bindemail_getcodeagain_button), codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
        assertNull(find(text(R.string.isdk_errormessage_10998)));

        // the register screen checks the code length, the password and the agreement tick
        type(text(R.string.isdk_third_email_reg_editText_verifycode), "12345");
        type(text(R.string.isdk_third_email_reg_editText_password), "secret22");
        tap(text(R.string.isdk_third_email_reg_button_reg));
        get(text(R.string.isdk_errormessage_403));
        type(text(R.string.isdk_third_email_reg_editText_verifycode), sentCode(email));
        // The right code alone is not enough: with the agreement unticked, the notice shows and no
        // registration happens.
        tap(text(R.string.isdk_third_email_reg_button_reg));
        get(text(R.string.isdk_third_email_reg_textView_xieyi_Notice));
        tickAgreement();
        tap(text(R.string.isdk_third_email_reg_button_reg));

        JSONObject account = new JSONObject((String) await(result));
        assertEquals(email, account.getString("email"));
        waitFor(() -> onScreen().isEmpty());
        // The local database row for the new address carries the same cyid the callback returned.
        assertEquals(account.getString("cyid"), CYISDKDBHelper.getInstance(act).queryData(email).getCyId());
    }

    @Test
    public void signInFromTheHistoryAfterResettingThePassword() throws Exception {
        String email = newEmail();
        // Registered without the UI, so the address is already known and saved before the screens
        // open.
        String cyid = register(email, "oldpass1");
        AccountManager.getInstance().cleanToken(act);
        AtomicReference<Object> result = new AtomicReference<>();
        AccountManager.getInstance().login_Third(act, into(result));
        tap(text(R.string.isdk_third_login_email_login));
        get(email);
        tap(text(R.string.isdk_third_loginhistory_login_another));

        // registering a known address (201) goes back to sign-in with the address filled in
        tap(text(R.string.isdk_third_email_login_button_register));
        type(text(R.string.isdk_third_email_reg_editText_email), email);
        tap(text(R.string.isdk_third_email_reg_button_verifyCode));
        // The code request on the register screen answers 201 for a known address and returns to
        // sign-in with it filled in.
        waitForText(text(R.string.isdk_errormessage_201) + "(201)");
        assertEquals(email, get(text(R.string.isdk_third_email_login_editText_email)).getText().toString());
        tap(text(R.string.isdk_third_email_login_forgetpassword));

        // the reset screen: a code of the reset kind to the address, then the new password
        type(text(R.string.isdk_third_email_reg_editText_email), email);
        tap(text(R.string.isdk_third_email_reg_button_verifyCode));
        waitForText(text(R.string.isdk_errormessage_10998));
        type(text(R.string.isdk_third_email_reg_editText_verifycode), sentCode(email));
        type(text(R.string.isdk_third_email_reg_editText_password), "newpass22");
        // A reset-kind code for the address plus the new password; success shows a message, and
        // back() returns to sign-in.
        tap(text(R.string.isdk_third_email_reg_button_setpassword));
        waitForText(text(R.string.isdk_setPassword_success));
        Screens.back();

        // back on the sign-in screen: the old password is refused, the new one signs in
        type(text(R.string.isdk_third_email_login_editText_email), email);
        type(text(R.string.isdk_third_email_login_editText_password), "oldpass1");
        tap(text(R.string.isdk_third_email_login_button_login));
        // The old password now fails with message 102, shown here followed by "-102".
        waitForText(text(R.string.isdk_errormessage_102) + "-102");
        type(text(R.string.isdk_third_email_login_editText_password), "newpass22");

        // the eye shows the password as text that can still be typed, and masks it again
        TextView password = get("newpass22");
        // In the password row the eye toggle is child 2.
        View eye = ((ViewGroup) password.getParent()).getChildAt(2);
        tap(eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        tap(text(R.string.isdk_third_email_login_button_login));
        // The reset kept the account: signing in with the new password returns the cyid from the
        // registration.
        assertEquals(cyid, new JSONObject((String) await(result)).getString("cyid"));
        waitFor(() -> onScreen().isEmpty());
        assertEquals(cyid, storedCyid(act));
    }

    @Test
    public void bindToTheGuestThenSwitchAndDeleteSavedAccounts() throws Exception {
        AtomicReference<Object> guest = new AtomicReference<>();
        // getDeviceId creates and signs in a guest account; its cyid is what the bind is expected
        // to keep.
        AccountManager.getInstance().getDeviceId(act, into(guest));
        String guestCyid = new JSONObject((String) await(guest)).getString("cyid");

        // bindEmail: an address new to the server goes on to registration, bound to the guest account
        String a = newEmail();
        AtomicReference<Object> bound = new AtomicReference<>();
        AccountManager.getInstance().EmailBind_Third(act, into(bound));
        type(text(R.string.isdk_third_email_login_editText_email), a);
        type(text(R.string.isdk_third_email_login_editText_password), "secret1");
        tap(text(R.string.isdk_third_email_login_button_login));
        waitForText(text(R.string.isdk_errormessage_101) + "(101)");
        // After the 101 redirect the address is already in the register field, so only the code,
        // the password and the tick are needed.
        tap(text(R.string.isdk_third_email_reg_button_verifyCode));
        waitForText(text(R.string.isdk_errormessage_10998));
        type(text(R.string.isdk_third_email_reg_editText_verifycode), sentCode(a));
        type(text(R.string.isdk_third_email_reg_editText_password), "secret1");
        tickAgreement();
        tap(text(R.string.isdk_third_email_reg_button_reg));
        JSONObject bind = new JSONObject((String) await(bound));
        // The bind result has the guest's cyid with the new address, so no separate account was
        // made for it.
        assertEquals(guestCyid, bind.getString("cyid"));
        assertEquals(a, bind.getString("email"));
        waitFor(() -> onScreen().isEmpty());

        // another address signs in here; switchEmailAccount lists both and switches back to the first
        String b = newEmail();
        // Registered without the UI, so both addresses are saved and b is the one signed in before
        // the switch.
        register(b, "secret2");
        AtomicReference<Object> switched = new AtomicReference<>();
        AccountManager.getInstance().switchAccountWithEmail(act, into(switched));
        get(b);
        tap(a);
        // Tapping a in the list signs in to the guest account that a was bound to.
        assertEquals(guestCyid, new JSONObject((String) await(switched)).getString("cyid"));
        waitFor(() -> onScreen().isEmpty());
        assertEquals(guestCyid, storedCyid(act));

        // a saved address is deleted only after the warning's OK
        AccountManager.getInstance().switchAccountWithEmail(act, into(new AtomicReference<>()));
        // Each history row holds the address text with its delete button as child 1.
        View delete = ((ViewGroup) get(b).getParent()).getChildAt(1);
        tap(delete);
        tap(text(R.string.isdk_warning_delete_cancel));
        // Cancel on the warning leaves the saved row in the database.
        assertEquals(b, CYISDKDBHelper.getInstance(act).queryData(b).getEmailName());
        tap(delete);
        get(text(R.string.isdk_warning_delete_notice_message));
        tap(text(R.string.isdk_warning_delete_ok));
        assertNull(find(b));
        // OK removes the address from both the list and the database, while the other saved
        // address stays listed.
        assertNull(CYISDKDBHelper.getInstance(act).queryData(b));
        get(a);
    }
}
