/*
 * Asks the system only for permissions not yet held, through a lazily created shared instance.
 * Below Android M it reports success without checking. Otherwise it asks PermissionChecker which
 * permissions are missing and, if any are, starts the system request and returns false, with the
 * outcome arriving later in the activity's result callback under requestCode.
 */
package permission.check;

import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class RuntimePermissionHandler implements PermissionHandler {

    private static RuntimePermissionHandler instance;

    public static RuntimePermissionHandler getInstance(){
        if(null == instance)
            instance = new RuntimePermissionHandler();

        return instance;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return requestMissingPermissions(activity, permissions, requestCode);
    }

    /**
     * 権限の取得を試みる。取得に失敗しているまたは取得されていない権限のみ取得しなおす
     *
     * @param activity    呼び出し元
     * @param permissions 取得する権限
     * @param requestCode 取得後のコールバックに使用するコード
     * @return 権限が全て取得されている場合 {@literal true}
     */
    private boolean requestMissingPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> deniedPermissions = PermissionChecker.getDeniedPermissions(activity, permissions);
        // An empty list, including when permissions itself is empty, means nothing to ask, so no
        // dialog is shown.
        if (deniedPermissions.size() == 0) {
            return true;
        }
        // Only the missing ones are requested, e.g. CAMERA and RECORD_AUDIO with CAMERA already
        // held asks for RECORD_AUDIO alone; false here means pending, not refused.
        ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        return false;
    }
}
