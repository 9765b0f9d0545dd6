/*
 * Gives a game one entry object for the SDK. Most public methods pass their arguments to an
 * account, payment, banner, push, permission or analytics manager. For logins, binds, shares,
 * invites and purchases, they wrap the caller's callback so an analytics event is logged around
 * the result. init must run first: its success path starts the Facebook, Google, MBI and payment
 * parts and sets the shared static isInit flag, which the lifecycle and onActivityResult forwards
 * check first. Requests come in as Bundles keyed by the PROTOCOL_ constants, and results go back
 * as strings through ISDKCallback.
 */
package com.ixraro.cyisdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixraro.cyisdk.account.constant.AccountConstants;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.manager.ServerListManager;
import com.ixraro.cyisdk.banner.manager.BannerManager;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKMsgCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.InitUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.gcm.manager.GcmManager;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;
import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.manager.PayManager;
import com.ixraro.cyisdk.permission.manager.ISDKPermissionManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields; its methods touch only static fields and the managers' singletons, so
 * every holder of getInstance gets the same behavior.
 */
public class CYISDKPlatform {

	/*
	 * Facebook分享链接组
	 * html之title  特征属性:property 属性值:og:title
	 * html之url    特征属性:property 属性值:og:url
	 * html之image  特征属性:property 属性值:og:image
	 * html之description  特征属性:property 属性值:og:description
	 * */
	public static final String PROTOCOL_SHARE_CONTENT_TITLE = "facebook_share_content_title";
	public static final String PROTOCOL_SHARE_CONTENT_URL = "facebook_share_content_url";
	public static final String PROTOCOL_SHARE_IMAGE_URL = "facebook_share_image_url";
	public static final String PROTOCOL_SHARE_CONTENT_DESCRIPTION = "facebook_share_content_description";
	/**
	 * Bundle key for the placement id that FbShare, FbInvite and FbRequest put into their
	 * analytics logs; FbShare and FbRequest default it to an empty string, while the first log in
	 * FbInvite reads it with no default and so can pass null.
	 */
	public static final String PROTOCOL_FB_LOCATIONID = "locationid";
	//邀请消息
	public static final String PROTOCOL_INVITE_MESSAGE = "facebook_invite_message";
	/*
	 * 玩家UID
	 * */
	public static final String PROTOCOL_USER_ID = AccountConstants.ACCOUNT_UID;
	//各游戏商自定义Google账号登陆框logo图标
	public static AccountManager.LogoType LogoGameBox = AccountManager.LogoType.GameBox;
	/**
	 * These logo aliases, and the login-type and agreement aliases below, are public non-final
	 * static copies of AccountManager enum values that games pass to setLogoType,
	 * customLoginWithType and showUserAgreementView; assigning a new value to one changes what
	 * every later caller passes.
	 */
	public static AccountManager.LogoType LogoGameNuts = AccountManager.LogoType.GameNuts;
	public static AccountManager.LogoType LogoGameCyou = AccountManager.LogoType.Cyou;
    /**
     * 本地 静默登录
     */
    public static AccountManager.LoginType Guest = AccountManager.LoginType.Guest;
	/**
	 * Facebook登录
	 */
    public static  AccountManager.LoginType Facebook = AccountManager.LoginType.Facebook;
	/**
	 * Google登录
	 */
    public static  AccountManager.LoginType Google = AccountManager.LoginType.Google;
	/**
	 * Email登录
	 */
    public static  AccountManager.LoginType Email = AccountManager.LoginType.Email;
	/**
	 * TermsOfService用户协议
	 */
    public static  AccountManager.CYISDKAccountUserAgreementType TermsOfService = AccountManager.CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypeTermsOfService;
	/**
	 * PrivacyPolicy隐私政策
	 */
    public static  AccountManager.CYISDKAccountUserAgreementType PrivacyPolicy = AccountManager.CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypePrivacyPolicy;
	//道具信息
	//购买下单时候使用的角色Id
	public static final String PROTOCOL_GROUP_ID = "groupId";
	//购买下单时候使用的角色id
	public static final String PROTOCOL_ROLE_ID = "roleId";
	//购买下单时候使用的服务器名（角色所在服务器）
	public static final String PROTOCOL_ROLE_NAME = "roleName";
	//消息中心Id
	public static final String PROTOCOL_PUSH_INFO = "pushInfo";
	//商品ID
	public static final String PROTOCOL_GOODS_ID = "goodsId";
	//商品注册ID
	public static final String PROTOCOL_GOODS_REGIST_ID = "goodsRegistId";
	//商品名称
	public static final String PROTOCOL_GOODS_NAME = "goodsName";
	//商品描述
	public static final String PROTOCOL_GOODS_DESC = "goodsDesc";
	//商品费用（USD）保留2位小数
	public static final String PROTOCOL_GOODS_PRICE = "goodsPrice";
	//购买数量
	public static final String PROTOCOL_GOODS_NUM = "goodsNum";

	public static final String language_japen ="ja" ;

