// Stand-in for the HMS agent: plain sign-in and billing stand-ins, no Huawei service behind them.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HMSAgent {
	public static void init(Activity activity) {
	}

	/**
	 * Answers code 0 at once and connects to nothing, unlike the real HMS agent, which connects to
	 * the HMS service before calling back.
	 */
	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(0);
	}

	public static void checkUpdate(Activity activity) {
	}

	public static class Game {
		private static int failCode = 0;

		private static LoginHandler last;

		// 测试用: 之后的登录以此错误码失败, 0 为登录成功
		public static void failWith(int retCode) {
			failCode = retCode;
		}

		// 测试用: 帐号更改
		public static void changeAccount() {
			last.onChange();
		}

		public static void login(LoginHandler handler, int forceLogin) {
			last = handler;
			if (failCode != 0) {
				handler.onResult(failCode, null);
			} else {
				handler.onResult(0, new GameUserData("900086000", "HMS Player", 1, 1));
			}
		}

		public static void showFloatWindow(Activity activity) {
		}
	}

	public static class Pay {
		private static boolean paid = false;

		// 测试用: 之后的支付回答已支付
		public static void answerPaid(boolean answer) {
			paid = answer;
		}

		public static void pay(PayReq req, PayHandler handler) {
			if (paid) {
				handler.onResult(0, new PayResultInfo());
			} else {
				handler.onResult(30000, null);
			}
		}
	}
}
