package permission.result;

import android.app.Activity;

/**
 * Both arrays are matched by index: result i belongs to permission i.
 */
public interface PermissionResultHandler {

    /**
     * 権限の取得結果を処理する
     *
     * @param context           呼び出し元
     * @param permissions       要求した権限
     * @param grantResults      各権限の取得結果
     * @return 全ての権限が取得された場合 {@literal true}
     */
    boolean onPermissionsResult(Activity context, String[] permissions, int[] grantResults);
}
