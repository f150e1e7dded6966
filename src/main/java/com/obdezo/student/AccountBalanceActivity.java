/*
 * Account balance screen, built as an ActivityGroup that embeds one of two child activities in a
 * FrameLayout. The two buttons switch between consumption records ("my") and prepaid records
 * ("all"). It opens on "all", and the flags stop a tap on the visible tab from starting its child
 * again. onDestroy clears the two shared record lists in TApplication.
 */
package com.obdezo.student;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obdezo.student.service.TApplication;

/**
 * 账户余额界面
 * 
 *
 */
public class AccountBalanceActivity extends ActivityGroup implements
		OnClickListener {

	/**
	 * Set in onCreate, so other code can reach the live screen statically.
	 */
	public static AccountBalanceActivity instance;
	/**
	 * Ids under which the local activity manager tracks each embedded child.
	 */
	private static final String HOME_MY_ID = "my";
	private static final String HOME_ALL_ID = "all";
	private FrameLayout mContent;
	/**
	 * After the first show exactly one flag is true, marking the tab now on screen.
	 */
	private boolean isShowMy = false, isShowAll = false;
	private Button myButton, allButton;

	protected void onDestroy() {
		// Empties the shared record lists when this screen goes away.
		TApplication.buyDataslist.clear();
		TApplication.payDataslist.clear();
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		findViewById(R.id.goback).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Publishes this instance before the first child view is shown.
		instance = this;
		mContent = (FrameLayout) findViewById(R.id.content);
		myButton = (Button) findViewById(R.id.home_my);
		allButton = (Button) findViewById(R.id.home_all);
		myButton.setOnClickListener(this);
		allButton.setOnClickListener(this);

		showAllView();
	}

	public void addView(String id, Class<?> clzz) {
		Intent it = new Intent(this, clzz);
		// Removes the current child's view first, so the frame holds only one child's decor view
		// at a time.
		mContent.removeAllViews();
		mContent.addView(getLocalActivityManager().startActivity(id, it)
				.getDecorView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_all:
			showAllView();
			break;
		case R.id.home_my:
			showMyView();
			break;
		}
	}

	/**
	 * 展示我记录的界面
	 */
	private void showMyView() {
		// Only a switch from the other tab reloads the child and swaps icons: "my" gets buy_on on
		// the left and "all" gets pay_off on the right.
		if (!isShowMy) {
			addView(HOME_MY_ID, RecordsOfConsumptionActivity.class);
			myButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.buy_on, 0, 0, 0);
			allButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.pay_off, 0);
		}
		isShowMy = true;
		isShowAll = false;
	}

	/**
	 * 展示所有记录的界面
	 */
	private void showAllView() {
		// Same guard for the "all" tab; it shows buy_off and pay_on, and runs on first open
		// because both flags start false.
		if (!isShowAll) {
			addView(HOME_ALL_ID, PrepaidPhoneRecordsActivity.class);
			myButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.buy_off, 0, 0, 0);
			allButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.pay_on, 0);
		}
		isShowMy = false;
		isShowAll = true;
	}
}
