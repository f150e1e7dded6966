/*
 * Hosts the four main screens as tabs of a TabHost, each tab running its own activity:
 * MainActivity, HomeTeachersActivity, MyAskActivity and MySettingActivity, under the tags ONE to
 * FOUR. A RadioGroup acts as the tab bar. onCheckedChanged maps the checked button to a tag and
 * swaps which button of each plain/_gray pair is visible. The "activity_name" extra picks the
 * first checked button and defaults to the ask tab.
 */
package com.obdezo.student;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

/**
 * TabActivity and the TabHost API it uses are deprecated; the annotation silences those warnings.
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements OnCheckedChangeListener {

	private TabHost mHost;
	private RadioGroup radioGroup;
	/**
	 * Each tab has a plain button and a _gray twin in the layout; onCheckedChanged keeps exactly
	 * one of each pair visible.
	 */
	private RadioButton ask;
	private RadioButton find_teacher;
	private RadioButton msg;
	private RadioButton setting;
	private RadioButton ask_gray;
	private RadioButton find_teacher_gray;
	private RadioButton msg_gray;
	private RadioButton setting_gray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		
		initView();
	}

	private void initView() {
		mHost = getTabHost();

		// These tags must match the strings passed to setCurrentTabByTag in onCheckedChanged.
		mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE")
				.setContent(new Intent(this, MainActivity.class)));
		mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO")
				.setContent(new Intent(this, HomeTeachersActivity.class)));
		mHost.addTab(mHost.newTabSpec("THREE").setIndicator("THREE")
				.setContent(new Intent(this, MyAskActivity.class)));
		mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR")
				.setContent(new Intent(this, MySettingActivity.class)));
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// The listener is set before the check calls below, so the initial check also runs
		// onCheckedChanged and shows the matching tab whenever it changes the checked button.
		radioGroup.setOnCheckedChangeListener(this);
		ask = (RadioButton) findViewById(R.id.radio_ask);
		ask_gray = (RadioButton) findViewById(R.id.radio_ask_gray);
		find_teacher = (RadioButton) findViewById(R.id.radio_findTeacher);
		find_teacher_gray = (RadioButton) findViewById(R.id.radio_findTeacher_gray);
		msg = (RadioButton) findViewById(R.id.radio_msg);
		msg_gray = (RadioButton) findViewById(R.id.radio_msg_gray);
		setting = (RadioButton) findViewById(R.id.radio_setting);
		setting_gray = (RadioButton) findViewById(R.id.radio_setting_gray);

		// MAIN, FINDTEACHER, MSG and SETTING each select a tab, and a missing or unknown extra
		// falls back to the ask tab. For example, MSG checks the msg button, which shows tag
		// THREE, the MyAskActivity tab.
		String activityName = getIntent().getStringExtra("activity_name");
		if ("MAIN".equals(activityName)) {
			radioGroup.check(ask.getId());
		} else if ("FINDTEACHER".equals(activityName)) {
			radioGroup.check(find_teacher.getId());
		} else if ("MSG".equals(activityName)) {
			radioGroup.check(msg.getId());
		} else if ("SETTING".equals(activityName)) {
			radioGroup.check(setting.getId());
		} else {
			radioGroup.check(ask.getId());
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The selected tab's plain button is hidden and its _gray twin shown, while every other
		// pair shows its plain button. Ids with no case here, such as a _gray button's, change
		// nothing.
		switch (checkedId) {
		case R.id.radio_ask:
			ask.setVisibility(View.GONE);
			ask_gray.setVisibility(View.VISIBLE);
			find_teacher.setVisibility(View.VISIBLE);
			find_teacher_gray.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			msg_gray.setVisibility(View.GONE);
			setting.setVisibility(View.VISIBLE);
			setting_gray.setVisibility(View.GONE);
			mHost.setCurrentTabByTag("ONE");
			ask.setChecked(true);
			break;
		case R.id.radio_findTeacher:
			ask.setVisibility(View.VISIBLE);
			ask_gray.setVisibility(View.GONE);
			find_teacher.setVisibility(View.GONE);
			find_teacher_gray.setVisibility(View.VISIBLE);
			msg.setVisibility(View.VISIBLE);
			msg_gray.setVisibility(View.GONE);
			setting.setVisibility(View.VISIBLE);
			setting_gray.setVisibility(View.GONE);
			mHost.setCurrentTabByTag("TWO");
			break;
		case R.id.radio_msg:
			ask.setVisibility(View.VISIBLE);
			ask_gray.setVisibility(View.GONE);
			find_teacher.setVisibility(View.VISIBLE);
			find_teacher_gray.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			msg_gray.setVisibility(View.VISIBLE);
			setting.setVisibility(View.VISIBLE);
			setting_gray.setVisibility(View.GONE);
			mHost.setCurrentTabByTag("THREE");
			break;
		case R.id.radio_setting:
			ask.setVisibility(View.VISIBLE);
			ask_gray.setVisibility(View.GONE);
			find_teacher.setVisibility(View.VISIBLE);
			find_teacher_gray.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			msg_gray.setVisibility(View.GONE);
			setting.setVisibility(View.GONE);
			setting_gray.setVisibility(View.VISIBLE);
			mHost.setCurrentTabByTag("FOUR");
			break;
		}
	}
}
