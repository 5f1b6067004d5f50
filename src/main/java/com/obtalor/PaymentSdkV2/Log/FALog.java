/*
 * Writes info-level Android log lines under the fixed tag "Payment".
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

public class FALog {
	public static void i(String msg) {
		Log.i("Payment", msg);
	}
}
