/*
 * Receives a result code, a message and a detail string for one finished platform step.
 */
package com.obtalor.PaymentSdkV2.Logic;

public interface PaymentCallback {
	void onCallback(int code, String msg, String detail);
}
