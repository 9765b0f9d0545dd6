/*
 * Runs the runtime permission flow against a Robolectric activity. With only the camera held,
 * RuntimePermissionHandler must return false and ask just for storage under the given request
 * code. GrantResultChecker must then answer true only when every result is granted. Once both are
 * held, a new request must return true without asking again.
 */
package permission.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.cyou.ywzd.gp.Game;
import com.cyou.ywzd.gp.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import permission.result.GrantResultChecker;

/** The permission package on the game's activity: ask for what is missing, then read the answer. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends GameTest {

    /**
     * The same pair goes to every call, while what the app holds changes during the test.
     */
    private static final String[] BOTH = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void asksOnlyForMissingPermissionsAndReadsTheResults() throws Exception {
        Activity activity = Game.start();
        // Only the camera is granted up front, so the request must leave it out and return false
        // because storage is still missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(RuntimePermissionHandler.getInstance().requestPermissions(activity, BOTH, 7));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        GrantResultChecker checker = GrantResultChecker.getInstance();
        // One denial among the results makes the whole answer false.
        assertFalse(checker.onPermissionsResult(activity, BOTH,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertTrue(checker.onPermissionsResult(activity, BOTH,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        // An empty results array, as from a cut-short request, must also read as not granted.
        assertFalse("an interrupted request grants nothing", checker.onPermissionsResult(activity, BOTH, new int[0]));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(RuntimePermissionHandler.getInstance().requestPermissions(activity, BOTH, 8));
        // The last request still has code 7, so the call with code 8 sent no new request.
        assertEquals("nothing more is asked", 7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
