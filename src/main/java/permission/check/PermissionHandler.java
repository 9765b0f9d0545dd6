package permission.check;

import android.app.Activity;

/**
 * A false return means a request may have been started. Its outcome arrives later through the
 * activity's permission result callback.
 */
public interface PermissionHandler {

    /**
     * 権限の取得を試みる
     *
     * @param activity    呼び出し元
     * @param permissions 取得する権限
     * @param requestCode 取得後のコールバックに使用するコード
     * @return 権限が既に取得されている場合 {@literal true}
     */
    boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
