/*
 * Reduces a set of permission names to those the context does not currently hold, keeping the
 * input order, for RuntimePermissionHandler to decide what to request.
 */
package permission.check;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    /**
     * 権限取得に失敗した権限の一覧を取得する
     *
     * @param context     呼び出し元
     * @param permissions 取得する権限
     * @return 取得に失敗した権限の一覧
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {

        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            // Any result other than PERMISSION_GRANTED counts as denied; an empty input array
            // yields an empty list.
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }
}
