/*
 * Shows three grids of grade choices for senior, middle and junior school, each filled by its own
 * adapter. The "activity_name" extra is handed unchanged to all three adapters. The back button
 * and the Back key both finish this screen.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.obdezo.student.adapter.JuniorSchoolAdapter;
import com.obdezo.student.adapter.MiddleSchoolAdapter;
import com.obdezo.student.adapter.SeniorSchoolAdapter;

public class GradeActivity extends Activity implements OnClickListener {

	private GridView senior, middle, junior;// 高中初中小学显示布局
	private SeniorSchoolAdapter seniorSchoolAdapter;// 高中
	private MiddleSchoolAdapter middleSchoolAdapter;// 初中
	private JuniorSchoolAdapter juniorSchoolAdapter;// 小学
	private TextView grade_back;
	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade);
		this.initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		try {
			// With no extras at all, getExtras() returns null and the exception sets an empty
			// name; extras that lack the key give null from getString instead.
			activityName = getIntent().getExtras().getString("activity_name");
		} catch (Exception e) {
			activityName = "";
		}
		grade_back = (TextView) this.findViewById(R.id.grade_back);
		grade_back.setOnClickListener(this);
		// 高中
		seniorSchoolAdapter = new SeniorSchoolAdapter(this, activityName);
		senior = (GridView) this.findViewById(R.id.senior_grid);
		senior.setAdapter(seniorSchoolAdapter);
		// 初中
		middleSchoolAdapter = new MiddleSchoolAdapter(this, activityName);
		middle = (GridView) this.findViewById(R.id.middle_grid);
		middle.setAdapter(middleSchoolAdapter);
		// 小学
		juniorSchoolAdapter = new JuniorSchoolAdapter(this, activityName);
		junior = (GridView) this.findViewById(R.id.junior_grid);
		junior.setAdapter(juniorSchoolAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.grade, menu);
		return true;
	}

	/**
	 * 返回按钮
	 */
	private void back() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade_back:
			back();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, Menu is consumed without action, and other keys get default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