	//google成就
	public static final String PROTOCOL_ACHIEVEMENT_ID = "achievementID";
	/**
	 * The score travels as a String and submitScore turns it into a long with Long.valueOf, so
	 * "1500" becomes 1500L and non-numeric text throws NumberFormatException; the step below is
	 * read with Bundle.getInt, which gives 0 when the key is absent or holds another type.
	 */
	public static final String PROTOCOL_ACHIEVEMENT_SCORE = "achievementScore";
	public static final String PROTOCOL_ACHIEVEMENT_STEP = "achievementStep";

	/**
	 * Fixed string returned as-is by getSDKVersion; it is not read from the manifest or build
	 * configuration.
	 */
	private static final String SDKVersion = "1.2.0_Third";

	/**
	 * Created eagerly when the class loads, so getInstance normally just hands back this object.
	 */
	private static CYISDKPlatform instance = new CYISDKPlatform();

	public static CYISDKPlatform getInstance() {
		// With the eager initializer above this test is false and the same object is returned
		// without locking; the synchronized branch only runs if instance is null.
		if (instance == null) {
			synchronized (CYISDKPlatform.class) {
				if (null == instance) {
					instance = new CYISDKPlatform();
				}
			}
		}
		return instance;
	}

	/**
	 * Set to true only inside init's success path; onActivityResult and the lifecycle forwards
	 * skip the Facebook, Google, billing and push handlers while it is false, and nothing in this
	 * class sets it back to false.
	 */
	public static boolean isInit  = false;

	//构造函数私有，单例模式
	private CYISDKPlatform() {
	}

	/**
	 * @category get SDK Version
	 * @return the SDK version name
	 */
	public String getSDKVersion() {
		return SDKVersion;
	}

	/**
	 * @category get App Channel ID
	 * @return the App Channel ID
	 */
	public String getChannelId() {
		return AppInfoUtil.getChannelID();
	}

	/**
	 * 设置登陆框样式
	 */
	public void setLogoType(AccountManager.LogoType logoType ){
		AccountManager.getInstance().setLogoType(logoType);
	}

	/**
	 * @category get App Media Channel ID
	 * @return the App Media Channel ID
	 */
	public String getMediaChannelId() {
		return AppInfoUtil.getMediaChannelID();
	}

	/**
	 * @category get Game App Key
	 * @return the App Key
	 */
	public String getAppkey() {
		return AppInfoUtil.getAppKey();
	}

