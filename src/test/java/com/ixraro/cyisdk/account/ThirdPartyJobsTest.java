/*
 * Runs AccountManager's Facebook, Google and Twitter jobs, with Host playing the player on each
 * screen. withScreen is the core: it starts a job, lets Host.answer wait for the screen, type a
 * name or e-mail and tap a button, hands the screen's result to both result handlers, and then
 * waits for the job's callback. The facebook, google and invite helpers are built on that pattern.
 * The singleton AccountManager and the backend keep their state across calls, so names carry the
 * Host.RUN suffix, and newDevice starts a device with nothing stored.
 */
package com.ixraro.cyisdk.account;

import static com.ixraro.cyisdk.account.Host.call;
import static com.ixraro.cyisdk.account.Host.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.ixraro.cyisdk.account.constant.AccountConstants;
import com.ixraro.cyisdk.account.constant.PlatformConstants;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Facebook, Google and Twitter through AccountManager, with the player answering their screens. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyJobsTest {

    /**
     * A new Host for each test, and the singleton's Facebook and Google setup is run again on that
     * Host's activity.
     */
    private Host host;
    private final AccountManager am = AccountManager.getInstance();

    @Before
    public void setUp() {
        host = new Host();
        am.initFacebook(host.activity);
        am.initGooglePlus(host.activity);
    }

    /**
     * The overload for callers that do not need the screen's text; it passes a throwaway
     * reference.
     */
    private Object withScreen(java.util.function.Consumer<ISDKCallback<String>> job, String field, String text, String button)
            throws Exception {
        return withScreen(job, field, text, button, new AtomicReference<>());
    }

    /** Starts a job, answers the screen it opens (its text goes to shown), and waits for the job's answer. */
    private Object withScreen(java.util.function.Consumer<ISDKCallback<String>> job, String field, String text, String button,
            AtomicReference<String> shown) throws Exception {
        // The job must start before answer, because answer waits for the screen that the job
        // opens. The result is awaited only after that screen has returned its result to the SDK.
        final AtomicReference<Object> result = new AtomicReference<>();
        job.accept(new ISDKCallback<String>() {
            public void onSuccess(String s) {
                result.set(s);
            }

            public void onError(ISDKException e) {
                result.set(e);
            }
        });
        shown.set(host.answer(field, text, button));
        assertNotNull("no answer", Host.await(result));
        return result.get();
    }

    private Object facebook(java.util.function.Consumer<ISDKCallback<String>> job, String name) throws Exception {
        // A null name means the cancel button with nothing typed; any other name, even "", is
        // typed and confirmed with ok.
        return withScreen(job, "name", name, name == null ? "cancel" : "ok");
    }

    private String fbLogin(String name) throws Exception {
        return (String) facebook(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Facebook, cb), name);
    }

    /**
     * Like withScreen, but for invite jobs that answer with a FacebookInviteEntity. The dialog has
     * no field, so only ok is tapped, and an error answer fails here with a ClassCastException.
     */
    private FacebookInviteEntity invite(java.util.function.BiConsumer<Bundle, ISDKCallback<FacebookInviteEntity>> job, Bundle b)
            throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        job.accept(b, new ISDKCallback<FacebookInviteEntity>() {
            public void onSuccess(FacebookInviteEntity e) {
                result.set(e);
            }

            public void onError(ISDKException e) {
                result.set(e);
            }
        });
        host.answer(null, null, "ok");
        return (FacebookInviteEntity) Host.await(result);
    }

    @Test
    public void facebookSignInBindAndSwitch() throws Exception {
        // The RUN suffix makes the Facebook user new to the backend on each run, so the first
        // sign-in creates its game account.
        String taro = "Taro" + Host.RUN;
        JSONObject signedIn = new JSONObject(fbLogin(taro));
        String taroGame = signedIn.getString("cyid");
        assertEquals(taroGame, SPUtils.getCYIDSP(host.activity));
        assertTrue(am.isFacebookConnected());
        // the same Facebook user signs in to the same game account; cancel and a failed login report
        assertEquals(taroGame, new JSONObject(fbLogin(taro)).getString("cyid"));
        // Cancel answers 90002, and an empty name fails with 99999 and a message that contains 名前.
        assertEquals(90002, code(facebook(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Facebook, cb), null)));
        Object failed = facebook(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Facebook, cb), "");
        assertEquals(99999, code(failed));
        assertTrue(((ISDKException) failed).getMessage().contains("名前"));

        // a guest binds Hanako, and another device switches to that account through Facebook
        host.newDevice();
        String guest = new JSONObject((String) call(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Guest, cb))).getString("cyid");
        String hanako = "Hanako" + Host.RUN;
        JSONObject bound = new JSONObject((String) facebook(cb -> am.bindWithFacebook(host.activity, cb), hanako));
        assertEquals(hanako, bound.getString("name"));
        JSONObject bindInfo = new JSONObject((String) call(cb -> am.getBindInfo(host.activity, cb)));
        // The bound oid appears as the openid of the first bind_info entry, and the Facebook token
        // issued for the binding starts with EAA.
        assertEquals(bound.getString("oid"), bindInfo.getJSONObject("info").getJSONArray("bind_info").getJSONObject(0).getString("openid"));
        String token = (String) call(cb -> am.getFacebookToken(host.activity, cb));
        assertTrue(token.startsWith("EAA"));

        host.newDevice();
        call(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Guest, cb));
        // Taro already has his own game account, so binding him to this guest is refused with
        // 1002.
        Object taken = facebook(cb -> am.bindWithFacebook(host.activity, cb), taro);
        assertEquals(1002, code(taken));
        // Switching through Hanako gives the guest account bound on the previous device, stores it
        // here, and brings a new Facebook token.
        JSONObject switched = new JSONObject((String) facebook(cb -> am.switchAccountWithFacebook(host.activity, cb), hanako));
        assertEquals(guest, switched.getString("cyid"));
        assertEquals(guest, SPUtils.getCYIDSP(host.activity));
        assertNotEquals(token, call(cb -> am.getFacebookToken(host.activity, cb)));
    }

    @Test
    public void facebookFriendsInvitesAndRequestData() throws Exception {
        String taro = "Taro" + Host.RUN;
        String taroGame = new JSONObject(fbLogin(taro)).getString("cyid");
        // The user id is taken from the SDK's current access token, so it belongs to the user who
        // signed in last, Taro.
        String taroId = com.facebook.AccessToken.getCurrentAccessToken().getUserId();
        // Jiro uses Facebook but has no game account
        facebook(cb -> am.loginWithFacebook(host.activity, true, cb), "Jiro" + Host.RUN);
        fbLogin("Hanako" + Host.RUN);

        // Hanako's friends list has only Taro, with his game cyid, name and a photo URL that
        // contains his Facebook id. The invite below reaches two friend ids, so the list leaves
        // out the friend who has no game account.
        JSONArray friends = new JSONArray((String) call(cb -> am.getFacebookFriends(host.activity, cb)));
        assertEquals(1, friends.length());
        assertEquals(taroId, friends.getJSONObject(0).getString("openId"));
        assertEquals(taroGame, friends.getJSONObject(0).getString("cyid"));
        assertEquals(taro, friends.getJSONObject(0).getString("name"));
        assertTrue(friends.getJSONObject(0).getString("photo").contains(taroId));

        Bundle message = new Bundle();
        message.putString("facebook_invite_message", "一緒に遊ぼう");
        FacebookInviteEntity all = invite((b, cb) -> am.inviteWithFacebook(host.activity, b, cb), message);
        assertEquals(2, all.getFriendsIdList().size());

        Bundle gift = new Bundle();
        gift.putString("data", "gift:7");
        gift.putStringArray("ids", new String[]{taroId});
        gift.putString("message", "ギフトです");
        // Targets only Taro's id, so the request has one id and a request id different from the
        // general invite's.
        FacebookInviteEntity request = invite((b, cb) -> am.inviteGameWithFacebook(host.activity, b, cb), gift);
        assertEquals(1, request.getFriendsIdList().size());
        assertNotEquals(all.getRequestId(), request.getRequestId());

        // a token without the friends permission signs in once more, then the friends are refused
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.putString("iSDKGetFacebookFriends", "0");
        fbLogin(taro);
        assertEquals(90002, code(facebook(cb -> am.getFacebookFriends(host.activity, cb), taro)));
        Thread.sleep(200);
        Host.idle();
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        // Puts the metadata back to "1" so that the rest of the test runs with the friends
        // permission.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.putString("iSDKGetFacebookFriends", "1");

        // without ids the request is refused and no screen opens
        gift.remove("ids");
        final AtomicReference<Object> refused = new AtomicReference<>();
        am.inviteGameWithFacebook(host.activity, gift, new ISDKCallback<FacebookInviteEntity>() {
            public void onSuccess(FacebookInviteEntity e) {
                refused.set(e);
            }

            public void onError(ISDKException e) {
                refused.set(e);
            }
        });
        assertEquals(90002, code(Host.await(refused)));
        Thread.sleep(200);
        Host.idle();
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        // Taro opens the game from the request's notification and reads its data once
        fbLogin(taro);
        // The intent that reopens the game carries request_ids. handleFacebookOnResume reads it,
        // so getInvitedData returns the request's data once and "" on the next call.
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://apps.example/ywzd?request_ids=" + request.getRequestId())));
        am.handleFacebookOnResume(host.activity);
        String data = (String) call(cb -> am.getInvitedData(host.activity, cb));
        assertEquals("gift:7", data);
        assertEquals("", call(cb -> am.getInvitedData(host.activity, cb)));
    }

    @Test
    public void facebookShareAndMessenger() throws Exception {
        fbLogin("Taro" + Host.RUN);
        Bundle link = new Bundle();
        link.putString("facebook_share_content_title", "理想都市");
        link.putString("facebook_share_content_description", "街ができた");
        link.putString("facebook_share_content_url", "https://apps.example/ywzd");
        link.putString("facebook_share_image_url", "https://apps.example/ywzd.png");
        // The success text comes from the isdk_core_success resource, so the checks hold whatever
        // language the resources use.
        String success = host.activity.getString(ResourcesUtil.getString("isdk_core_success"));
        AtomicReference<String> shown = new AtomicReference<>();
        // A link share's screen shows the title and the URL.
        Object shared = withScreen(cb -> am.shareWithFacebook(host.activity, link, null, cb), null, null, "ok", shown);
        assertEquals(success, shared);
        assertTrue(shown.get(), shown.get().contains("理想都市") && shown.get().contains("https://apps.example/ywzd"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // With an image stream, the screen shows 写真 instead. Cancel answers 90002.
        assertEquals(success, withScreen(cb -> am.shareWithFacebook(host.activity, link,
                new ByteArrayInputStream(png.toByteArray()), cb), null, null, "ok", shown));
        assertTrue(shown.get(), shown.get().contains("写真"));
        assertEquals(90002, code(withScreen(cb -> am.shareWithFacebook(host.activity, link, null, cb), null, null, "cancel")));

        // A Messenger share by URL answers with the same success text, and its screen text starts
        // with Messenger.
        assertEquals(success, withScreen(cb -> am.messageShareWithUrl(host.activity, Uri.parse("https://apps.example/ywzd"), cb), null, null, "ok", shown));
        assertTrue(shown.get(), shown.get().startsWith("Messenger"));

        // Of two app shares, one bmp and one png, only the png opens a screen, with request code
        // 111. The sleep and idle check that no second screen follows.
        am.messageShareWithApp(host.activity, "image/bmp", Uri.parse("content://pics/1.bmp"));
        am.messageShareWithApp(host.activity, "image/png", Uri.parse("content://pics/2.png"));
        ShadowActivity.IntentForResult messenger = host.opened();
        assertEquals(111, messenger.requestCode);
        assertEquals(Uri.parse("content://pics/2.png"), messenger.intent.getParcelableExtra("uri"));
        Thread.sleep(200);
        Host.idle();
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        // logged out, the share screen refuses
        am.logoutWithFacebook(host.activity, false);
        // Once logged out of Facebook, the share screen still opens, but confirming it answers
        // 99999.
        assertEquals(99999, code(withScreen(cb -> am.shareWithFacebook(host.activity, link, null, cb), null, null, "ok")));
    }

    private Object google(java.util.function.Consumer<ISDKCallback<String>> job, String email) throws Exception {
        // A null e-mail taps cancel; any other e-mail is typed and confirmed.
        return withScreen(job, "email", email, email == null ? "cancel" : "ok");
    }

    @Test
    public void googleSignInBindSwitchAndUnbind() throws Exception {
        String hanako = "hanako" + Host.RUN + "@example.com";
        // Cancel answers 12501, and "hanako", which has no @, answers 12500, before a valid
        // address signs in.
        assertEquals(12501, code(google(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Google, cb), null)));
        assertEquals(12500, code(google(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Google, cb), "hanako")));
        String game = new JSONObject((String) google(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Google, cb), hanako)).getString("cyid");
        assertEquals(game, SPUtils.getCYIDSP(host.activity));
        assertTrue(am.isGooglePlusConnected());

        // on another device, binding reuses the signed-in Google account, which has its own game account
        host.newDevice();
        JSONObject reg = new JSONObject((String) call(cb -> am.regist(host.activity, cb)));
        String uid = reg.getString("uid");
        assertEquals(uid, new JSONObject((String) call(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Guest, cb))).getString("cyid"));
        // Without opening a screen, binding reuses the Google account still signed in, which
        // already has a game account, so it is refused with 1002. After logout, binding opens the
        // chooser instead.
        assertEquals(1002, code(call(cb -> am.bindWithGooglePlus(host.activity, cb))));
        am.logoutWithGooglePlus(host.activity, false);
        String taro = "taro" + Host.RUN + "@example.com";
        JSONObject bound = new JSONObject((String) google(cb -> am.bindWithGooglePlus(host.activity, cb), taro));
        String taroId = bound.getString("oid");
        // The bound name is the part of the e-mail before the @.
        assertEquals("taro" + Host.RUN, bound.getString("name"));

        // the account server knows the binding, until it is unbound
        String token = reg.getString("token");
        // With the new account's uid and token, getOpenId gives the Google oid. For Facebook,
        // which is not bound, it gives -1010.
        assertEquals(taroId, call(cb -> am.getOpenId(host.activity, uid, token, PlatformConstants.PLATFORM_GOOGLE_PLUS, cb)));
        assertEquals(-1010, code(call(cb -> am.getOpenId(host.activity, uid, token, PlatformConstants.PLATFORM_FACEBOOK, cb))));
        Bundle unbind = new Bundle();
        unbind.putString(AccountConstants.ACCOUNT_UID, uid);
        unbind.putString(AccountConstants.ACCOUNT_OID, taroId);
        unbind.putString(PlatformConstants.PLATFORM, PlatformConstants.PLATFORM_GOOGLE_PLUS);
        assertTrue(call(cb -> am.unbindAccount(host.activity, unbind, cb)) instanceof String);
        // Unbinding removes the binding, so getOpenId now gives -1010, and a second unbind fails
        // with 99999.
        assertEquals(-1010, code(call(cb -> am.getOpenId(host.activity, uid, token, PlatformConstants.PLATFORM_GOOGLE_PLUS, cb))));
        assertEquals(99999, code(call(cb -> am.unbindAccount(host.activity, unbind, cb))));

        // switching opens the chooser, so another Google account can be chosen than the signed-in one
        JSONObject switched = new JSONObject((String) google(cb -> am.switchAccountWithGooglePlus(host.activity, cb), hanako));
        assertEquals(game, switched.getString("cyid"));
        assertEquals(game, SPUtils.getCYIDSP(host.activity));
    }

    @Test
    public void googleAchievementsAndLeaderboards() throws Exception {
        google(cb -> am.customLoginWithType(host.activity, AccountManager.LoginType.Google, cb), "hanako" + Host.RUN + "@example.com");
        // Increments of 3 and 2 add up, so the list shows ach_build: 5. The sleep leaves time for
        // the submissions before the screens are read.
        am.incrementAchievement(host.activity, "ach_build", 3);
        am.incrementAchievement(host.activity, "ach_build", 2);
        am.unlockAchievement(host.activity, "ach_first");
        am.submitScore(host.activity, "lb_city", 1200L);
        am.submitScore(host.activity, "lb_city", 800L);
        Thread.sleep(500);

        am.showAchievements(host.activity);
        ShadowActivity.IntentForResult achievements = host.opened();
        // The achievements screen is opened with request code 11003 and the leaderboard with
        // 11002.
        assertEquals(11003, achievements.requestCode);
        String list = Host.view(Host.show(achievements.intent), "list").getText().toString();
        assertTrue(list, list.contains("ach_build: 5") && list.contains("ach_first: unlocked"));

        am.showLeaderboard(host.activity);
        ShadowActivity.IntentForResult boards = host.opened();
        assertEquals(11002, boards.requestCode);
        // After scores of 1200 and then 800, the board still shows 1200.
        assertTrue(Host.view(Host.show(boards.intent), "list").getText().toString().contains("lb_city: 1200"));
    }

    @Test
    public void twitterShareOpensTheComposer() throws Exception {
        Uri image = Uri.parse("content://pics/city.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers PNG bytes for the content URI, so that the composer can read the image.
        shadowOf(host.activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        AtomicReference<Object> error = new AtomicReference<>();
        ISDKCallback<String> cb = new ISDKCallback<String>() {
            public void onSuccess(String s) {
                error.set(s);
            }

            public void onError(ISDKException e) {
                error.set(e);
            }
        };
        // The callback records both outcomes in error, so a null after a successful launch means
        // no callback ran. The composer's text is the tweet, a space, then the URL.
        am.twitterShare(host.activity, "街ができた #理想都市", "https://apps.example/ywzd", image, cb);
        Intent composer = shadowOf(host.activity).getNextStartedActivity();
        assertNotNull(composer);
        Activity screen = Host.show(composer);
        assertEquals("街ができた #理想都市 https://apps.example/ywzd", Host.view(screen, "tweet").getText().toString());
        assertNotNull(screen.getWindow().getDecorView().findViewWithTag("image"));
        assertNull(error.get());

        // A link that is not a URL answers 90001 right away, and no composer starts.
        am.twitterShare(host.activity, "text", "not a url", null, cb);
        assertEquals(90001, code(error.get()));
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        host.online(false);
        // Cleared first, so that the 90001 below cannot come from the earlier call. Offline, the
        // message is the isdk_core_net_error_hint resource text.
        error.set(null);
        am.twitterShare(host.activity, "text", null, null, cb);
        assertEquals(90001, code(error.get()));
        assertEquals(host.activity.getString(ResourcesUtil.getString("isdk_core_net_error_hint")), ((ISDKException) error.get()).getMessage());
    }
}
