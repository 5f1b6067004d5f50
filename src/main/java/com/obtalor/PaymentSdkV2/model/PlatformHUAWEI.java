/*
 * Connects the payment SDK's platform contract to the HMS agent for login and payment. onCreate
 * reads "huaweiConfig", sets up the agent, connects and, when forced login is on, starts login.
 * pay first needs a network and a successful login; without login it parks the callback in
 * mcallback and starts login, and the login result then resumes or fails that payment. A payment
 * runs on a pool thread: it fetches an order id from the backend, builds a sorted string with
 * getSignData, has the backend sign it, then hands a PayReq to HMS on the main thread. Login
 * always runs through a delayed MSG_DO_LOGIN message.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.fxlib.util.android.FAToast;
import com.fxlib.util.android.FAUtil;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlatformHUAWEI extends PlatformAdapter {

	/**
	 * Set in onCreate, where true starts login at once; cleared after an authenticated login.
	 */
	private boolean isforcelogin = false;  // 如果渠道必需实现

	/**
	 * Gates pay; set true only when login returns an authenticated user, and reset when the
	 * account changes.
	 */
	private boolean isloginsuc = false;   // 华为登录是否成功
	
	/**
	 * Holds one pending payment; a second pay before login finishes overwrites it, and it is
	 * cleared once resumed or failed.
	 */
	private PaymentCallback mcallback = null;  //华为登录成功后支付
	
	/**
	 * Brings the signed payment back from the pool thread so HMSAgent.Pay.pay is called on the
	 * main thread.
	 */
	private Handler mMainHandler;
	
	private ExecutorService mThreadPool; // 缓存线程池

	private String isLandscape;

	private String mAppId;
	private String mPayId;

	private String mBuoSecret;

	private String mCompany;

	/**
	 * getSignData uses SIGN to skip the signature key; pay uses the other constants as map keys
	 * beside literal keys.
	 */
	public interface PayParams { // 支付所需参数
		// 必需参数
		String APPLICATION_ID = "applicationID"; // 应用ID，开发者联系接入华为时，获取
		// 必需参数
		String AMOUNT = "amount"; // 商品金额
		// 必需参数 支付商品名称 不能带*
		String PRODUCT_NAME = "productName";
		// 必需参数
		String PRODUCT_DESC = "productDesc"; // 商品描述
		// 必需参数
		String REQUEST_ID = "requestId"; // 商户生成的订单号
		// 必需参数
		String SDK_CHANNEL = "sdkChannel";
		// 必需参数
		String URL_VER = "urlver";

		// 非必需字段
		String USER_NAME = "userName"; // 用户角色名 开发者游戏平台用户，登录回调返回
		// 非必需字段
		String USER_ID = "userID"; // 用户id 玩家账号ID，CP客户区分的账号ID，必须保证唯一性
		// 非必需字段
		String SERVICE_CATALOG = "serviceCatalog"; // 支付分类ID，游戏X6，游戏X4
		// 非必需字段
		String SHOW_LOG = "showLog"; // 是否显示log
		// 非必需字段
		String SCREENT_ORIENT = "screentOrient";
		String NOTIFY_URL = "notifyUrl"; // 支付结果Extras成功回调地址

		String SIGN = "sign"; // 签名
	}

	public static void onCreateOfApplication(Context context) {
	}

	public static void attachBaseContextOfApplication(Context context) {
	}

	@Override
	public void onCreate(final PaymentCallback callback) {

		
		// pay uses both the pool and mMainHandler, so onCreate must run before any payment.
		mThreadPool = Executors.newCachedThreadPool();
		mMainHandler = new Handler(Looper.getMainLooper());
		
		isLandscape = this.getDefaultConfig(getActivity(), "is_landscape");
		
		this.isforcelogin = isForcelogin();
		FALog.i("isforcelogin=" + isforcelogin);
		
		// optString gives "" for a missing appId, payId or buoSecret; merchantName falls back to
		// the given default.
		JSONObject config = this.getPaymentConfig().optJSONObject("huaweiConfig");
		mAppId = config.optString("appId");
		mPayId = config.optString("payId");
		mBuoSecret= config.optString("buoSecret");
		mCompany= config.optString("merchantName", "示例商户");
		// The agent is initialised before connect and checkUpdate; the connect result arrives
		// later in mConnectHandler.
		HMSAgent.init(getActivity());
		doConnect();
		HMSAgent.checkUpdate(getActivity());

		if (isforcelogin) {
			doLoginLogic();
		}
	}
	
	private void doConnect(){
		HMSAgent.connect(getActivity(), mConnectHandler);
	}


	ConnectHandler mConnectHandler = new ConnectHandler() {
		@Override
		public void onConnect(int infoCode) {
			FALog.i("connect ret =" + infoCode);
			// Code 13 reconnects, and it keeps reconnecting for as long as 13 comes back; other
			// codes are only logged.
			if (13 == infoCode) {
				//已经失效,重连
				doConnect();
			}
		}
	};

	@Override
	public boolean hasChannelLogin() {
		return true;
	}

	@Override
	protected void pay(final PaymentCallback callback)  {
		// Checked first, so nothing is ordered or logged in while offline; the caller gets 101.
		if (!FAUtil.isNetworkAvailable(getActivity())) {
			FAToast.show(getActivity(), "网络不可用  请打开网络");
			callback.onCallback(101, "网络不可用", null);
			return;
		}
		
		if (!isloginsuc)  //没有登录成功 进行登录
		{
			// Login is only queued here; huaweiLogin later calls pay again with this callback.
			mcallback = callback;
			doLoginLogic();
			return ;
		}
		
		mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The charge point picks the config key, e.g. CHARGE_POINT "3" reads
					// "charges.chargePoint_3".
					String cp_index = getPaymentMap().get("CHARGE_POINT");
					JSONObject chargConfig = getPaymentConfig().optJSONObject(
							"charges.chargePoint_" + cp_index);

					final String goodsName = chargConfig.optString("goodsName").replace("*","");// 支付商品名称 不能带*
					String goodsPrice =  chargConfig.optString("goodsPrice");
				
					
						HashMap<String, String> maps = new HashMap<String, String>();
						maps.put("plat_app_id", mAppId);
						Log.e("Payment", "map:" + maps);
						String resp = getOrderinfo("http://pay.example/single_huawei/order", maps);
						Log.e("Payment", "resp:" + resp);
						JSONObject result = new JSONObject(resp);
						// Only status 1 carries data.orderId; any other status reports 101 without
						// contacting HMS.
						if (result.getInt("status") == 1) {
							final String ltOrderId = result.getJSONObject("data").getString("orderId");

							DecimalFormat df = new DecimalFormat("0.00");//格式化小数 
							// Formats to two decimals, e.g. "6" becomes "6.00" and "0.5" becomes
							// "0.50"; an empty or non-numeric price throws and ends in the catch
							// below.
							final String price =  df.format(Double.parseDouble(goodsPrice));
							Map<String, String> payMap = new HashMap<String, String>();
							payMap.put("merchantId", mPayId);
							payMap.put(PayParams.APPLICATION_ID, mAppId);
							payMap.put(PayParams.PRODUCT_NAME,goodsName);
							payMap.put(PayParams.PRODUCT_DESC,goodsName);
							payMap.put(PayParams.SDK_CHANNEL, "1");
							payMap.put(PayParams.AMOUNT, price);
							payMap.put("urlVer", "2");
							payMap.put(PayParams.REQUEST_ID,ltOrderId);

							// 可选 由华为支付UP填写 不要改动，必须这样才能进UP！！！！！
							payMap.put("country", "CN");
							payMap.put("currency", "CNY");
							payMap.put("merchantName", mCompany);
							payMap.put("serviceCatalog", "X6");
							payMap.put("extReserved", ltOrderId);


							 // The string to sign holds the same values later set on PayReq, so
							 // both must change together or the signature will not match the
							 // request.
							 String strData = getSignData(payMap);
							Log.e("Payment", "strData:" + strData);
							HashMap<String, String> postData = new HashMap<String, String>();
							postData.put("appId", mAppId);
							postData.put("strData", strData);
							
							resp = FJHttp.request("http://pay.example/single_huawei/rasSign", postData, "post");
							Log.e("Payment", "resp:" + resp);
							// The backend returns the signature under data.sign; a missing field
							// throws into the catch.
							final String sign = new JSONObject(resp).getJSONObject("data").getString("sign");
							mMainHandler.post(new Runnable() {
								
								
								@Override
								public void run() {
									
									PayReq payReq = new PayReq();
									payReq.productName = goodsName;
									payReq.productDesc = goodsName;
									payReq.merchantId = mPayId;
									payReq.applicationID = mAppId;
									payReq.amount = price;
									payReq.requestId = ltOrderId;
									// 可选，由华为支付UP填写 不要改动，必须这样才能进UP！！！！！
									payReq.country = "CN";
									// 可选，由华为支付UP填写 不要改动，必须这样才能进UP！！！！！
									payReq.currency = "CNY";
									payReq.sdkChannel =1;// 渠道号
									payReq.urlVer = "2";
									payReq.merchantName = mCompany;

									payReq.serviceCatalog = "X6";
									payReq.extReserved = ltOrderId;

									
									payReq.sign = sign;

									FALog.i("sign=" + payReq.sign);
									FALog.i("payReq=" + PaySignUtil.getStringForSign(payReq));
									HMSAgent.Pay.pay(payReq, new PayHandler() {

										@Override
										public void onResult(int retCode, PayResultInfo payInfo) {
											// Results map to the caller's codes: 0 with info is
											// 100, 30000 is 102, and every other result, including
											// 0 without info, is 101.
											if (retCode == 0
													&& payInfo != null) {

												callback.onCallback(100,"支付成功", null);

											} else if (retCode == 30000) {

												callback.onCallback(102,"支付取消","game pay: onResult: pay fail=" + retCode);

											} else if (retCode == -1005
													|| retCode == 30002
													|| retCode == 30005) {

												callback.onCallback(101,"支付失败","game pay: onResult: pay fail=" + retCode);

											} else {

												FALog.i("game pay: onResult: pay fail=" + retCode);
												callback.onCallback(101,"支付失败","game pay: onResult: pay fail=" + retCode);
											}

										}
									});
									
								}
							});
							

						} else {
							callback.onCallback(101,"创建订单失败", null);
						}
						
					} catch (Exception e) {
						// Any network, JSON or parsing failure in the order or signing steps
						// becomes 101 with the exception message, reported on the pool thread.
						callback.onCallback(101,"创建订单失败，"+e.getMessage(), null);
					}
				}
		});

	}

	/**
	 * Joins entries sorted by key as key=value with "&", leaving out the sign key and null values;
	 * e.g. {b=2, a=1, sign=x, c=null} gives "a=1&b=2", and an empty map gives "".
	 */
	public static String getSignData(Map<String, String> params) {
		StringBuffer content = new StringBuffer();
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (PayParams.SIGN.equals(key)) {
				continue;
			}
			String value = params.get(key);
			if (value != null) {
				// Puts "&" only between pairs, so the result never starts or ends with it.
				content.append((content.length() == 0 ? "" : "&") + key + "=" + value);
			}
		}
		return content.toString();
	}

	private static final int MSG_DO_LOGIN = 1;

	private Handler mHandler = null;

	private void huaweiLogin() {
		HMSAgent.Game.login(new LoginHandler() {
			/** 登录操作的回调. */
			@Override
			public void onResult(int retCode, GameUserData user) {
				if (retCode == 0) {
					FALog.i("game login suc : onResult: retCode=" + retCode);

					// retCode 0 without an authenticated user changes nothing, so isloginsuc stays
					// false and any pending mcallback stays queued.
					if (null != user && user.getIsAuth() == 1) {
						FALog.i("game login: onResult: retCode=" + retCode + "  user=" + user.getDisplayName() + "|" + user.getPlayerId() + "|" + user.getIsAuth() + "|" + user.getPlayerLevel());

						// 记录登录成功
						isloginsuc = true;
						
						if (mcallback!=null){
							// isloginsuc is already true, so this call goes straight to the order
							// path; mcallback is cleared only after pay returns.
							pay(mcallback);
							mcallback = null;
						}
						
						// 登录成功 不用再登录
						FALog.i("华为登录成功");
						isforcelogin=false;
						
						try {
							JSONObject jso = new JSONObject();
							jso.put("displayName",user.getDisplayName());
							jso.put("playerId", user.getPlayerId());
							jso.put("isAuth", user.getIsAuth());
							jso.put("playerLevel", user.getPlayerLevel());
							// Failures while building or binding the account info are ignored, so
							// they cannot undo a successful login.
							bindThirdLoginAccount(jso.toString(), "huawei");
						} catch (Exception e) {
						}

						HMSAgent.Game.showFloatWindow(getActivity());
					}
				} else {

					// A failed login also fails any pending payment with 101, so the caller is not
					// left waiting.
					onChannelLoginFail(); // 把sdk登录状态置空
					
					if (mcallback!=null) {
						mcallback.onCallback(101, "登录失败", null);
						mcallback = null;
					}
					try {
						JSONObject jso = new JSONObject();
						jso.put("resultCode", retCode + "");
						jso.put("resultMsg", "login failed");
						bindThirdLoginErrorMsg(jso.toString(), "huawei");
					} catch (Exception e) {
					}

					FALog.i("game login failed : onResult: retCode=" + retCode);
				}
			}

			/**
			 * 帐号更改操作的回调
			 */
			@Override
			public void onChange() {
				FALog.i("game login: login changed!");

				// An account change drops the login, queues a fresh login, and fails any pending
				// payment.
				onChannelLoginFail(); // 把sdk登录状态置空
				isloginsuc = false;
				getHandler().sendEmptyMessageDelayed(MSG_DO_LOGIN, 200);

				if (mcallback!=null) {
					mcallback.onCallback(101, "登录失败", null);
					mcallback = null;
				}
				try {
					JSONObject jso = new JSONObject();
					jso.put("resultMsg", "game login: login changed");
					bindThirdLoginErrorMsg(jso.toString(), "huawei");
				} catch (Exception e) {
				}
			}
		}, 1);
	}

	/**
	 * Created on first use on the main looper, so huaweiLogin always runs on the main thread
	 * whoever calls doLoginLogic.
	 */
	private Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void dispatchMessage(Message msg) {

					// The superclass dispatch runs first; MSG_DO_LOGIN is then handled here, and
					// other message codes are ignored.
					super.dispatchMessage(msg);

					switch (msg.what) {
					case MSG_DO_LOGIN:
						huaweiLogin();
						break;
					default:
						break;
					}
				}
			};
		}
		return mHandler;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		getActivity().isTaskRoot();
		super.onDestroy();
	}

	@Override
	protected void doLoginLogic() {
		// Each call queues its own message after 200 ms, so repeated calls before one fires lead
		// to repeated login attempts.
		getHandler().sendEmptyMessageDelayed(MSG_DO_LOGIN, 200);
	}
}
