/*
 * Home tab screen whose single button opens CameraActivity. On creation it may warn about systems
 * below API 16, and a second Back press within two seconds ends the process.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.obdezo.student.utils.HelpUtils;

public class MainActivity extends Activity implements OnClickListener {
	private long mExitTime;
	private Button ask;
	private SharedPreferences preferences;
	/**
	 * Set to the latest instance in initView so that other code can reach this activity
	 * statically.
	 */
	public static MainActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();
	}

	private void initView(){
		//本页面实例
		instance = this;
		ask = (Button) findViewById(R.id.main_ask);
		ask.setOnClickListener(this);
		preferences = getSharedPreferences("approve",MODE_WORLD_READABLE);
		boolean visited = preferences.getBoolean("boolVersion", false);
		// The warning appears on every creation until checkSysVersion has once seen API 16 or
		// newer. On API 15, for example, the flag is never saved, so the popup comes back each
		// time.
		if(!visited){
			if(!checkSysVersion()){
				HelpUtils.showPopMenu(this, ask, "当前系统版本较低，请进行升级后使用！");
			}
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_ask:
			HelpUtils.skipActivityNoFinish(this, CameraActivity.class);
			break;
		}
	}
	public Boolean checkSysVersion(){
		Boolean boolVersion = false;
			if(Build.VERSION.SDK_INT>=16){
				//系统版本不低于4.1
				//保存标记，防止多次弹出
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("boolVersion", true);
				editor.commit();
				boolVersion = true;
			}
		return boolVersion;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// mExitTime starts at 0, so the first Back always shows the toast. A second press
			// within 2000 ms, for example 1500 ms later, ends the process.
			if(System.currentTimeMillis() - mExitTime >2000){
				Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				System.exit(0);
			}
			return true;
		}else if(keyCode ==KeyEvent.KEYCODE_MENU){
			//进入系统菜单
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
