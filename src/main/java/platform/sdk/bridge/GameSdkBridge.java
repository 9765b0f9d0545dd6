/*
 * Declares activity lifecycle hooks (start, pause, resume, activity and permission results,
 * configuration changes, new intents, destroy) next to game requests that mostly take their
 * parameters as one JSONObject. Every method returns void, so a request's outcome can reach Unity
 * only as a later message naming its callBackHandle. This is how the tests read LoginResult,
 * PayResult or GetHeadImageResult some time after the call.
 */
package platform.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * The calls Unity makes on the game's SDK adapter. Results go back through
 * UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", json).
 */
public interface GameSdkBridge {
    String getName();

    void init2(Activity activity);

    void onStart();

    void onStringMessage(String message);

    void onImageEvent(JSONObject params);

    void onSdkEvent(JSONObject params);

    void onEmptyEvent(JSONObject params);

    void onReservedQ(JSONObject params);

    void onReservedR(JSONObject params);

    void onReservedS(JSONObject params);

    void onFinish();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration configuration);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void sendPushDeviceToken(String platform);

    void onPushMessage(JSONObject params);

    void handleTrackEvent(JSONObject event);

    void showExitDialog();

    void startLogin(JSONObject params);

    void loginWithTakeOverCode(JSONObject params);

    void logout();

    void showUserAgreement(JSONObject params);

    void fetchGoodsList(JSONObject params);

    /**
     * The tests pass productId and callBackInfo, optionally roleId and zoneName, and expect a
     * PayResult that echoes callBackInfo as callbackInfo.
     */
    void pay2(JSONObject params);

    void shareToTwitter(JSONObject params);

    void searchTakeOverCode2(JSONObject params);

    void rateGame(JSONObject params);

    void generateTakeOverCode(JSONObject params);

    void updateTakeOverPassword(JSONObject params);

    void handleVipPush(JSONObject params);
}
