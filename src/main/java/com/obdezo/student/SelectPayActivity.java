/*
 * Shows the recharge amount and points passed in the intent, and lets the user pick a coupon on
 * another screen. It then charges through the billing stub and, once payment is reported as
 * successful, records the recharge order on the server. The coupon screen writes directly into
 * this screen's static views. The order step reads the coupon number back only when the coupon
 * panel is visible.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdezo.billing.BillingStub;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.DefaultResult;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择支付界面：可选优惠券，支付成功后提交充值订单
 */
public class SelectPayActivity extends Activity implements OnClickListener {
	/**
	 * These views are static so that CardsProtectorActivity can write the chosen coupon into
	 * them.
	 */
	public static TextView account;// 优惠券号
	public static LinearLayout note;// 优惠券信息，选择后显示
	public static TextView tv_account_pri;// 优惠券面值
	public static TextView tv_pay_rmb;// 需支付金额

	/**
	 * The amount before any coupon; the order reports this value, not the discounted one.
	 */
	private double pri;// 充值金额
	private int integral;// 获得积分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay);

		// Missing extras fall back to 0. A pri of 30 is shown and sent as "30.0", because
		// String.valueOf on a double includes a decimal part.
		pri = getIntent().getDoubleExtra("pri", 0);
		integral = getIntent().getIntExtra("integral", 0);

		setupView();
	}

	private void setupView() {
		((TextView) findViewById(R.id.textView4)).setText(String.valueOf(pri));
		((TextView) findViewById(R.id.textView5)).setText(String.valueOf(integral));

		account = (TextView) findViewById(R.id.textView7);
		note = (LinearLayout) findViewById(R.id.ll_note);
		tv_account_pri = (TextView) findViewById(R.id.textView9);
		tv_pay_rmb = (TextView) findViewById(R.id.textView11);

		// 未选优惠券时隐藏优惠信息，需支付全额
		note.setVisibility(View.GONE);
		// Until a coupon is chosen, the amount to pay equals the full amount.
		tv_pay_rmb.setText(String.valueOf(pri));

		findViewById(R.id.reg_back).setOnClickListener(this);
		findViewById(R.id.rl_cards).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.reg_back:
			finish();
			break;
		// 选择优惠券
		case R.id.rl_cards:
			Intent intent = new Intent(this, CardsProtectorActivity.class);
			intent.putExtra("statepri", pri);
			startActivity(intent);
			break;
		// 支付
		case R.id.btn_pay:
			// The charge uses the displayed amount to pay, which starts at pri and can be
			// rewritten by the coupon screen, while addPayOrder later sends pri itself.
			BillingStub.pay(this, "充值" + integral + "积分", tv_pay_rmb.getText().toString(),
					new BillingStub.PayListener() {

						@Override
						public void onPayResult(boolean paid) {
							if (paid) {
								addPayOrder();
							} else {
								HelpUtils.showToast(SelectPayActivity.this, "支付未成功");
							}
						}
					});
			break;
		}
	}

	// 支付成功后提交充值订单
	private void addPayOrder() {
		// 只有选了优惠券时才带上券号
		String cardNumber = note.getVisibility() == View.VISIBLE ? account.getText().toString() : "";
		HelpUtils.loading(this);
		HttpServiceClient.getInstance().addPayOrder(
				HelpUtils.getValue("user_info", "user_uuid", this), cardNumber,
				String.valueOf(pri), String.valueOf(integral), new Callback<DefaultResult>() {

					@Override
					public void success(DefaultResult result, Response arg1) {
						// Both callbacks call closeLoading, so the indicator opened above closes
						// on success and on failure.
						HelpUtils.closeLoading();
						if (result.getResultCode() == SystemParams.SUCCESS) {
							HelpUtils.showToast(SelectPayActivity.this, "充值成功");
							finish();
						} else {
							HelpUtils.showToast(SelectPayActivity.this, result.getResultDesc());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						HelpUtils.closeLoading();
						HelpUtils.showToast(SelectPayActivity.this, "系统异常，稍后重试");
					}
				});
	}

}
