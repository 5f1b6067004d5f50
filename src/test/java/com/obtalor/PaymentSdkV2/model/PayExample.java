/*
 * Walks through the payment flow as a game would, under Robolectric. It starts the local order
 * server and inits the HUAWEI platform with a forced-login config. It then lets the main looper
 * run so login can finish, pays two charge points in turn and prints each callback. Callbacks
 * become "code msg [detail]" strings in a blocking queue. await alternates between running the
 * main looper and polling that queue, so work queued on the main thread can run before an answer
 * is read. PlatformHUAWEITest reuses startOrderServer, config, into and await.
 */
package com.obtalor.PaymentSdkV2.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import orderserver.OrderServer;

// 游戏一方的示例: mvn -B test -Dtest=PayExample
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	@Test
	public void run() throws Exception {
		startOrderServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		PlatformHUAWEI platform = new PlatformHUAWEI();
		platform.init(activity, config(true, "10086000"), into(answers));
		// Lets work queued on the main looper during init finish before the login account is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("login account: " + platform.getLoginAccount());
		for (String chargePoint : new String[] {"1", "2"}) {
			platform.pay(Collections.singletonMap("CHARGE_POINT", chargePoint), into(answers));
			System.out.println("charge point " + chargePoint + ": " + await(answers));
		}
	}

	// 订单服务器替身, pay.example 的请求经代理到它
	static void startOrderServer() throws Exception {
		// Both are JVM-wide system properties, so every later test in the same JVM also sends
		// plain HTTP through this port.
		System.setProperty("http.proxyPort", String.valueOf(OrderServer.start()));
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	// 支付配置: huaweiConfig, forceLogin 和两个计费点
	static JSONObject config(boolean forceLogin, String appId) throws Exception {
		return new JSONObject().put("forceLogin", forceLogin)
				.put("huaweiConfig", new JSONObject().put("appId", appId).put("payId", "890086000102")
						.put("merchantName", "示例游戏公司"))
				.put("charges.chargePoint_1", new JSONObject().put("goodsName", "60钻石").put("goodsPrice", "6"))
				.put("charges.chargePoint_2", new JSONObject().put("goodsName", "月卡*30天").put("goodsPrice", "30"));
	}

	static PaymentCallback into(final BlockingQueue<String> answers) {
		return new PaymentCallback() {
			@Override
			public void onCallback(int code, String msg, String detail) {
				// A null detail leaves no trailing space, so the text is "100 支付成功" rather than
				// "100 支付成功 ".
				answers.add(code + " " + msg + (detail == null ? "" : " " + detail));
			}
		};
	}

	// 等回调, 其间让主线程运行, 至多约一分钟
	static String await(BlockingQueue<String> answers) throws InterruptedException {
		// At most 1000 rounds, each advancing the looper clock by 200 ms and waiting up to 50 ms
		// in real time. That is about 50 s of real waiting before "no callback" is thrown.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			String answer = answers.poll(50, TimeUnit.MILLISECONDS);
			if (answer != null) {
				return answer;
			}
		}
		throw new AssertionError("no callback");
	}
}
