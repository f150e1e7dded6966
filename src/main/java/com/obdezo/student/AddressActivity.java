/*
 * Province picker. It lists the names in StringUtils.list_province, and a tap writes the chosen
 * name into a static TextView of the calling screen, then finishes. The "activity_name" extra
 * picks the target. "mydetail" updates MyDetailsActivity and "allteacher" updates
 * AllTeachersActivity and signals its handler. Any other value, including a missing extra, updates
 * RegisterActivity.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdezo.student.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
/**
 * 地址选择
 * 
 * 
 */
public class AddressActivity extends Activity implements OnClickListener {

	private TextView address_back;
	private ListView cityListView;
	private List<String> cityList = new ArrayList<String>();
	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		// With no extras, getExtras() returns null and the call throws; the catch sets "" so the
		// register branch is used.
		try {
			activityName = this.getIntent().getExtras()
					.getString("activity_name");
		} catch (Exception e) {
			activityName = "";
		}

		address_back = (TextView) this.findViewById(R.id.address_back);
		address_back.setOnClickListener(this);

		// The list is filled once per onCreate from the shared province array and backs the
		// adapter.
		cityList.addAll(Arrays.asList(StringUtils.list_province));

		cityListView = (ListView) this.findViewById(R.id.city_list);
		cityListView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.address_item, cityList));
		// ListView条目点击
		cityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 根据不同的条件跳转
				if ("mydetail".equals(activityName)) { // 我页面
					MyDetailsActivity.my_address_text
							.setText(cityList.get(position));
				} else if ("allteacher".equals(activityName)) { // 全部老师
					AllTeachersActivity.teacher_address
							.setText(cityList.get(position));
					// Sends MSG_NOTIFY after the text is set, so the teachers screen can react to
					// the new province.
					AllTeachersActivity.handler
							.sendEmptyMessage(AllTeachersActivity.MSG_NOTIFY);
				} else {
					RegisterActivity.address
							.setText(cityList.get(position));
				}
				finish();
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.address, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_back:
			back();
			break;
		}
	}

	/**
	 * 返回
	 */
	private void back() {
		finish();
	}

	/**
	 * 返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the picker like the back view, the menu key is consumed and does nothing,
		// and other keys get default handling.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
