/*
 * Sends four take-over-code requests to the user service as POSTs through HttpUtil.postNewAccount:
 * login with a code and password, create a code, look up the codes of the current account, and set
 * the code's password. Each result arrives later through a RequestListener. Each request first
 * checks local input and connectivity. It then parses a JSON reply whose "code" field is "0" on
 * success; any other code is mapped to an isdk_errormessage_<code> string. Login stores cyid and
 * cysid in AccountManager.isdk_accountInfo and through SPUtils. The other three requests read cyid
 * from that object, so it must be set before they are called.
 */
package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class TakeOverCodeHelper extends BaseHelper
{
	//单例模式
	private volatile static TakeOverCodeHelper mInstance ;
	public static TakeOverCodeHelper getInstance() {
		if (mInstance == null) {
			synchronized (TakeOverCodeHelper.class) {
				// The second null check inside the lock stops two threads that both saw null
				// outside it from each creating an instance.
				if (mInstance == null) {
					mInstance = new TakeOverCodeHelper();
				}
			}
		}
		return mInstance;
	}

	//使用接管码登录
	public void LoginWithTakeOverCode(final Context context,final String takeOverCode,final String password, final RequestListener<String> listener){
		// Checks run in order: code, then password, then connectivity. The first one that fails
		// produces the only callback and no request is sent. A true result from a validator counts
		// as rejected input; for example, a true from validateTakeOverCode yields
		// ERR_TAKEOVERCODE_ERROR with message 10994.
		LogUtil.d("TakeOverCodeHelper LoginWithTakeOverCode:onStart");
		if(validateTakeOverCode(takeOverCode)){
			LogUtil.d("TakeOverCodeHelper LoginWithTakeOverCode:takeOverCode error:"+takeOverCode);
			listener.onFailed(ReturnCodeConstants.ERR_TAKEOVERCODE_ERROR,context.getString(ResourcesUtil.getString("isdk_errormessage_10994")));
		}else if(validatePassword(password)){
			LogUtil.d("TakeOverCodeHelper LoginWithTakeOverCode:password error");
			listener.onFailed(ReturnCodeConstants.ERR_TAKEOVERCODE_PASSWORDERROR,context.getString(ResourcesUtil.getString("isdk_errormessage_10993")));
		}else if (NetWorkUtil.isNetworkConnected(context)) {
			try {
				// Form fields for /V3/yjcode/login: the code under the key yjcode, the password,
				// the local IP, the device id and a fixed system name.
				Map<String, String> params = new HashMap<String, String>();
				params.put("yjcode", takeOverCode);
				params.put("password", password);
				params.put("ip", NetWorkUtil.getLocalIpAddress(context));
				params.put("device", SystemUtils.getDeviceId(context));
				params.put("system", "android");
				// The handler runs later. Exceptions thrown while building or sending the request
				// are caught below and reported as ERR_CD_UNKNOWN with the exception message.
				HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() +  "/V3/yjcode/login", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.d("TakeOverCodeHelper LoginWithTakeOverCode post:onStart");
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogUtil.d("TakeOverCodeHelper LoginWithTakeOverCode post:onFailure");
						// An HTTP error that has a body is handed, with its status code, to
						// BaseHelper's onFailed. Without a body there is nothing to inspect, so a
						// generic unknown error is reported.
						if (responseBody != null) {
							String content = new String(responseBody);
							TakeOverCodeHelper.this.onFailed(context,statusCode,content,listener);
						}else{
							LogUtil.d("ResponseBody is null.");
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
						}
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtil.d("TakeOverCodeHelper LoginWithTakeOverCode get:onSuccess");
						try {
							if (responseBody != null) {
								// Bytes are decoded with the platform default charset.
								String content = new String(responseBody);
								LogUtil.d("onSuccess:content:"+content);
								// Expected reply: {"code":"0","info":{...}}. The info field is
								// read as a string and then parsed again as its own object holding
								// cyid and cysid.
								JSONObject codeResult = new JSONObject(content);
								String code = codeResult.getString("code");
								if(code.equals("0")){
									String info = codeResult.getString("info");
									ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
									JSONObject infoJO = new JSONObject(info);
									accountInfo.setCyId(infoJO.getString("cyid"));
									accountInfo.setCySid(infoJO.getString("cysid"));
									// Storing the account here is what lets getTakeOverCode,
									// searchTakeOverCode and updateTakeOverCodePassWord read cyid
									// later. It replaces any previous account info.
									AccountManager.isdk_accountInfo = accountInfo;
									LogUtil.d("onSuccess:accountInfo:"+accountInfo.toString());
					                // The listener gets a fresh JSON string holding only the two
					                // ids. For example, cyid "1001" and cysid "s9" give
					                // {"cyid":"1001","cysid":"s9"}, after both ids have been saved
					                // through SPUtils.
					                JSONObject result = new JSONObject();
					                result.put("cyid", accountInfo.getCyId());
					                result.put("cysid", accountInfo.getCySid());
					                SPUtils.setCYIDSP(context, accountInfo.getCyId());
					                SPUtils.setCYSIDSP(context, accountInfo.getCySid());
					                LogUtil.d("onSuccess:result:"+result.toString());
									listener.onSuccess(0,result.toString());
								}else{
									// A non-zero code becomes both the error number and the
									// message key, so server code 10993 gives error 10993 with
									// isdk_errormessage_10993. A non-numeric code makes parseInt
									// throw, and the catch turns that into ERR_CD_UNKNOWN.
									listener.onFailed(Integer.parseInt(codeResult.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_"+codeResult.getString("code"))));
								}
							}else{
								LogUtil.d("ResponseBody is null.");
								listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
							}
						} catch (Exception e) {
							// Catches missing keys, malformed JSON and number parsing errors. An
							// exception thrown by the listener's own onSuccess also lands here and
							// produces an extra onFailed call.
							LogUtil.e(e);
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
						}
					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
				listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
			}
		}else {
			// When offline, fails at once with ERR_CD_NET_WORK and sends no request.
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}

	//申请接管码
	public void getTakeOverCode(final Context context,final String password, final RequestListener<String> listener){
		// Only the password is checked locally. The new code reaches the listener as the plain
		// string found at info.yjCode.
		LogUtil.d("TakeOverCodeHelper getTakeOverCode:onStart");
		if(validatePassword(password)){
			LogUtil.d("TakeOverCodeHelper getTakeOverCode:password error");
			listener.onFailed(ReturnCodeConstants.ERR_TAKEOVERCODE_PASSWORDERROR,context.getString(ResourcesUtil.getString("isdk_errormessage_10993")));
		}else if (NetWorkUtil.isNetworkConnected(context)) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				// If AccountManager.isdk_accountInfo is null, this throws NullPointerException,
				// which the outer catch reports as ERR_CD_UNKNOWN. The account info must therefore
				// be populated, for example by a login, before this call.
				params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
				params.put("password", password);
				params.put("ip", NetWorkUtil.getLocalIpAddress(context));
				params.put("device", SystemUtils.getDeviceId(context));
				params.put("system", "android");
				HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() +  "/V3/yjcode/create", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.d("TakeOverCodeHelper getTakeOverCode post:onStart");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtil.d("TakeOverCodeHelper getTakeOverCode get:onSuccess");
						try {
							if (responseBody != null) {
								String content = new String(responseBody);
								LogUtil.d("onSuccess:content:"+content);
								JSONObject codeResult = new JSONObject(content);
								String code = codeResult.getString("code");
								if(code.equals("0")){
									String info = codeResult.getString("info");
									JSONObject infoJO = new JSONObject(info);
									// The reply key is yjCode with a capital C, unlike the yjcode
									// form field sent by login.
									String yjCode = infoJO.getString("yjCode");
									listener.onSuccess(0,yjCode);
								}else{
									listener.onFailed(Integer.parseInt(codeResult.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_"+codeResult.getString("code"))));
								}
							}else{
								LogUtil.d("ResponseBody is null.");
								listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
							}
						} catch (Exception e) {
							LogUtil.e(e);
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogUtil.d("TakeOverCodeHelper getTakeOverCode post:onFailure");
						if (responseBody != null) {
							String content = new String(responseBody);
							TakeOverCodeHelper.this.onFailed(context,statusCode,content,listener);
						}else{
							LogUtil.d("ResponseBody is null.");
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
						}
					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
				listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
			}
		}else {
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}

	//查询是否存在接管码
	public void searchTakeOverCode(final Context context, final RequestListener<String> listener){
		// No local validation is done; only the current cyid is posted to /V3/yjcode/findbycyid.
		// The log tags use the name checkAndGetTakeOverCode.
		LogUtil.d("TakeOverCodeHelper checkAndGetTakeOverCode:onStart");
		if (NetWorkUtil.isNetworkConnected(context)) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				// Same precondition as getTakeOverCode: a null isdk_accountInfo ends in
				// ERR_CD_UNKNOWN.
				params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
				HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() +  "/V3/yjcode/findbycyid", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.d("TakeOverCodeHelper checkAndGetTakeOverCode post:onStart");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtil.d("TakeOverCodeHelper checkAndGetTakeOverCode get:onSuccess");
						try {
							if (responseBody != null) {
								String content = new String(responseBody);
								LogUtil.d("onSuccess:content:"+content);
								JSONObject codeResult = new JSONObject(content);
								String code = codeResult.getString("code");
								if(code.equals("0")){
									String info = codeResult.getString("info");
									JSONObject infoJO = new JSONObject(info);
									// getString returns the text form of whatever value is stored,
									// so a non-string value under yjcodes reaches the listener as
									// its JSON text.
									String yjCode = infoJO.getString("yjcodes");
									listener.onSuccess(0,yjCode);
								}else{
									listener.onFailed(Integer.parseInt(codeResult.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_"+codeResult.getString("code"))));
								}
							}else{
								LogUtil.d("ResponseBody is null.");
								listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
							}
						} catch (Exception e) {
							LogUtil.e(e);
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogUtil.d("TakeOverCodeHelper checkAndGetTakeOverCode post:onFailure");
						if (responseBody != null) {
							String content = new String(responseBody);
							TakeOverCodeHelper.this.onFailed(context,statusCode,content,listener);
						}else{
							LogUtil.d("ResponseBody is null.");
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
						}
					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
				listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
			}
		} else {
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}

	//修改或设置接管码密码
	public void updateTakeOverCodePassWord(final Context context, final String password, final RequestListener<String> listener){
		// Success needs both the top-level code "0" and info.pwdupdate "0". The password is
		// checked locally first, as in the other requests.
		LogUtil.d("TakeOverCodeHelper updateTakeOverCodePassWord:onStart");
		if(validatePassword(password)){
			LogUtil.d("TakeOverCodeHelper updateTakeOverCodePassWord:password error");
			listener.onFailed(ReturnCodeConstants.ERR_TAKEOVERCODE_PASSWORDERROR,context.getString(ResourcesUtil.getString("isdk_errormessage_10993")));
		}else if (NetWorkUtil.isNetworkConnected(context)) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
				params.put("password", password);
				params.put("ip", NetWorkUtil.getLocalIpAddress(context));
				params.put("device", SystemUtils.getDeviceId(context));
				params.put("system", "android");
				HttpUtil.postNewAccount(context, AppInfoUtil.getUrlUser() +  "/V3/yjcode/updatepwd", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.d("TakeOverCodeHelper updateTakeOverCodePassWord post:onStart");
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtil.d("TakeOverCodeHelper updateTakeOverCodePassWord get:onSuccess");
						try {
							if (responseBody != null) {
								String content = new String(responseBody);
								LogUtil.d("onSuccess:content:"+content);
								JSONObject codeResult = new JSONObject(content);
								String code = codeResult.getString("code");
								if(code.equals("0")){
									String info = codeResult.getString("info");
									JSONObject infoJO = new JSONObject(info);
									if(infoJO.getString("pwdupdate").equals("0")){
										// The success message comes from ResourcesUtil.getMessage,
										// while the failure paths use context.getString.
										listener.onSuccess(0,ResourcesUtil.getMessage("isdk_setPassword_success"));
									}else{
										// Any other pwdupdate value is reported through the
										// top-level code, which is "0" at this point. The error
										// number is therefore 0 and the resource looked up is
										// isdk_errormessage_0.
										listener.onFailed(Integer.parseInt(codeResult.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_"+codeResult.getString("code"))));
									}
								}else{
									listener.onFailed(Integer.parseInt(codeResult.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_"+codeResult.getString("code"))));
								}
							}else{
								LogUtil.d("ResponseBody is null.");
								listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
							}
						} catch (Exception e) {
							LogUtil.e(e);
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogUtil.d("TakeOverCodeHelper updateTakeOverCodePassWord post:onFailure");
						if (responseBody != null) {
							String content = new String(responseBody);
							TakeOverCodeHelper.this.onFailed(context,statusCode,content,listener);
						}else{
							LogUtil.d("ResponseBody is null.");
							listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
						}
					}
				});
			} catch (Exception e) {
				LogUtil.e(e);
				listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
			}
		}else {
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}
}
