/*
 * Singleton that drives Android runtime permission requests, centred on external storage write
 * access, and the dialogs shown when a request is refused. Callers first store dialog texts and
 * flags through init or a requestSDCardPermission variant. A request path (setPermissions,
 * requestPermission or showDialogOrRequest) then records the permission set, request code and
 * callback in shared fields. The host Activity must forward onRequestPermissionsResult and
 * onActivityResult here, because outcomes reach the callback only through them. A refusal leads to
 * a new system request, a dialog offering the app settings screen, or an exit that kills the
 * process, depending on the rationale state and the showDialog and toSet flags.
 */
package com.ixraro.cyisdk.permission.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixraro.cyisdk.core.callback.PermissionCallback;

import java.util.Arrays;

public class ISDKPermissionManager {
  /**
   * Log tag used for every message from this class.
   */
  private String PERMISSONTAG = "ISDKPermission";
  private static ISDKPermissionManager instance;
  private String title;
  private String msg;
  private String leftButton;
  private String rightButton;
  private String noticeButton;
  private String rightToAuthButton;
  private String rightToAuthMsg;
  /**
   * Single permission named by the last requestPermission(Context, ...) call; onActivityResult and
   * the SD card error callbacks compare it with the storage permission.
   */
  private String requestPermission;
  /**
   * onRequestPermissionsResult ignores results whose code differs from this one.
   */
  private int requestPermissionCode;
  private Context context;
  /**
   * Receives only the all-granted success from checkPermissions.
   */
  private PermissionCallback callback;
  /**
   * Receives the outcomes of system requests, returns from settings and dialog buttons;
   * setPermissions points it at the same object as callback.
   */
  private PermissionCallback newCallback;
  /**
   * setPermissions reports error while this is false.
   */
  private boolean isInit;
  /**
   * checkPermissions, checkPermissionsRationale and onActivityResult iterate this, so a request
   * path must set it before they run.
   */
  private String[] permissions = null;
  /**
   * Allows the settings dialog from onActivityResult and the notice from showDialogOrRequest.
   */
  private boolean showDialog;
  /**
   * Chooses what the settings dialog's right button does: open app settings when true, report
   * error when false.
   */
  private boolean toSet;

  private String noticeMsg;

  private ISDKPermissionManager() {

  }

  private boolean checkIsBind() {
    SharedPreferences sp = context.getSharedPreferences("isdkSp", Context.MODE_PRIVATE);
    return sp.getBoolean("isBind", false);
  }

  /**
   * Lazily creates one shared instance, so every caller reads and overwrites the same context,
   * callbacks and texts.
   */
  public static ISDKPermissionManager getInstance() {
    if (instance == null) {
      instance = new ISDKPermissionManager();
    }
    return instance;
  }

