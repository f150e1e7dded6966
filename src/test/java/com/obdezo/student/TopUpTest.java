package com.obdezo.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdezo.billing.BillingStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 19: top up, with a coupon, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends AppTestBase {

	/** Settings > top up > the 20 yuan amount: the pay screen. */
	static SelectPayActivity choose20() {
		shown(tabs("SETTING")).findViewById(R.id.set_account_layout).performClick();
		PayActivity pay = start(nextStarted());
		pay.findViewById(R.id.Pay_activity_rmb20).performClick();
		return start(nextStarted());
	}

	/** Opens the coupon list and waits for the server's coupons. */
	static ListView coupons(SelectPayActivity select, int count) {
		select.findViewById(R.id.rl_cards).performClick();
		Intent i = nextStarted();
		assertEquals(20.0, i.getDoubleExtra("statepri", 0), 0);
		CardsProtectorActivity cards = start(i);
		ListView list = ((PullToRefreshListView) cards.findViewById(R.id.cardsListview)).getRefreshableView();
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		return list;
	}

	@Test
	public void topUpWithACouponUnpaidThenPaid() throws Exception {
		String uuid = signIn(newPhone(), "123456");
		post("/api/card/addVoucher", "uuid=" + uuid);
		JSONObject card = getJson("/api/card/list?uuid=" + uuid).getJSONArray("datas").getJSONObject(0);
		SelectPayActivity select = choose20();
		assertEquals("20.0", text(select, R.id.textView4));
		assertEquals("200", text(select, R.id.textView5));
		assertEquals("20.0", text(select, R.id.textView11));
		assertEquals(View.GONE, select.findViewById(R.id.ll_note).getVisibility());

		ListView list = coupons(select, 1);
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		assertEquals(View.VISIBLE, select.findViewById(R.id.ll_note).getVisibility());
		assertEquals(card.getString("number"), text(select, R.id.textView7));
		assertEquals("5", text(select, R.id.textView9));
		assertEquals("15.0", text(select, R.id.textView11));

		select.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付未成功", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		assertEquals("0", getJson("/api/student/account?uuid=" + uuid).getJSONObject("datas").getString("account"));

		BillingStub.setAnswerPaid(true);
		try {
			select.findViewById(R.id.btn_pay).performClick();
			waitFor(select::isFinishing);
		} finally {
			BillingStub.setAnswerPaid(false);
		}
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertEquals("200", getJson("/api/student/account?uuid=" + uuid).getJSONObject("datas").getString("account"));
		assertEquals(0, getJson("/api/card/list?uuid=" + uuid).getJSONArray("datas").length());
		JSONArray orders = getJson("/api/pay/orders?uuid=" + uuid).getJSONArray("datas");
		assertEquals(1, orders.length());
		assertEquals("200", orders.getJSONObject(0).getString("account"));
		MySettingActivity setting = shown(tabs("SETTING"));
		waitFor(() -> text(setting, R.id.set_balance_text).equals("200"));
	}

	@Test
	public void noCouponSaysSoAndACouponUsedMeanwhileIsRefused() throws Exception {
		String uuid = signIn(newPhone(), "123456");
		SelectPayActivity select = choose20();
		coupons(select, 0);
		shows("您账户里没有优惠券哦,快快分享赚取吧!");

		post("/api/card/addVoucher", "uuid=" + uuid);
		ListView list = coupons(select, 1);
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		// the same coupon pays another order first
		post("/api/pay/addOrder", "uuid=" + uuid + "&price=0&integral=50&cardNumber=" + text(select, R.id.textView7));
		BillingStub.setAnswerPaid(true);
		try {
			select.findViewById(R.id.btn_pay).performClick();
			waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			BillingStub.setAnswerPaid(false);
		}
		assertFalse(select.isFinishing());
		assertEquals("50", getJson("/api/student/account?uuid=" + uuid).getJSONObject("datas").getString("account"));
	}
}
