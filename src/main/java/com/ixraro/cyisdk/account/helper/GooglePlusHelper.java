/*
 * Wraps Google Sign-In and Play Games for the SDK as a process-wide singleton. init builds a
 * GoogleSignInClient and adds the games scope when the google_games metadata is "1". login either
 * reuses a cached signed-in account or launches the sign-in activity; the host activity must then
 * forward onActivityResult to handleActivityResult so the account reaches LoginResult. The
 * listener stored by login and the context stored by init or login are shared state: LoginResult
 * needs the listener, isSignIn needs the context, and logout clears the listener.
 */
package com.ixraro.cyisdk.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixraro.cyisdk.account.entity.GooglePlusAccountEntity;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GooglePlusHelper extends BaseHelper{
    /**
     * These request codes are used with startActivityForResult, and handleActivityResult matches
     * on them, so they must not clash with the host app's own codes.
     */
    private static final int RC_SIGN_IN = 11001;
    private static final int RC_LEADERBOARD_UI = 11002;
    private static final int RC_ACHIEVEMENT_UI = 11003;
    /**
     * Created eagerly when the class loads, so getInstance hands back this object.
     */
    private static GooglePlusHelper instance = new GooglePlusHelper();
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;
    private boolean mIsBind;
    /**
     * Set by init and login. isSignIn returns false until one of them has run, and failure
     * messages read their strings through it.
     */
    private Context mContext;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Callback for the current login: set by login, read by LoginResult and handleActivityResult,
     * and cleared by logout.
     */
    private RequestListener<String> mRequestListener;

    private GooglePlusHelper() {
    }

    public static GooglePlusHelper getInstance() {
        if (instance == null) {
            synchronized (GooglePlusHelper.class) {
                if (instance == null) {
                    instance = new GooglePlusHelper();
                }
            }
        }
        return instance;
    }
    public void init(Context context){
        mContext = context;
        // Server client id taken from app metadata; requestIdToken uses it so that the signed-in
        // account carries an ID token.
        String server_client_id = AppInfoUtil.getMetaData("google.plus.server_client_id");
        GoogleSignInOptions gs;
        // Only the exact metadata value "1" adds the Play Games lite scope; any other value, or
        // none, builds plain sign-in options.
        if("1".equals(AppInfoUtil.getMetaData("google_games"))){
            gs = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestIdToken(server_client_id)
                    .requestScopes(Games.SCOPE_GAMES_LITE )
                    .build();
        }else{
             gs=new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestIdToken(server_client_id)
                    .build();
        }
        // Replaces any earlier client, so calling init again applies the current options.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gs);
    }

    public void login(Context context, boolean silent, final RequestListener<String> listener) {
        // The offline check runs before any state is touched, so an earlier listener stays in
        // place.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(
                    ReturnCodeConstants.ERR_CD_NET_WORK,
                    context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        mContext = context;
        mRequestListener = listener;
        // A cached account from an earlier sign-in is reported straight away, without showing any
        // UI.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null){
            LoginResult(account);
        }else {
            // Builds the client lazily if init was never called.
            if(mGoogleSignInClient ==null){
                init(context);
            }
            // The context must be an Activity, or the cast before startActivityForResult fails;
            // the result comes back through handleActivityResult with RC_SIGN_IN.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            ((Activity)context).startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        LogUtil.d("handleActivityResult:"+requestCode+":"+resultCode+":"+data);
        if(requestCode==RC_SIGN_IN){
            // getResult with ApiException.class throws ApiException for a failed or cancelled
            // sign-in rather than returning.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try{
                GoogleSignInAccount account = task.getResult(ApiException.class);
                LogUtil.d("google login success");
                LoginResult(account);
            }catch (ApiException e){
                LogUtil.d("google login error:"+e.getStatusCode());
                LogUtil.d("google login error:"+e.getMessage());
                if(mRequestListener!=null){
                    // Cancellation gets the cancel text and every other status gets the generic
                    // error text; in both cases Google's status code is passed as the failure
                    // code.
                    if(GoogleSignInStatusCodes.SIGN_IN_CANCELLED == e.getStatusCode()){
                        mRequestListener.onFailed(e.getStatusCode(),mContext.getString(ResourcesUtil.getString("isdk_core_cancel")));
                    }else{
                        mRequestListener.onFailed(e.getStatusCode(),mContext.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

            }

        }
        // When a leaderboard or achievement screen returns RESULT_RECONNECT_REQUIRED, the local
        // session is signed out and revoked.
        if(requestCode ==RC_LEADERBOARD_UI||requestCode==RC_ACHIEVEMENT_UI){
            LogUtil.d("leadboare or achievement logout:"+resultCode);
            if(resultCode== GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
                logout(mContext,false);
            }
        }
    }

    public void LoginResult(GoogleSignInAccount account){
        LogUtil.d("onConnected:"+account);
        // Without a pending listener the account is dropped, for example after logout or before
        // any login call.
        if(mRequestListener==null){
            return;
        }
        if(account!=null){
            String id = account.getId();
            String email = account.getEmail();
            String name = account.getDisplayName();
            // accounts without a profile picture have no photo URL
            String photo = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
            String profile = account.getIdToken();
            String access_token = account.getIdToken();

            GooglePlusAccountEntity entity=new GooglePlusAccountEntity();
            entity.setId(id);
            entity.setName(name);
            entity.setPhoto(photo);
            entity.setProfile(profile);
            entity.setEmail(email);
            entity.setToken(access_token);
            LogUtil.d("onconnected call back");
            // The entity is delivered as JSON with result code 0.
            mRequestListener.onSuccess(0,entity.toJson());

        }else{
            // A null account is reported as an unknown error.
            mRequestListener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN,mContext.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
        }
    }

    public void getFriends(Context context, final RequestListener<String> listener) {
        // Friend lists are not fetched; every call fails with the unknown-error text.
        listener.onFailed(
                ReturnCodeConstants.ERR_CD_UNKNOWN,
                context.getString(
                        ResourcesUtil.getString("isdk_core_unknown_error")));
    }


    public boolean isSignIn() {
        // Relies only on the cached last signed-in account for the stored context, with no network
        // check.
        if (mContext != null) {
            return GoogleSignIn.getLastSignedInAccount(this.mContext) != null;
        } else {
            return  false;
        }
    }

    public void logout(Context context, boolean rebind){
        // Without a client nothing is signed out, but the listener is still cleared below.
        if(mGoogleSignInClient !=null){
            if(context!=null){
                Task<Void> task = mGoogleSignInClient.signOut();
                // A non-null context must be an Activity because of the cast; the completion
                // listeners only log.
                task.addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        LogUtil.d("logout success");
                    }
                });
                // Revoke is started right after sign-out without waiting for it to finish;
                // completion is only logged.
                Task<Void> taskDis = mGoogleSignInClient.revokeAccess();
                taskDis.addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        LogUtil.d("clear accessToken success!");
                    }
                });
            }else{
                mGoogleSignInClient.signOut();
                mGoogleSignInClient.revokeAccess();
            }

        }
        // Clearing the listener makes any later LoginResult a no-op until the next login.
        mRequestListener=null;

    }

    public void submitScore(Context context, String leadboard_key, Long score) {
        // Score and achievement calls are skipped silently when not signed in; each call builds
        // its Games client from the cached account.
        if (isSignIn()) {
            LeaderboardsClient lb_client = Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context));
            lb_client.submitScore(leadboard_key, score);
        }
    }

    public void incrementAchievement(Context context, String achievement_id, int done) {
        if (isSignIn()) {
            AchievementsClient ac = Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context));
            ac.increment(achievement_id, done);
        }
    }
    public void showAchievements(final Context context) {
        if (isSignIn()) {
            LogUtil.i("显示成就");
            AchievementsClient ac = Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context));
            // Fetching the intent is asynchronous. On success the screen opens with
            // RC_ACHIEVEMENT_UI, and a failed task does nothing.
            Task<Intent> task = ac.getAchievementsIntent();
            task.addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    LogUtil.i("显示成就成功");
                    ((Activity) context).startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                }
            });

        }
    }

    public void showLeaderboard(final Context context) {
        if (isSignIn()) {
            LeaderboardsClient lb_client = Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context));
            Task<Intent> task = lb_client.getAllLeaderboardsIntent();
            task.addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(Task<Intent> task) {
                    // A failed intent task is ignored; otherwise the screen opens with
                    // RC_LEADERBOARD_UI, so its result is checked for a reconnect.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    LogUtil.i("显示排行成功");
                    ((Activity) context).startActivityForResult(task.getResult(), RC_LEADERBOARD_UI);

                }
            });

        }
    }

    public void unlockAchievement(Context context, String achievement_id) {
        if (isSignIn()) {
            AchievementsClient ac = Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context));
            ac.unlock(achievement_id);
        }
    }

    public void onStop() {
    }

}