  private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
    Log.d(PERMISSONTAG, "hasAllPermissionsGranted");
    for (int grantResult : grantResults) {
      // Only -1 counts as a denial. An empty result array (an interrupted request) grants nothing.
      if (grantResult == PackageManager.PERMISSION_DENIED) {
        return false;
      }
    }
    return grantResults.length > 0;
  }

  /**
   * Runtime permissions start at API 23; below that they are granted at install, so the request
   * paths report success at once.
   */
  private boolean isMarshmallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Used once a permission is denied for good. It is not cancelable, so the user must pick: the
   * left button reports error and ends the process, and the right one opens settings (casting
   * context to Activity) or only reports error.
   */
  private void showMissingPermissionDialog() {
    Log.d(PERMISSONTAG, "showMissingPermissionDialog");
    if (context == null) {
      Log.e(PERMISSONTAG, "showMissingPermissionDialog context is null !");
      return;
    }
    Builder builder = new Builder(context);
    builder.setTitle(this.title);
    builder.setMessage(this.msg);
    builder.setCancelable(false);
    builder.setNegativeButton(this.leftButton, new android.content.DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        Log.d(PERMISSONTAG, "exitGame");
        newCallback.error();
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    });
    builder.setPositiveButton(this.rightButton, new android.content.DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (toSet) {
          startAppSettings((Activity) context);
        } else {
          newCallback.error();
        }
      }
    });
    builder.show();
  }


  /**
   * Gentler notice for showDialogOrRequest. Its button asks again with code 4 while a rationale is
   * still allowed; otherwise it moves on to the settings dialog when showDialog is set, and in any
   * other case reports error through newCallback.
   */
  private void showMissingPermissionNotice() {
    Log.d(PERMISSONTAG, "showMissingPermissionDialog");
    if (context == null) {
      Log.e(PERMISSONTAG, "showMissingPermissionDialog context is null !");
      return;
    }
    Builder builder = new Builder(context);
    builder.setTitle(this.title);
    builder.setMessage(this.noticeMsg);
    builder.setCancelable(false);
    builder.setPositiveButton(this.noticeButton, new android.content.DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (checkPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          if (context != null) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            return;
          }
        } else if (showDialog) {
          showMissingPermissionDialog();
          return;
        }
        newCallback.error();
      }
    });
    builder.show();
  }

  /**
   * For a storage denial the user can still reverse: the right button repeats the system request
   * with code 4, and the left reports error and kills the process.
   */
  private void showSDCardAuthPermissionDialog() {
    Log.d(PERMISSONTAG, "showAuthPermissionDialog");

    if (context == null) {
      Log.e(PERMISSONTAG, "showAuthPermissionDialog context is null !");
      return;
    }
    Builder builder = new Builder(context);
    builder.setTitle(this.title);
    builder.setMessage(this.rightToAuthMsg);
    builder.setCancelable(false);
    builder.setNegativeButton(this.leftButton, new android.content.DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        Log.d(PERMISSONTAG, "exitGame");
        newCallback.error();
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    });
    builder.setPositiveButton(this.rightToAuthButton, new android.content.DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
      }
    });
    builder.show();
  }

  public static void showToast(Context context, String msg) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
  }

  /**
   * A null context counts as granted, so a check without a context never blocks.
   */
  public boolean checkPermission(Context context, String permission) {
    boolean result = true;
    if (context != null) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
        result = false;
    } else {
      Log.d(PERMISSONTAG, "check permission context is null");
      result = true;
    }
    return result;
  }

  /**
   * The system returns true only after a denial the user may still reverse, and false before the
   * first request and after a permanent denial; a null context also gives false. context must be
   * an Activity.
   */
  public boolean checkPermissionRationale(Context context, String permission) {
    boolean result = false;
    if (context != null) {
      result = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    } else {
      Log.d(PERMISSONTAG, "check permissionRationale context is null");
      result = false;
    }
    return result;
  }

  /**
   * Returns true as soon as any permission in the set is missing. Only when all are granted does
   * it call callback.success() and return false.
   */
  public boolean checkPermissions() {
    Log.d(PERMISSONTAG, "checkPermissions");
    for (String permission : permissions) {
      if (!checkPermission(context, permission)) {
        Log.d(PERMISSONTAG, "premission denied: " + permission);
        return true;
      }
    }
    callback.success();
    return false;
  }

  /**
   * True if any permission in the set can still be asked for with a rationale.
   */
  public boolean checkPermissionsRationale() {
    Log.d(PERMISSONTAG, "checkPermissions");
    for (String permission : permissions) {
      if (checkPermissionRationale(context, permission)) {
        Log.d(PERMISSONTAG, "premission no show: " + permission);
        return true;
      }
    }
    return false;
  }

  /**
   * Stores the dialog texts and flags and marks the manager initialized, then at once starts a
   * storage request with code 4 whose callback only logs. The Boolean arguments are unboxed, so a
   * null throws NullPointerException.
   */
  public void init(Context context, String title, String msg, String leftButton, String rightButton,
      Boolean isShowDialog, Boolean isToSet) {
    this.context = context;
    this.title = title;
    this.msg = msg;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.isInit = true;
    this.toSet = isToSet;
    this.showDialog = isShowDialog;

    setPermissions(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
      public void error() {
        Log.d(PERMISSONTAG, "isdk request permission is error.");
      }

      public void success() {
        Log.d(PERMISSONTAG, "isdk request permission is success.");
      }
    });
  }

  public void init(Context mainContext, String title, boolean isShow) {

  }


  /**
   * Code 3 is the one startAppSettings uses, so this branch runs when the user comes back from the
   * settings screen.
   */
  public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    if (requestCode == 3) {
      // Outside the storage flows, a storage permission that is still missing brings the settings
      // dialog back when showDialog is set.
      if (!Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(
          this.requestPermission) && !checkPermission(
          context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        if (this.showDialog) {
          this.showMissingPermissionDialog();
        }
      }

      if (this.newCallback != null) {
        // permissions holds the asked set in both flows: setPermissions' and requestPermission's.
        boolean granted = true;
        for (String permission : this.permissions) {
          granted &= this.checkPermission(context, permission);
        }
        if (granted) {
          this.newCallback.success();
        } else {
          this.newCallback.error();
        }
      }
    }

  }

  /**
   * The host Activity forwards the system result here. The callback is chosen by
   * hasAllPermissionsGranted, so an empty grantResults gives error.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == this.requestPermissionCode && this.newCallback != null) {
      if (!this.hasAllPermissionsGranted(grantResults)) {
        this.newCallback.error();
      } else {
        this.newCallback.success();
      }
    }
  }

  /**
   * Nothing happens when context is null. When every permission is already granted,
   * checkPermissions has already reported success and no request is made.
   */
  public void requestPermission(int requestCode) {
    Log.d(PERMISSONTAG, "requestPermission");
    if (context == null) {
      Log.d(PERMISSONTAG, "requestPermission context is null !");

    } else if (checkPermissions()) {
      // The rationale is also false before the first request, so permissions not yet asked for get
      // the system request; the dialog is for those denied for good.
      SharedPreferences sp = context.getSharedPreferences("isdkSp", Context.MODE_PRIVATE);
      // For the storage set the key is "asked[android.permission.WRITE_EXTERNAL_STORAGE]"; the
      // same permissions listed in another order give a different key.
      String asked = "asked" + Arrays.toString(permissions);
      if (checkPermissionsRationale() || !sp.getBoolean(asked, false)) {
        sp.edit().putBoolean(asked, true).apply();
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
      } else {
        showMissingPermissionDialog();
      }
    }
  }


  /**
   * Asks for one permission: on API 23+ it stores the code, callback, permission and context, then
   * calls the system only if the permission is missing. The answer comes back through
   * onRequestPermissionsResult. context must be an Activity.
   */
  public void requestPermission(Context context, String requestPermission, int requestPermissionCode,
      PermissionCallback newCallback) {
    if (!this.isMarshmallow()) {
      Log.d(PERMISSONTAG, "Not Android 6.0 Above");
      newCallback.success();
    } else {
      this.requestPermissionCode = requestPermissionCode;
      this.newCallback = newCallback;
      this.requestPermission = requestPermission;
      this.permissions = new String[]{requestPermission};
      this.context = context;
      if (!this.checkPermission(context, requestPermission)) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestPermissionCode);
      } else {
        this.newCallback.success();
      }

    }
  }

  /**
   * Storage request that forces toSet and showDialog on and reads the dialog texts from data; keys
   * absent from the Bundle leave null texts. On error it shows the retry dialog while a rationale
   * is allowed and the settings dialog otherwise. After a visit to settings, onActivityResult
   * re-checks and calls this error again while access is still missing, so the dialogs return
   * until access is granted or the user exits.
   */
  public void requestSDCardPermission(Context context, Bundle data, PermissionCallback newCallback) {
    if (!this.isMarshmallow()) {
      Log.d(PERMISSONTAG, "Not Android 6.0 Above");
      newCallback.success();
    } else {
      this.context = context;
      this.title = data.getString("title");
      this.leftButton = data.getString("leftButton");
      this.rightButton = data.getString("rightButton");
      this.msg = data.getString("msg");
      this.rightToAuthButton = data.getString("rightToAuthButton");
      this.rightToAuthMsg = data.getString("rightToAuthMsg");

      this.isInit = true;
      this.toSet = true;
      showDialog = true;

      this.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4,
          new PermissionCallback() {
            public void error() {
              if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(ISDKPermissionManager.this.requestPermission)) {
                if (ISDKPermissionManager.this.checkPermissionsRationale()) {
                  ISDKPermissionManager.this.showSDCardAuthPermissionDialog();
                } else {
                  ISDKPermissionManager.this.showMissingPermissionDialog();
                }
              }
            }

            public void success() {
              newCallback.success();
            }
          });
    }
  }


  /**
   * Caller-set flags, plus noticeButton and noticeMsg for the notice in showDialogOrRequest. On
   * error it only asks again while a rationale is allowed, success does nothing, and below API 23
   * no callback runs.
   */
  public void requestSDCardPermission(Context context, Bundle data, final Boolean showDialog, final Boolean isToSet) {
    if (!this.isMarshmallow()) {
      Log.d(PERMISSONTAG, "Not Android 6.0 Above");
    } else {
      this.context = context;
      this.title = data.getString("title");
      this.msg = data.getString("msg");
      this.leftButton = data.getString("leftButton");
      this.rightButton = data.getString("rightButton");
      this.noticeButton = data.getString("noticeButton");
      this.noticeMsg = data.getString("noticeMsg");

      this.isInit = true;
      this.toSet = isToSet;
      this.showDialog = showDialog;

      this.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4,
          new PermissionCallback() {
            public void error() {
              // Denied for good (no rationale), a new request would be denied at once again.
              if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(ISDKPermissionManager.this.requestPermission)
                  && ISDKPermissionManager.this.checkPermissionsRationale()) {

                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
              }
            }

            public void success() {
            }
          });
    }
  }


  /**
   * Below API 23, or before init, it answers at once. Otherwise it stores the set and code, then
   * runs requestPermission(int).
   */
  public void setPermissions(int requestCode, String[] permissions, PermissionCallback callback) {
    Log.d(PERMISSONTAG, "setPermissions");
    if (!this.isMarshmallow()) {
      Log.d(PERMISSONTAG, "Not Android 6.0 Above");
      callback.success();
    } else if (!this.isInit) {
      Log.d(PERMISSONTAG, "please check if you have init permissionManager");
      callback.error();
    } else {
      this.permissions = permissions;
      this.callback = callback;
      // onRequestPermissionsResult and the dialog's buttons answer through these two.
      this.requestPermissionCode = requestCode;
      this.newCallback = callback;
      this.requestPermission(requestCode);
    }
  }

  /**
   * Reports success at once without checking or asking.
   */
  public void setPermissions(String[] permissions, PermissionCallback callback) {
    callback.success();
  }

  /**
   * Acts only on a set that starts with the storage permission. With no rationale (never asked, or
   * denied for good) it goes through requestPermission with code 4, which asks only if access is
   * missing. With a rationale it shows the notice when showDialog is set, and that notice answers
   * through the newCallback stored by an earlier request. Every other case reports error to
   * callback.
   */
  public void showDialogOrRequest(Context context, String[] permissions, PermissionCallback callback) {
    if (permissions != null && permissions.length > 0 &&
        Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
      if (!checkPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        this.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4, callback);
        return;
      }

      if (showDialog) {
        showMissingPermissionNotice();
        return;
      }
    }
    callback.error();

  }

  /**
   * Opens this app's details page in system settings. Code 3 routes the return to
   * onActivityResult, so the Activity must forward that result.
   */
  public void startAppSettings(Activity activity) {
    Log.d(PERMISSONTAG, "startAppSettings");
    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    intent.setData(Uri.parse("package:" + activity.getPackageName()));
    activity.startActivityForResult(intent, 3);
  }
}
