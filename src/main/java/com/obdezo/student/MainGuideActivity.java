/*
 * Entry screen offering register and login, each reached through HelpUtils.skipActivity;
 * LoginActivity's back key returns here. Back uses a two-press exit.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.obdezo.student.utils.HelpUtils;

public class MainGuideActivity extends Activity implements OnClickListener {
	private long mExitTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_guide);
		initView();
	}

	private void initView(){
		// Both buttons share onClick, which tells them apart by view id.
		findViewById(R.id.main_register).setOnClickListener(this);
		findViewById(R.id.main_login).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_guide, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_login:
			HelpUtils.skipActivity(this, LoginActivity.class);
			break;
		case R.id.main_register:
			HelpUtils.skipActivity(this, RegisterActivity.class);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The first Back, or any Back more than 2000 ms after the last one, only shows a toast
			// and records the time. A press inside that window calls System.exit(0).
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
