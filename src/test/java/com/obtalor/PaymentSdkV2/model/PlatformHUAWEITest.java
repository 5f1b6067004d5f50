/*
 * Checks the HUAWEI platform against the HMSAgent test switches and the local order server. It
 * covers forced login at start, login on first pay, the cancel, success and error answers, the
 * sign string and the lifecycle hooks. The answer queue, platform and activity are instance
 * fields, so each test gets fresh ones. The order server starts once for the class. After each
 * test, resetStandIns puts the static HMSAgent switches back to login success and unpaid, so one
 * test's settings don't carry into the next.
 */
package com.obtalor.PaymentSdkV2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformHUAWEITest {

	private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

	private final PlatformHUAWEI platform = new PlatformHUAWEI();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@BeforeClass
	public static void startOrderServer() throws Exception {
		PayExample.startOrderServer();
	}

	@After
	public void resetStandIns() {
		HMSAgent.Game.failWith(0);
		HMSAgent.Pay.answerPaid(false);
	}

	private void init(boolean forceLogin, String appId) throws Exception {
		platform.init(activity, PayExample.config(forceLogin, appId), PayExample.into(answers));
		// Runs work queued on the main looper by init, such as a forced login, before the test
		// checks the account.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String pay(String chargePoint) throws Exception {
		platform.pay(Collections.singletonMap("CHARGE_POINT", chargePoint), PayExample.into(answers));
		return PayExample.await(answers);
	}

	@Test
	public void forcedLoginLogsInAtStart() throws Exception {
		init(true, "10086000");
		JSONObject account = new JSONObject(platform.getLoginAccount());
		// These are the fixed values that HMSAgent.Game.login returns when failCode is 0.
		assertEquals("900086000", account.getString("playerId"));
		assertEquals("HMS Player", account.getString("displayName"));
	}

	@Test
	public void payLogsInFirstThenSignsAndHandsToBilling() throws Exception {
		init(false, "10086000");
		assertNull(platform.getLoginAccount());
		// With forceLogin false there is no account before this call. The first pay logs in, and
		// HMSAgent.Pay, still unpaid, answers 30000, which comes back as 102 with that code in the
		// detail.
		assertEquals("102 支付取消 game pay: onResult: pay fail=30000", pay("2"));
		assertNotNull(platform.getLoginAccount());
		HMSAgent.Pay.answerPaid(true);
		assertEquals("100 支付成功", pay("1"));
		// Changing the account after a paid order must put nothing on the answer queue within a
		// second.
		HMSAgent.Game.changeAccount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(answers.poll(1, TimeUnit.SECONDS));
		// No log line may read "sign=null", so every signing request got a signature back from the
		// order server.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Payment")) {
			assertNotEquals("sign=null", item.msg);
		}
	}

	@Test
	public void payErrorsAnswer101() throws Exception {
		// An empty appId makes the order server answer status 0, which is what later produces
		// "创建订单失败".
		init(false, "");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, pay stops at the network check with 101 and a toast. The network
		// is restored afterwards so the next steps reach login.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("101 网络不可用", pay("1"));
		assertEquals("网络不可用  请打开网络", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// Login now fails with code 7. pay answers 101, no account is stored, and the login error
		// JSON carries the code as resultCode.
		HMSAgent.Game.failWith(7);
		assertEquals("101 登录失败", pay("1"));
		assertNull(platform.getLoginAccount());
		assertEquals("7", new JSONObject(platform.getLoginError()).getString("resultCode"));

		HMSAgent.Game.failWith(0);
		// Login succeeds again, so only the empty appId from init is left to make order creation
		// fail.
		assertEquals("101 创建订单失败", pay("1"));
	}

	@Test
	public void signDataSortsKeysAndLeavesSignOut() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", "player");
		params.put("sign", "x");
		params.put("urlver", "2");
		// "sign" is dropped and keys are sorted by String order: "urlver" comes before "userName"
		// because 'r' (114) is less than 's' (115).
		assertEquals("urlver=2&userName=player", PlatformHUAWEI.getSignData(params));
	}

	@Test
	public void gameLifecycleCalls() throws Exception {
		init(false, "10086000");
		// The HUAWEI platform reports a channel login, unlike the base class default of false.
		assertTrue(platform.hasChannelLogin());
		platform.onResume();
		platform.onPause();
		platform.onDestroy();
	}
}
