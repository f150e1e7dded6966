/*
 * Hosts two child activities, all teachers and my teachers, inside one FrameLayout and switches
 * them with two buttons, showing all teachers first. addView starts a child through the
 * LocalActivityManager under a fixed id and puts its window in place of the frame's current
 * content. isShowMy and isShowAll record the visible child, so tapping the current tab again does
 * not reload it. Back must be pressed twice within 2 seconds to exit the process.
 */
package com.obdezo.student;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * 
 * 主界面老师选择
 */
public class HomeTeachersActivity extends ActivityGroup implements
		OnClickListener {
	/**
	 * Assigned on every onCreate and never cleared here.
	 */
	public static HomeTeachersActivity instance = null;

	private Button myButton;
	private Button allButton;
	private FrameLayout mContent;
	private static final String HOME_MY_ID = "my";
	private static final String HOME_ALL_ID = "all";
	private boolean isShowMy = false;
	private boolean isShowAll = false;
	private long mExitTime;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_teachers);
		instance = this;

		mContent = (FrameLayout) findViewById(R.id.content);

		myButton = (Button) findViewById(R.id.home_my);
		allButton = (Button) findViewById(R.id.home_all);

		myButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		showAllView();
	}

	/** 给activitygroup添加view */
	public void addView(String id, Class<?> _class) {
		Intent intent = new Intent(this, _class);
		// The frame is emptied first, so it holds only one child's window at a time.
		mContent.removeAllViews();
		mContent.addView(getLocalActivityManager().startActivity(id, intent)
				.getDecorView());
	}

	// 监听按钮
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

	/** 显示自己的 */
	private void showMyView() {
		// The child is reloaded only when switching from the other tab, but both flags are set
		// either way.
		if (!isShowMy) {
			addView(HOME_MY_ID, MyTeachersActivity.class);
			// The selected button gets the plain drawable and the other button gets the "_on"
			// variant.
			myButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.home_teachers_my, 0, 0, 0);
			allButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.home_teachers_all_on, 0);
		}
		isShowMy = true;
		isShowAll = false;
	}

	/** 显示全部 */
	private void showAllView() {
		if (!isShowAll) {
			addView(HOME_ALL_ID, AllTeachersActivity.class);
			myButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.home_teachers_my_on, 0, 0, 0);
			allButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.home_teachers_all, 0);
		}
		isShowMy = false;
		isShowAll = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// mExitTime starts at 0, so the first press always shows the toast. A second press
			// 1500 ms later exits, while one 2500 ms later shows the toast again and restarts the
			// window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				System.exit(0);
			}
			return true;
		}

		case KeyEvent.KEYCODE_MENU: {
			// Menu is consumed without action.
			return true;
		}

		}

		// Other keys get default handling.
		return super.onKeyDown(keyCode, event);
	}
}
