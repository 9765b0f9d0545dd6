/*
 * Opens each screen Unity can ask for and checks what the player sees and what follows. The exit
 * dialog appears both from the back key and from showExitDialog, and only its submit button
 * finishes the activity. The user agreement picks its page from type. Rating shows a dialog that
 * opens the store listing and raises the rate counter. The tweet composer is started with the
 * game's text.
 */
package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ui.dialog.ExitDialog;

/** The screens Unity opens: exit, user agreement, rating and the tweet composer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends GameTest {

    @Test
    public void backAsksBeforeExit() throws Exception {
        MainActivity activity = Game.start();
        // Back does not finish the activity directly; it shows the exit dialog first.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        assertEquals("ゲームを終了しますか？", ((TextView) exit.findViewById(R.id.content)).getText().toString());
        assertEquals("キャンセル", ((TextView) exit.findViewById(R.id.cancel)).getText().toString());
        // Cancel only dismisses; the activity keeps running.
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // Unity's call reaches the same dialog type, this time closed with submit.
        Game.call("showExitDialog", "{}");
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.submit).performClick();
        assertFalse(exit.isShowing());
        // Submit both closes the dialog and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementShowsTermsForType1ElsePrivacy() throws Exception {
        Game.start();
        // Type 1 selects the terms page. Any other type, 2 here, selects the privacy page.
        Game.call("showUserAgreement", "{\"type\":1}");
        assertTrue(awaitText("利用規約"));
        ShadowDialog.getLatestDialog().dismiss();
        Game.call("showUserAgreement", "{\"type\":2}");
        assertTrue(awaitText("プライバシーポリシー"));
    }

    @Test
    public void rateOpensTheStoreAndCountsIt() throws Exception {
        MainActivity activity = Game.start();
        Game.call("rateGame", "{}");
        // The rating dialog is shown through the main looper, so it exists only after idling.
        Game.idle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=com.cyou.ywzd.gp"));
        // One positive click leaves the count for type 1 at 1.
        assertEquals(1, CYISDKPlatform.getInstance().getRateTimes(activity, 1));
    }

    @Test
    public void shareToTwitterOpensTheComposerWithTheGameTweet() throws Exception {
        MainActivity activity = Game.start();
        Game.call("shareToTwitter", "{}");
        // The composer is started as a plain activity, carrying the tweet text and the link as
        // extras.
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("#道市長—世界制覇を目指せ", composer.getStringExtra("text"));
        assertEquals("https://game.example/", composer.getStringExtra("url"));
    }

    /** Whether a shown dialog has a text that contains this, waited for (at most 10 s). */
    private static boolean awaitText(String part) throws Exception {
        // Up to 500 tries 20 ms apart, about 10 s, since the agreement text may load after the
        // dialog first appears.
        for (int i = 0; i < 500; i++) {
            Game.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is searched, through its whole view tree.
            if (dialog != null && has(dialog.getWindow().getDecorView(), part)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Depth first: true at the first TextView whose text contains part, and false once every child
     * of every ViewGroup has been checked.
     */
    private static boolean has(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
