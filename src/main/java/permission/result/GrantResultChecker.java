package permission.result;

import android.app.Activity;
import android.content.pm.PackageManager;

public class GrantResultChecker implements PermissionResultHandler {

    private static GrantResultChecker instance;

    public static GrantResultChecker getInstance(){
        if(null == instance)
            instance = new GrantResultChecker();

        return instance;
    }

    @Override
    public boolean onPermissionsResult(Activity context, String[] permissions, int[] grantResults) {
        // An empty results array grants nothing. Android can deliver empty arrays when the
        // request is interrupted. The permission names are never read.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }
}
