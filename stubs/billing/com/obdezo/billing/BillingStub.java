// Stand-in for the outside payment SDK used to pay for top-ups (SelectPayActivity).
// It never takes money: every payment answers "unpaid" unless a test has called setAnswerPaid(true).
package com.obdezo.billing;

import android.app.Activity;

public class BillingStub {

	/** 支付结果回调 */
	public interface PayListener {
		void onPayResult(boolean paid);
	}

	private static boolean answerPaid = false;

	/** Only tests call this, to make pay() answer paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * 支付一笔订单：title 订单名称，price 支付金额(元)
	 */
	public static void pay(Activity activity, String title, String price, PayListener listener) {
		listener.onPayResult(answerPaid);
	}
}
