/*
 * Base class for payment channel adapters. init stores the activity and the JSON payment config
 * and then hands over to the subclass's onCreate. pay stores the order parameter map and then
 * calls the subclass's protected pay. Subclasses read this state back through the getters, create
 * orders with getOrderinfo, and record login results through the bind methods. isForcelogin reads
 * the config stored by init, so init has to run first.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fxlib.util.FJHttp;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class PlatformAdapter {

	private Activity mActivity;

	private JSONObject mPaymentConfig;

	/**
	 * Starts as an empty map, so getOrderinfo called before any pay adds no entries.
	 */
	private Map<String, String> mPaymentMap = new HashMap<String, String>();

	private String mLoginAccount; // 渠道登录的账号

	private String mLoginError; // 最近一次登录错误

	public void init(Activity activity, JSONObject paymentConfig, PaymentCallback callback) {
		mActivity = activity;
		mPaymentConfig = paymentConfig;
		onCreate(callback);
	}

	public void pay(Map<String, String> paymentMap, PaymentCallback callback) {
		// Keeps the caller's map object itself and replaces whatever the previous pay stored.
		mPaymentMap = paymentMap;
		pay(callback);
	}

	public abstract void onCreate(PaymentCallback callback);

	protected abstract void pay(PaymentCallback callback);

	public Activity getActivity() {
		return mActivity;
	}

	public JSONObject getPaymentConfig() {
		return mPaymentConfig;
	}

	public Map<String, String> getPaymentMap() {
		return mPaymentMap;
	}

	// 应用 manifest 中的 meta-data
	public String getDefaultConfig(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// meta is null when the application declares no meta-data. toString turns non-text
			// values, such as numbers, into strings, and a missing key gives null.
			Object value = meta == null ? null : meta.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isForcelogin() {
		// Gives false when the config has no "forceLogin" key.
		return mPaymentConfig.optBoolean("forceLogin", false);
	}

	public boolean hasChannelLogin() {
		return false;
	}

	protected void doLoginLogic() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	// 在订单服务器创建订单
	public String getOrderinfo(String url, HashMap<String, String> params) throws Exception {
		// Changes the caller's params in place, and entries from the stored payment map overwrite
		// params keys with the same name.
		params.putAll(getPaymentMap());
		// Sends a form POST; any HTTP or I/O failure is thrown to the caller.
		return FJHttp.request(url, params, "post");
	}

	public void bindThirdLoginAccount(String info, String channel) {
		FALog.i(channel + " login account: " + info);
		mLoginAccount = info;
	}

	public String getLoginAccount() {
		return mLoginAccount;
	}

	public void bindThirdLoginErrorMsg(String msg, String channel) {
		FALog.i(channel + " login error: " + msg);
		mLoginError = msg;
	}

	public String getLoginError() {
		return mLoginError;
	}

	public void onChannelLoginFail() {
		FALog.i("channel login state cleared");
		// Clears only the account; the last login error stays readable through getLoginError.
		mLoginAccount = null;
	}
}
