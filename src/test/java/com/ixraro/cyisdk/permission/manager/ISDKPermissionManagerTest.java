/*
 * Exercises ISDKPermissionManager's storage and single-permission requests under Robolectric.
 * Rationale and grants are set through the shadow package manager and application. System answers
 * are delivered by calling CYISDKPlatform.onRequestPermissionsResult, or, for a MainActivity from
 * Game.start, by returning a result to the activity's permission request intent. Returns from the
 * settings screen arrive through onActivityResult with request code 3. All results go to one
 * PermissionCallback that appends "success" or "error" to a list, which the tests compare as a
 * string.
 */
package com.ixraro.cyisdk.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cyou.ywzd.gp.Game;
import com.cyou.ywzd.gp.MainActivity;
import com.ixraro.cyisdk.core.callback.PermissionCallback;
import com.ixraro.cyisdk.game.CYISDKPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ISDKPermissionManagerTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The platform's values for PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED.
     */
    private static final int DENIED = -1;
    private static final int GRANTED = 0;

    private Activity activity;
    private ShadowActivity shadowActivity;
    /**
     * A singleton; the tests send the system's answers through CYISDKPlatform and expect them to
     * reach it.
     */
    private final ISDKPermissionManager manager = ISDKPermissionManager.getInstance();
    private final List<String> results = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void success() {
            results.add("success");
        }

        @Override
        public void error() {
            results.add("error");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    private void rationale(boolean show) {
        // Sets what shouldShowRequestPermissionRationale returns. true stands for a permission
        // denied once; false after an earlier request stands for one denied for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, show);
    }

    private void grant() {
        // After this, a permission check reports storage as granted, so the manager answers
        // without asking.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Button handlers can post further work, such as a new request or dialog, so the looper is
        // drained before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAndSetPermissionsRequestStorageAndReportTheAnswer() {
        // First request (no rationale yet): init shows the system request.
        manager.init(activity, "権限", "ストレージの権限が必要です", "終了", "設定へ", true, false);
        // Storage requests use code 4.
        assertEquals(4, shadowActivity.getLastRequestedPermission().requestCode);
        CYISDKPlatform.getInstance().onRequestPermissionsResult(4, new String[]{STORAGE}, new int[]{DENIED});

        // Asked before and no rationale (denied for good): the SDK's dialog with the texts it was
        // given; without toSet, its right button reports the denial to the caller's callback.
        manager.setPermissions(4, new String[]{STORAGE}, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ストレージの権限が必要です", shadowOf(dialog).getMessage().toString());
        // The positive button is the dialog's right one.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[error]", results.toString());

        // Once denied, the system request is shown, and its answer comes back through the platform.
        rationale(true);
        manager.setPermissions(4, new String[]{STORAGE}, callback);
        assertEquals(4, shadowActivity.getLastRequestedPermission().requestCode);
        CYISDKPlatform.getInstance().onRequestPermissionsResult(4, new String[]{STORAGE}, new int[]{DENIED});
        assertEquals("[error, error]", results.toString());

        grant();
        manager.setPermissions(4, new String[]{STORAGE}, callback);
        // Already granted, the request reports success at once without asking the system.
        assertEquals("[error, error, success]", results.toString());
    }

    /** The player answers the system's request for storage; the answer comes back as the system sends it. */
    private int answerSystemRequest(Activity game, int result) {
        // On this activity the permission request is started as an activity for result; the answer
        // uses the platform's names and results extras.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        return asked.requestCode;
    }

    @Test
    public void setPermissionsReportsTheGrantMadeInTheSettingsScreen() throws Exception {
        // Game.close in the finally block ends the game even when an assertion fails.
        MainActivity game = Game.start();
        // a new process: the manager holds no earlier request
        Field instance = ISDKPermissionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ISDKPermissionManager manager = ISDKPermissionManager.getInstance();
        try {
            manager.init(game, "権限", "ストレージの権限が必要です", "終了", "設定へ", true, true);
            rationale(true);
            // init's own request is answered with a denial while the rationale flag is true.
            answerSystemRequest(game, DENIED);
            manager.setPermissions(9, new String[]{STORAGE}, callback);
            rationale(false);
            // The new request uses the caller's code 9, and it is denied with no rationale, which
            // counts as denied for good.
            assertEquals(9, answerSystemRequest(game, DENIED));

            // Denied for good: the dialog's button opens the app's settings, where the player grants it.
            manager.setPermissions(9, new String[]{STORAGE}, callback);
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
            // The settings screen is started with code 3.
            assertEquals(3, settings.requestCode);
            grant();
            // The result code is RESULT_CANCELED, yet success is reported, because the outcome
            // follows the grant and not the result code.
            shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            // The error comes from the denial at code 9, and the success from the settings screen.
            assertEquals("[error, success]", results.toString());
        } finally {
            Game.close();
        }
    }

    @Test
    public void requestPermissionShowsTheSystemRequestAndReportsItsAnswer() {
        manager.requestPermission(activity, Manifest.permission.CAMERA, 7, callback);
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        // The caller's own request code and permission are passed on unchanged.
        assertEquals(7, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // An answer to another request is not this caller's.
        CYISDKPlatform.getInstance().onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{DENIED});
        assertEquals("[]", results.toString());
        CYISDKPlatform.getInstance().onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        assertEquals("[success]", results.toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        manager.requestPermission(activity, Manifest.permission.CAMERA, 7, callback);
        // Already granted, the request succeeds at once without a new system request.
        assertEquals("[success, success]", results.toString());
    }

    @Test
    public void requestSDCardPermissionExplainsAndReportsThroughRequestAndSettings() {
        Bundle texts = new Bundle();
        texts.putString("title", "権限");
        texts.putString("msg", "設定画面で許可してください");
        texts.putString("leftButton", "終了");
        texts.putString("rightButton", "設定へ");
        // These two keys give the button and message of the dialog that explains the request after
        // one denial; "rightButton" and "msg" are used when the permission is denied for good.
        texts.putString("rightToAuthButton", "許可する");
        texts.putString("rightToAuthMsg", "データの保存に必要です");

        manager.requestSDCardPermission(activity, texts, callback);
        // requestSDCardPermission asks with code 4 right away.
        assertEquals(4, shadowActivity.getLastRequestedPermission().requestCode);

        // Denied once: the SDK explains why and asks again.
        rationale(true);
        CYISDKPlatform.getInstance().onRequestPermissionsResult(4, new String[]{STORAGE}, new int[]{DENIED});
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("データの保存に必要です", shadowOf(explain).getMessage().toString());
        ShadowActivity.PermissionsRequest first = shadowActivity.getLastRequestedPermission();
        click(explain, DialogInterface.BUTTON_POSITIVE);
        // The right button of the explaining dialog sends a new request with code 4 and reports
        // nothing yet.
        assertNotSame(first, shadowActivity.getLastRequestedPermission());
        assertEquals(4, shadowActivity.getLastRequestedPermission().requestCode);
        assertEquals("[]", results.toString());

        // Denied for good: the dialog sends the player to the app's settings (code 3).
        rationale(false);
        CYISDKPlatform.getInstance().onRequestPermissionsResult(4, new String[]{STORAGE}, new int[]{DENIED});
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("設定画面で許可してください", shadowOf(missing).getMessage().toString());
        click(missing, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
        assertEquals(3, settings.requestCode);
        // Opens the app's own details page in the system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // Back without granting: the denial is reported, and the dialog asks again.
        CYISDKPlatform.getInstance().onActivityResult(activity, 3, Activity.RESULT_CANCELED, new Intent());
        // A new dialog replaces the one that was clicked.
        assertNotSame(missing, ShadowAlertDialog.getLatestAlertDialog());

        // Granted there: the answer comes back through onActivityResult.
        grant();
        CYISDKPlatform.getInstance().onActivityResult(activity, 3, Activity.RESULT_CANCELED, new Intent());
        assertEquals("[success]", results.toString());
    }

    @Test
    public void storageRequestWithoutCallbackAsksAgainOnlyWhileTheSystemWouldShowIt() {
        Bundle texts = new Bundle();
        texts.putString("title", "権限");
        // This overload takes no callback; it is given only a title, plus two flags.
        manager.requestSDCardPermission(activity, texts, true, false);
        rationale(true);
        CYISDKPlatform.getInstance().onRequestPermissionsResult(4, new String[]{STORAGE}, new int[]{DENIED});
        ShadowActivity.PermissionsRequest again = shadowActivity.getLastRequestedPermission();
        // After one denial, the same code is requested again without any dialog.
        assertEquals(4, again.requestCode);

        // Denied for good: the system answers at once, and nothing is asked again.
        rationale(false);
        CYISDKPlatform.getInstance().onRequestPermissionsResult(4, new String[]{STORAGE}, new int[]{DENIED});
        // The same request object means no new request was made.
        assertSame(again, shadowActivity.getLastRequestedPermission());
    }
}
