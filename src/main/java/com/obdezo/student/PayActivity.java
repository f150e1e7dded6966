/*
 * Offers four top-up amounts as images; tapping one opens SelectPayActivity with the price and the
 * points it buys. Both the back key and the back control open MainTabActivity with the extra
 * "activity_name" set to "SETTING", then finish this activity. setupView must run before
 * addListener, since the listeners are attached to the views it looks up.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class PayActivity extends Activity {
	private ImageView pay5;
	private ImageView pay20;
	private ImageView pay50;
	private ImageView pay100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		setupView();

		addListener();

	}

	// 获得各个控件
	private void setupView() {
		pay5 = (ImageView) findViewById(R.id.Pay_activity_rmb5);
		pay20 = (ImageView) findViewById(R.id.Pay_activity_rmb20);
		pay50 = (ImageView) findViewById(R.id.Pay_activity_rmb50);
		pay100 = (ImageView) findViewById(R.id.Pay_activity_rmb100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PayActivity.this, MainTabActivity.class);
			intent.putExtra("activity_name", "SETTING");
			startActivity(intent);
			finish();
		}
		// Returning false reports every key, the back key included, as not handled by this method.
		return false;
	}

	private void addListener() {
		//回退
		findViewById(R.id.pay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this,MainTabActivity.class);
				intent.putExtra("activity_name", "SETTING");
				startActivity(intent);
				finish();
			}
		});
		pay5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay(5, 50);
			}
		});
		pay20.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay(20, 200);
			}
		});
		pay50.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay(50, 500);
			}
		});
		pay100.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first three amounts give ten points per unit (5 to 50, 20 to 200, 50 to
				// 500), while 100 gives 1050.
				pay(100, 1050);
			}
		});

	}

	// 跳转至选择支付界面
	protected void pay(double price, int integral) {
		// 此显式意图跳转到第二个界面
		Intent intent = new Intent(this, SelectPayActivity.class);
		// 价格
		intent.putExtra("pri", price);
		// 积分
		intent.putExtra("integral", integral);
		// 开启第二个界面
		startActivity(intent);
	}

}