	/**
	 * @category sdk init
	 *
	 * @param context
	 */
	public void init(final Context context, final String BIName,
			final ISDKCallback<String> callback) {
		// The base initialization runs first; the third-party parts below start only from its
		// success callback, and an InitUtil failure goes straight to the caller's onError without
		// setting isInit.
		InitUtil.init(context, new ISDKCallback<String>() {

			@Override
			public void onSuccess(String result) {

				AccountManager.getInstance().initFacebook( context);
				AccountManager.getInstance().initGooglePlus( context);

    			AccountManager.getInstance().getLoginType(context, null);


				String biAppKey = AppInfoUtil.getBIAppKey();
				String mbiurl = AppInfoUtil.getMBIUrl();

				// The context is cast to Activity, so init must be given an Activity; any other
				// context throws ClassCastException here, inside the success callback, after the
				// Facebook and Google setup above has already run.
				MBIServiceManager.getInstance().init((Activity) context, BIName, true, biAppKey, mbiurl, null);

				// Conversion id and label come from manifest meta-data; each successful init
				// reports a conversion of value "0.00" with isRepeatable false through the AdWords
				// conversion library.
				String conversionId = AppInfoUtil.getMetaData("mbi.adwords_id");
				String conversionLable = AppInfoUtil.getMetaData("mbi.adwords_lable");
				AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(), conversionId, conversionLable, "0.00", false);

				// The caller's callback is completed only from here, so what init reports is
				// decided by the payment module's init result, and each result is forwarded to the
				// caller before the debug log line.
				PayManager.getInstance().init(context, null, new ISDKCallback<String>() {

					@Override
					public void onError(ISDKException errorInfo) {

						callback.onError(errorInfo);
						LogUtil.d("payManager init error");
					}

					@Override
					public void onSuccess(String result) {
						callback.onSuccess(result);
						LogUtil.d("payManager init success");
					}
				});
				// Set right after PayManager.init is called rather than in its callback, so isInit
				// becomes true whether payment setup then succeeds or fails.
				isInit = true;
			}

			@Override
			public void onError(ISDKException exception) {
				callback.onError(exception);
			}
		});
		StrictMode.VmPolicy.Builder builder = new StrictMode. VmPolicy.Builder();
		StrictMode. setVmPolicy(builder.build());
		if (Build.VERSION. SDK_INT >= 24) {
			builder.detectFileUriExposure();
		}
	}

	/*
	 * If your SDK use Facebook function,please call this method on your all Activity's onActivityResult() method,
	 * the SDK use this method to handle share or invite result
	 *
	 * 如果SDK使用了Facebook功能，请在所有活动最上层的Activity的OnActivityResult()方法中添加此回调方法，
	 * SDK使用该方法来处理分享和邀请的结果
	 */
	public void onActivityResult(final Context context, int requestCode,
			int resultCode, Intent data) {
			// The Facebook, Google and Play billing handlers only see results once init has
			// succeeded; the permission manager below gets every result whatever isInit holds.
			if (isInit) {
			AccountManager.getInstance().handleFacebookOnActivityResult(context, requestCode, resultCode, data);
			AccountManager.getInstance().handleGooglePlusOnActivityResult(context, requestCode, resultCode, data);
			PayManager.getInstance().handleGooglePlayActivityResult( context,requestCode, resultCode, data);
		}
		ISDKPermissionManager.getInstance().onActivityResult( context, requestCode, resultCode, data);

	}

	/***************************************************************************
	 * 初始化方法结束
	 ***************************************************************************
	 */

	/**
	 * @param key
	 * @category MBI:Collection of data(后台数据采集)
	 */

	public void printGameEventLog(Context context, String key) {
		MBILogManager.printGameEventLog(context, key);
	}

	/**
	 * @param callback
	 * @category pay patch(补单接口)
	 */

	public void patch(final Context context,
			final ISDKCallback<String> callback) {
		// Only the current account's cyId is sent, under "uid", taken from
		// AccountManager.isdk_accountInfo, so a login must have filled that object before patch is
		// called.
		Bundle bundle = new Bundle();
		bundle.putString("uid",
                 AccountManager.isdk_accountInfo.getCyId());
		PayManager.getInstance().patch(context,bundle, callback);
	}


	/*********************************************************************************
	 *********************************************************************************
	 * 登陆&账号系统 *******************************************************************
	 ***********************************************************************************
	 ************************************************************************************/

	/**
	 * @param callback
	 * @category AccountInfo:callSDKLogin(登录)
	 */
	public void customLoginWithType(final Context context, AccountManager.LoginType type,
			final ISDKCallback<String> callback) {
		// cleanToken runs before every typed login; autoLogin, getCYSID and LoginWithTakeOverCode
		// skip this step.
		cleanToken(context);
        AccountManager.getInstance().customLoginWithType(context, type, new ISDKCallback<String>() {

			@Override
			public void onError(ISDKException errorInfo) {
				callback.onError(errorInfo);
			}

			@Override
			public void onSuccess(String result) {
				// The caller is told of success before the token log is written; if the result is
				// not JSON or lacks "cyid", the JSONException is only printed, so the login still
				// counts as successful but no token event is logged.
				callback.onSuccess(result);
				try {
					JSONObject json = new JSONObject(result);
					MBILogManager.printGetTokenLog(context, json.getString("cyid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

    /**
     * 显示平台配置的EULA界面
     */
	public void showUserAgreementView(final Context context , AccountManager.CYISDKAccountUserAgreementType type , String url){
        AccountManager.getInstance().showUserAgreementView(context,type, url);
	}
    /**
     * 是否需要隐藏底部用户协议条款
     * @param userAgreementTipHidden
     */
    public void setuserAgreementTipHidden(boolean userAgreementTipHidden){
        // Writes AccountManager's public field directly, with no check and no callback.
        AccountManager.getInstance().userAgreementTipHidden = userAgreementTipHidden;
    }

	/**
	 * @param context
	 * @param callback
	 * @category autoLogin_forSDK:autoLogin(自动登录)
	 */
	public void autoLogin(final Context context, final ISDKCallback<String> callback) {
		// Same wrapping as customLoginWithType: the raw result also goes to the debug log, the
		// caller is notified first, then the token event is logged from the "cyid" field.
		AccountManager.getInstance().autoLogin(context, new ISDKCallback<String>() {

			@Override
			public void onError(ISDKException errorInfo) {
				callback.onError(errorInfo);
			}

			@Override
			public void onSuccess(String result) {
				LogUtil.d("autoLogin success : "+result);
				callback.onSuccess(result);
				try {
					JSONObject json = new JSONObject(result);
					MBILogManager.printGetTokenLog(context, json.getString("cyid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * UID换取Token
     */
    public void getCYSID(final Context context, final ISDKCallback<String> callback) {

        AccountManager.getInstance().login_Third(context, new ISDKCallback<String>() {

            @Override
            public void onError(ISDKException errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(String result) {

                callback.onSuccess(result);
                // cyId stays null when the result is not JSON or lacks "cyid", and the token log
                // below is then still written with null instead of being skipped as in the other
                // login wrappers; the id is also printed to standard output.
                String cyId = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    cyId = jsonObject.getString("cyid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("uid:" + cyId);
                MBILogManager.printGetTokenLog(context, cyId);
            }
        });
    }

	/**
	 * @param callback
	 * @category switchFacebookAccount(切换登录Facebook账号)
	 */
	public void switchFacebookAccount(final Context context, final ISDKCallback<String> callback) {
		AccountManager.getInstance().switchAccountWithFacebook( context,callback);
	}

	/**
	 * @param callback
	 * @category bindFBAccount(绑定Facebook账号)
	 */
	public void bindFacebookAccount(final Context context, final ISDKCallback<String> callback) {
		// The Facebook logout is issued before bindWithFacebook, so the two run in that order;
		// bindGoogleAccount keeps the same logout-then-bind order for Google.
		AccountManager.getInstance().logoutWithFacebook(context, false);
        AccountManager.getInstance().bindWithFacebook( context, new ISDKCallback<String>() {

			@Override
			public void onError(ISDKException errorInfo) {

				// A failed bind is logged with status "0" and "-1" in each of the five account
				// fields; the cyid here comes from shared preferences through SPUtils, not from
				// isdk_accountInfo.
				MBILogManager.printBindLog(context, "facebook",SPUtils.getCYIDSP(context), "0", "-1","-1", "-1","-1", "-1");

				callback.onError(errorInfo);
			}

			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.d("bind facebook result"+result);
					JSONObject jo = new JSONObject(result);
					LogUtil.d("bind facebook result"+jo.toString());
					// A successful bind is logged with status "1", the "oid" and "name" from the
					// result JSON, and the email, gender and age range stored under the "FBINFOSP"
					// preferences; if oid or name is missing the log is skipped but the bind still
					// counts as successful.
					MBILogManager.printBindLog(context, "facebook",SPUtils.getCYIDSP(context), "1", jo.getString("oid"),
							jo.getString("name"),SPUtils.getSPInfoByName(context, "FBINFOSP", "email")
							,SPUtils.getSPInfoByName(context, "FBINFOSP", "gender"), SPUtils.getSPInfoByName(context, "FBINFOSP", "age_range"));
				} catch (JSONException e) {
					LogUtil.e(e.getMessage());
				}
				// The bound flag is stored before the caller hears of success, so code reacting to
				// onSuccess already sees it set, even when the bind log above was skipped.
				SPUtils.setIsBindSP(context, true);
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * @param callback
	 * @category bindGoogleAccount(绑定Google账号+)
	 */
	public void bindGoogleAccount(final Context context, final ISDKCallback<String> callback) {
        AccountManager.getInstance().logoutWithGooglePlus(context, false);
        AccountManager.getInstance().bindWithGooglePlus(context, new ISDKCallback<String>() {

			@Override
			public void onError(ISDKException errorInfo) {
				MBILogManager.printBindLog(context, "googleplus",SPUtils.getCYIDSP(context), "0",  "-1","-1", "-1","-1", "-1");
				callback.onError(errorInfo);

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// Google binds log the oid and name from the result but "-1" for email, gender
					// and age range, which are not read from preferences here.
					MBILogManager.printBindLog(context, "googleplus",SPUtils.getCYIDSP(context), "1", jo.getString("oid"), jo.getString("name"),"-1","-1","-1");
				} catch (JSONException e) {
					LogUtil.e(e.getMessage());
				}
				SPUtils.setIsBindSP(context, true);
				callback.onSuccess(result);

			}
		});
	}

	/**
	 * @param callback
	 * @category bindEmail(绑定Email)
	 */
	public void bindEmail(final Context context, final ISDKCallback<String> callback) {
		// Unlike the Facebook and Google bind methods, this writes no bind log and does not set
		// the bound flag; it only forwards the result and the error.
		AccountManager.getInstance().EmailBind_Third(context, new ISDKCallback<String>() {
			@Override
			public void onError(ISDKException errorInfo) {
				callback.onError(errorInfo);
			}

			@Override
			public void onSuccess(String result) {
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * @param callback
	 * @category getBindInfo(获取绑定信息)
	 */
	public void getBindInfo(final Context context, final ISDKCallback<String> callback) {
		AccountManager.getInstance().getBindInfo(context, callback);
	}

	/**
	 * @param context
	 * @return
	 * @category DeviceID:(获取设备Id)
	 */
	public String getDeviceId(Context context) {
		return SystemUtils.getMBIDeviceId(context);
	}

	/**
	 * @param context
	 * @param bundle
	 * @param is
	 * @param callback
	 * @category FB:(分享)
	 */
	public void FbShare(final Context context, final Bundle bundle, InputStream is,
			final ISDKCallback<String> callback) {

		// The share-start event is logged before the Facebook share opens and the finish event
		// only on success, so an error leaves a start with no matching finish; a missing location
		// id becomes an empty string in both logs.
		MBILogManager.printShareLog(context, bundle.getString(PROTOCOL_FB_LOCATIONID, ""),
				"facebook", AccountManager.isdk_accountInfo.getCyId());
        AccountManager.getInstance().shareWithFacebook( context, bundle, is, new ISDKCallback<String>() {

			@Override
			public void onSuccess(String result) {
				MBILogManager.printFinishShareLog(context,
						bundle.getString(PROTOCOL_FB_LOCATIONID, ""), "facebook", AccountManager.isdk_accountInfo.getCyId());
				callback.onSuccess(result);
			}

			@Override
			public void onError(ISDKException exception) {
				callback.onError(exception);
			}

		});
	}

	/**
	 * @param context
	 * @param bundle
	 * @param callback
	 * @category FB:(邀请)
	 */
	public void FbInvite(final Context context, final Bundle bundle,
			final ISDKCallback<String> callback) {
		MBILogManager.printInvitationButLog(context, AccountManager.isdk_accountInfo.getCyId(), bundle.getString(PROTOCOL_FB_LOCATIONID));
        AccountManager.getInstance().inviteWithFacebook( context, bundle, new ISDKCallback<FacebookInviteEntity>() {
			@Override
			public void onSuccess(FacebookInviteEntity entity) {
				String requestId = entity.getRequestId();
				// An empty or null request id is logged as "-1"; the friend count logged is the
				// size of getFriendsIdList, so the entity must return a non-null list here.
				if (TextUtils.isEmpty(requestId))
					requestId = "-1";
				// The caller gets the entity serialized by toJson before the invitation log is
				// written.
				callback.onSuccess(entity.toJson());
				MBILogManager.printInvitationLog(context, requestId, entity.getFriendsIdList().size(),
						AccountManager.isdk_accountInfo.getCyId(),bundle.getString(PROTOCOL_FB_LOCATIONID,""));
			}

			@Override
			public void onError(ISDKException errorInfo) {
				callback.onError(errorInfo);
			}
		});
	}

	/**
	 * @category FB:(获取FB请求数据)
	 */
	public void getFbRequestData(final Context context, final ISDKCallback<String> callback) {
		// The answer-help event is logged with empty location and extra fields before the invited
		// data is requested, so it is recorded even if that fetch fails.
		MBILogManager.printAnswerHelpLog(context, "", "facebook", AccountManager.isdk_accountInfo.getCyId(), "");
		AccountManager.getInstance().getInvitedData(context,callback);
	}

	/**
	 * @param context
	 * @param bundle
	 * @param callback
	 * @category FB:(请求)
	 */
	public void FbRequest(final Context context, final Bundle bundle,
			final ISDKCallback<String> callback) {
		// Only the ask-help event is logged, up front; on success the caller gets the invite
		// entity as JSON and no completion event is written.
		MBILogManager.printAskHelpLog(context, bundle.getString(PROTOCOL_FB_LOCATIONID, ""),
				"facebook", AccountManager.isdk_accountInfo.getCyId());
		AccountManager.getInstance().inviteGameWithFacebook(context,bundle, new ISDKCallback<FacebookInviteEntity>() {
			@Override
			public void onSuccess(FacebookInviteEntity entity) {
				callback.onSuccess(entity.toJson());
			}

			@Override
			public void onError(ISDKException errorInfo) {
				callback.onError(errorInfo);
			}
		});
	}

	/**
	 * @param context
	 * @param callback
	 * @category FB:(获取Facebook好友列表)
	 */
	public void getFacebookFriends(Context context, ISDKCallback<String> callback) {
		AccountManager.getInstance().getFacebookFriends(context,callback);
	}

	/**
	 * @param context
	 * @param callback
	 * @category FB:(获取Facebook Token)
	 */
	public void getFacebookToken(Context context, ISDKCallback callback) {
		AccountManager.getInstance().getFacebookToken(context, callback);
	}

	/**
	 *
	 * @param context
	 * @category importtant：每个游戏商都需要做的事情，当玩家第一次进入游戏，清除token
	 */
    public void cleanToken(Context context) {
		AccountManager.getInstance().cleanToken(context);
	}

	/**
	 * @param callback
	 * @category AccountInfo:callSwitchAccount(切换账号)
	 */
	public void switchGoogleAccount(final Context context, final ISDKCallback<String> callback) {
        AccountManager.getInstance().switchAccountWithGooglePlus( context,callback);
	}

	/**
	 * @param callback
	 * @category AccountInfo:callSwitchAccount(切换Email账号)
	 */
	public void switchEmailAccount(final Context context, final ISDKCallback<String> callback) {
		AccountManager.getInstance().switchAccountWithEmail(context, callback);
	}

	/**
	 * @param callback
	 * @category AccountInfo:accountCenter(进入账号中心)
	 */
	public void accountCenter(final Context context, final ISDKCallback<String> callback) {
		AccountManager.getInstance().accountCenter(context,callback);
	}

	public void onResume (Context context) {
		// Resume and pause reach the Facebook and push handlers only after init succeeded; calls
		// made before that are dropped, not queued.
		if (isInit) {
			AccountManager.getInstance().handleFacebookOnResume(context);
			GcmManager.getInstance().onResume( context);
		}
	}

	public void onPause (Context context) {
		if (isInit) {
			AccountManager.getInstance().handleFacebookOnPause(context);
			GcmManager.getInstance().onPause( context);
		}
	}

	public void onStop (Context context) {
		if (isInit) {
			// Only the Google handler takes part in onStop.
			AccountManager.getInstance().handleGooglePlusOnStop(context);
		}
	}

	public void onDestroy (Context context) {
		if (isInit) {
			// Destroy tears down the MBI service, then the Facebook and push handlers, and is also
			// skipped entirely while isInit is false.
			MBIServiceManager.getInstance().onDestroy();
			AccountManager.getInstance().handleFacebookOnDestroy(context);
			GcmManager.getInstance().onDestory( context);
		}
	}

	/*
	 * Before use the twitter api,please config your twitter consumer_key and consumer_secret.
	 *
	 * 使用Twitter相关API之前，先设置好自己的consumer_key和consumer_secret。
	 */
	public void twitterShare(final Context context, final String message,final String uri,Uri image ,final ISDKCallback<String> callback) {
		// The share event is logged with the message text in the argument slot that FbShare fills
		// with the location id, before the share starts.
		MBILogManager.printShareLog(context, message,"twitter",AccountManager.isdk_accountInfo.getCyId() );
		AccountManager.getInstance().twitterShare(context, message, uri,image, callback);
	}


	public void twitterShare(final Context context, final String message,final String uri,String imagePath,final ISDKCallback<String> callback) {
		try {
			// A null path shares only the message and link, with no image Uri.
			if (imagePath == null) {
				MBILogManager.printShareLog(context, message,"twitter",AccountManager.isdk_accountInfo.getCyId() );
				AccountManager.getInstance().twitterShare(context, message, uri, null, callback);
			} else {
				File imageFile = new File(imagePath);
				// A missing file is only written to the debug log; a Uri is still built from the
				// path and passed to the share, so the outcome is left to the share flow.
				if (!imageFile.exists()) {
					LogUtil.d("TwitterShare:The file from this path:" + imagePath + ", is not exists!");
				}
				Uri imageUri = Uri.fromFile(imageFile);
				MBILogManager.printShareLog(context, message, "twitter", AccountManager.isdk_accountInfo.getCyId());
				AccountManager.getInstance().twitterShare(context, message, uri, imageUri, callback);
			}
		} catch (Exception e) {
			MBILogManager.printFinishShareLog(context,
					"Twitter share Exception", "twitter",
					AccountManager.isdk_accountInfo.getCyId()
			);
			callback.onError(new ISDKException(
					90001, "Twitter share Exception:"
					+ e.getMessage()
			));
		}
	}
	/**
	 * @category messageSharePic(消息分享图片)
	 */
	public void messageSharePic(final Context context,  String text,Uri mediaPath) {
        AccountManager.getInstance().messageShareWithApp(context,text, mediaPath);
	}

	public void messageShareLink(final Context context, Uri uri, final ISDKCallback<String> callback) {
      AccountManager.getInstance().messageShareWithUrl( context, uri, callback);
	}

    /**
     * Banner展示
     *
     * @param context
     * @param callback
     */
    public void showBanner(final Context context, final ISDKMsgCallback callback){
        BannerManager.getInstance().show(context, callback);
    }

	public void getLocalGoodsList(final Context context,String goodsType,final ISDKCallback<String> callBack){
		PayManager.getInstance().getItemsFormPlatform(context,goodsType,callBack);
	}

	public void initPointsBuy(Context context, ISDKStringCallback isdkStringCallback){
		PayManager.getInstance().initPointsBuy( context, isdkStringCallback);

	}

	public void checkPointGoods(Context context, ISDKCallback<String> callback){
		PayManager.getInstance().checkPointGoods( context,  callback);
	}

	public void getGoodsList(Context context, ISDKCallback<String> callback){
		PayManager.getInstance().getGoodsListData( context,  callback);
	}

	public void patchPointGoods(Context context,Bundle bundle, ISDKCallback<String> callback){
		PayManager.getInstance().patchPointGoods( context, bundle,callback);
	}

    /**
     * Google Achievement API：增加成就步数
     */
    public void incrementAchievement(final Context context, final  Bundle bundle , final ISDKCallback callback){
		String achievementId = bundle.getString(PROTOCOL_ACHIEVEMENT_ID);
		int achievementStep = bundle.getInt(PROTOCOL_ACHIEVEMENT_STEP);
        // When isGooglePlusConnected is true the increment is sent and the caller gets an
        // empty-string success right away; otherwise a Google sign-in runs first, and the
        // increment runs in its success callback, which hands the sign-in result string to the
        // caller.
        if (AccountManager.getInstance().isGooglePlusConnected()){
            AccountManager.getInstance().incrementAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), bundle.getInt(PROTOCOL_ACHIEVEMENT_STEP));
            callback.onSuccess("");
        }else{
			AccountManager.getInstance().loginWithGooglePlus(context, false , new ISDKCallback<String>() {
				@Override
				public void onSuccess(String s) {
					AccountManager.getInstance().incrementAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), bundle.getInt(PROTOCOL_ACHIEVEMENT_STEP));
					callback.onSuccess(s);
				}

				@Override
				public void onError(ISDKException errorInfo) {
					callback.onError(errorInfo);
				}
			});
        }
    }

    /**
     * Google Achievement API：解锁成就
     */
    public void unlockAchievement(final Context context, final  Bundle bundle , final ISDKCallback callback){

        // Same connect-or-sign-in pattern as incrementAchievement: the unlock runs at once when
        // connected, otherwise only after loginWithGooglePlus succeeds, and a failed sign-in skips
        // the unlock and forwards the error.
        if (AccountManager.getInstance().isGooglePlusConnected()){
			AccountManager.getInstance().unlockAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID));
			callback.onSuccess("");

        }else {
			AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {
				@Override
				public void onSuccess(String s) {
					AccountManager.getInstance().unlockAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID));
					callback.onSuccess(s);
				}

				@Override
				public void onError(ISDKException errorInfo) {
					callback.onError(errorInfo);
				}
			});
        }
    }

    /**
     * Google Achievement API：提交分数
     */
    public void submitScore(final Context context, final Bundle bundle , final  ISDKCallback callback){

        if (AccountManager.getInstance().isGooglePlusConnected()) {
			// Long.valueOf parses the score string here, so "2500" becomes 2500L; a null or
			// non-numeric value throws NumberFormatException before the caller's callback is
			// reached.
			AccountManager.getInstance().submitScore(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), Long.valueOf(bundle.getString(PROTOCOL_ACHIEVEMENT_SCORE)));
			callback.onSuccess("");
		}else{
			//需要actitvity回调才能执行任务
			AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {
				@Override
				public void onSuccess(String s) {
					// The same parse runs inside the sign-in callback, so a bad score string fails
					// only after the sign-in has succeeded and the caller's onSuccess is never
					// called.
					AccountManager.getInstance().submitScore(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID),
							Long.valueOf(bundle.getString(PROTOCOL_ACHIEVEMENT_SCORE)));
					callback.onSuccess(s);
				}

				@Override
				public void onError(ISDKException errorInfo) {
					callback.onError(errorInfo);
				}
			});
		}
    }

    /**
     * Google Achievement API：显示成就
     */
    public void showAchievements(final Context context, final  ISDKCallback callback){

        if (AccountManager.getInstance().isGooglePlusConnected()){
			AccountManager.getInstance().showAchievements(context);
			callback.onSuccess("");

        }else {

			AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {
				@Override
				public void onSuccess(String s) {
					AccountManager.getInstance().showAchievements(context);
					callback.onSuccess(s);
				}

				@Override
				public void onError(ISDKException errorInfo) {
					callback.onError(errorInfo);
				}
			});
		}
    }
    /**
     * Google Achievement API：显示排行榜
     */
    public void showLeaderBoards(final Context context, final ISDKCallback callback){

        // Same pattern for the leaderboard view: success means the view was requested, and when a
        // sign-in was needed the caller receives its result string instead of an empty one.
        if (AccountManager.getInstance().isGooglePlusConnected()){

            AccountManager.getInstance().showLeaderboard(context);
			callback.onSuccess("");

        }else {

            AccountManager.getInstance().loginWithGooglePlus(context,false, new ISDKCallback<String>() {
                @Override
                public void onSuccess(String s) {
					AccountManager.getInstance().showLeaderboard(context);
					callback.onSuccess(s);
                }

                @Override
                public void onError(ISDKException errorInfo) {
                    callback.onError(errorInfo);
                }
            });
        }
    }

	/**
	 * @param callback
	 * @category getServerList SDK method : it will return a server name list
	 */

	public void getServerList(final Context context, Bundle bundle, ISDKCallback callback) {

		ServerListManager.getInstance().getServerList(context, bundle, callback);
	}


    /*********************************************************************************
	 *********************************************************************************
	 * 支付接口 *******************************************************************
	 ***********************************************************************************
	 ************************************************************************************/

	/**
	 * @param
	 * @category PayEntry(支付)
	 */
	public void pay(final Context context, final Bundle bundle,
			final ISDKCallback<String> callback) {
		// Each purchase field is copied from the Bundle by its PROTOCOL_ key, and absent keys
		// leave null in the entity; the user id and media channel come from the current account
		// and the app info instead of the Bundle.
		PayEntity payEntity = new PayEntity();
		payEntity.setUId( AccountManager.isdk_accountInfo.getCyId());
		payEntity.setGroupId(bundle.getString(PROTOCOL_GROUP_ID));
		payEntity.setRoleId(bundle.getString(PROTOCOL_ROLE_ID));
		payEntity.setRoleName(bundle.getString(PROTOCOL_ROLE_NAME));
		payEntity.setPushInfo(bundle.getString(PROTOCOL_PUSH_INFO));
		payEntity.setMediaChannelId(AppInfoUtil.getMediaChannelID());
		payEntity.setGoodsId(bundle.getString(PROTOCOL_GOODS_ID));
		payEntity.setGoodsRegistId(bundle.getString(PROTOCOL_GOODS_REGIST_ID));
		payEntity.setGoodsName(bundle.getString(PROTOCOL_GOODS_NAME));
		payEntity.setGoodsDesc(bundle.getString(PROTOCOL_GOODS_DESC));
		payEntity.setGoodsPrice(bundle.getString(PROTOCOL_GOODS_PRICE));
		payEntity.setGoodsNum(bundle.getString(PROTOCOL_GOODS_NUM));

		PayManager.getInstance().pay(context,payEntity, new ISDKCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Success is logged with status 1 and the price parsed as a float, so goodsPrice
				// must be decimal text such as "4.99" (logged as 4.99f); a null or non-numeric
				// price makes Float.parseFloat throw before the caller's onSuccess runs.
				MBILogManager.printRechargeButLog(context, 1, Float.parseFloat(payEntity.getGoodsPrice())
						,AccountManager.isdk_accountInfo.getCyId());
				callback.onSuccess(result);
			}

			// Error code 90002 is logged as status 2 and every other code as status 0, both with
			// amount 0.0f, and the caller gets the error in either case.
			@Override
			public void onError(ISDKException errorInfo) {
                // 90002：用户取消支付
                if(90002 == errorInfo.getErrCode()) {
                    MBILogManager.printRechargeButLog(context, 2, 0.0f
                            , AccountManager.isdk_accountInfo.getCyId());
                } else {
                    MBILogManager.printRechargeButLog(context, 0, 0.0f
                            , AccountManager.isdk_accountInfo.getCyId());
                }
				callback.onError(errorInfo);
			}
		});
	}

	public void getNewVersion(final Context context, ISDKCallback callback){
		SystemUtils.getNewVersion(context,callback);
	}

	public int getRateTimes(Context context, int month){
		return SystemUtils.getRateTimes(context,month);
	}

	public void goToRateWithDialog(final Context context){
		SystemUtils.showGooglePlayStoreWithDialog(context);
	}

	public void goToRate(final Context context){
		SystemUtils.showGooglePlayStoreWithoutDialog(context);
	}


	public void onRequestPermissionsResult(int requestcode, String[] permissions, int[] grantResult){
		ISDKPermissionManager.getInstance().onRequestPermissionsResult( requestcode,  permissions,  grantResult);
	}

	/*************************************************************************************
	 *************************************************************************************
	 * 引继码 ****************************************************************
	 *************************************************************************************
	 *************************************************************************************/

	/**
	 * 获取引继码
	 * @param context
	 * @param thirdAppUid
	 * @param callback
	 */

	public void getTakeOverCode(Context context,String thirdAppUid,ISDKCallback<String> callback){
		AccountManager.getInstance().getTakeOverCode(context, thirdAppUid, callback);
	}

	public void searchTakeOverCode(Context context,ISDKCallback<String> callback){
		AccountManager.getInstance().searchTakeOverCode(context, callback);
	}


	/**
	 * 使用引继码与密码登录
	 * @param context
	 * @param thirdAppUid
	 * @param password
	 * @param callback
	 */
	public void LoginWithTakeOverCode(final Context context, String thirdAppUid, String password, final ISDKCallback<String> callback){
		// Same wrapping as customLoginWithType, but without cleanToken first: the caller is
		// notified, then the token event is logged from the "cyid" field, and a parse failure is
		// only printed.
		AccountManager.getInstance().LoginWithTakeOverCode(context, thirdAppUid, password, new ISDKCallback<String>() {
			@Override
			public void onError(ISDKException errorInfo) {
				callback.onError(errorInfo);
			}

			@Override
			public void onSuccess(String result) {
				callback.onSuccess(result);
				try {
					JSONObject json = new JSONObject(result);
					MBILogManager.printGetTokenLog(context, json.getString("cyid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void updateTakeOverCodePassWord(final Context context, String password, ISDKCallback<String> callback){
		AccountManager.getInstance().updateTakeOverCodePassWord(context, password, callback);
	}
	/*************************************************************************************
	 *************************************************************************************
	 * GCM消息推送 ****************************************************************
	 *************************************************************************************
	 *************************************************************************************/

	public void callGCM(Context context, final ISDKStringCallback<String> callback){
		// GcmManager's init result is passed through a wrapper to the caller unchanged.
		GcmManager.getInstance().init( context, new ISDKStringCallback<String>() {
			@Override
			public void finish(String result) {
				callback.finish(result);
			}
		});
	}

	public void getIntent(Context context, Intent intent){
		// Only an intent that carries extras is recorded: the "sendId" extra is stored as
		// "messageId" and "needReply" is set to true in the default SharedPreferences; a missing
		// sendId removes any stored messageId, since putString with null acts as remove, and the
		// two edits are applied separately and asynchronously.
		if( intent != null){
			if(intent.getExtras()!= null){
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				sharedPreferences.edit().putString("messageId", intent.getExtras().getString("sendId")).apply();
				sharedPreferences.edit().putBoolean("needReply", true).apply();
			}
		}
	}

}
