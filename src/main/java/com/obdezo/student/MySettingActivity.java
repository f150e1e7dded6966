/*
 * Settings screen: it shows balance, login name, nickname and avatar, and links to about, help,
 * balance, recharge and profile screens. onCreate publishes the instance in a static field, which
 * MyDetailsActivity uses to finish this screen at logout. The avatar comes from a local crop file
 * when one exists, otherwise from the stored icon URL through a static image loader. Those static
 * fields are also read by MyDetailsActivity. Each onStart requests the balance again; a successful
 * reply updates TApplication.account and the label.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.StudentResult;
import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;
import com.obdezo.student.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MySettingActivity extends Activity {

	private RelativeLayout about;
	public TextView set_balance_text;
	/**
	 * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	private TextView my_set_nickname;
	private RoundImageView user_icon;
	// 拍照
	protected static File extDir = Environment.getExternalStorageDirectory();

	private String cropImgPath;
	private TextView tv_loginname;

	/**
	 * Shared with MyDetailsActivity. options, mImageLoader and iconUrl are assigned only when no
	 * crop file exists, and bitmap only when one does.
	 */
	public static DisplayImageOptions options;
	public static ImageLoader mImageLoader;
	public static String iconUrl;
	public static MySettingActivity instance;

	public static Bitmap bitmap = null;

	/**
	 * The balance is requested every time the screen becomes visible. A failed request is ignored,
	 * so the label keeps its last value.
	 */
	@Override
	protected void onStart() {
		// 判断帐户余额
		Callback<StudentResult> callback = new Callback<StudentResult>() {

			@Override
			public void failure(RetrofitError arg0) {
			}

			@Override
			public void success(StudentResult result, Response arg1) {
				// Looks the label up again if it is unset when the reply arrives.
				if (set_balance_text == null) {
					set_balance_text = (TextView) findViewById(R.id.set_balance_text);
				}
				// Only a successful reply with a non-blank account is applied. For example,
				// account "25" sets TApplication.account to 25 and the label text to "25".
				if (result.getResultCode() == SystemParams.SUCCESS
						&& !StringUtils.isBlank(result.getDatas().getAccount())
						&& result.getDatas().getAccount() != null) {
					TApplication.account = SafeUtils.getInt(result.getDatas()
							.getAccount());
					set_balance_text.setText(result.getDatas().getAccount());
				}
			}

		};

		HttpServiceClient.getInstance().getUserCount(
				HelpUtils.getValue("user_info", "user_uuid", this), "0",
				callback);

		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assigned before the layout is set, so the instance is reachable as soon as onCreate
		// runs.
		instance = this;
		setContentView(R.layout.my_setting);

		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		set_balance_text = (TextView) findViewById(R.id.set_balance_text);

		// The cached balance is shown at once; onStart's request may replace it later.
		set_balance_text.setText(SafeUtils.getString(TApplication.account));

		tv_loginname = (TextView) findViewById(R.id.tv_loginname);

		tv_loginname.setText(HelpUtils.getValue("user_info", "loginname", this));

		// 关于
		about = (RelativeLayout) findViewById(R.id.set_about_layout);
		about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				HelpUtils.skipActivityNoFinish(MySettingActivity.this,
						AboutActivity.class);
			}
		});

		// 帮助
		findViewById(R.id.set_help_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent i = new Intent(MySettingActivity.this,
								MyWebViewActivity.class);
						// The help page URL is the server base plus a fixed path.
						i.putExtra("url",
								HttpServiceClient.SERVER + "/set_html/ask_help.html");
						startActivity(i);
					}
				});

		// 余额
		findViewById(R.id.set_balance_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent i = new Intent(MySettingActivity.this,
								AccountBalanceActivity.class);
						startActivity(i);
					}
				});

		// 账户充值
		findViewById(R.id.set_account_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent i = new Intent(MySettingActivity.this,
								PayActivity.class);
						startActivity(i);
						// Opening recharge also finishes this screen.
						finish();
					}
				});

		// 我的详细信息
		findViewById(R.id.set_my_layout).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						HelpUtils.skipActivity(MySettingActivity.this, MyDetailsActivity.class);
					}
				});
		
		my_set_nickname = (TextView) findViewById(R.id.my_set_nickname);
		
		String nickName = HelpUtils.getValue("user_info", "user_nickname", this);
		if (StringUtils.isBlank(nickName)) {
			my_set_nickname.setText("未设置");
		}else{
			my_set_nickname.setText(nickName);
		}
		
		user_icon = (RoundImageView) findViewById(R.id.user_icon);
		
		SafeUtils.checkPathExist(extDir.getPath() + "/askmath/imgcrop/");
		cropImgPath = extDir.getPath() + "/askmath/imgcrop/"
				+ HelpUtils.getValue("user_info", "user_uuid", this)
				+ "_crop.jpg";
		
		// With no crop file, a disk cache directory is prepared and the stored icon URL, if not
		// blank, is loaded from the network.
		if (StringUtils.isBlank(cropImgPath) || !SafeUtils.isFile(cropImgPath)) {
			String tempPath = extDir.getPath() + "/askmath/usericon";
			SafeUtils.checkPathExist(tempPath);

			// 获取网络图片
			mImageLoader = HelpUtils.initImageLoader(this, mImageLoader,
					tempPath);
			options = HelpUtils.getDisplayImageOptions(R.drawable.default_portrait_gray);
			
			iconUrl = HelpUtils.getValue("user_info", "user_icon", this);
			if(!StringUtils.isBlank(iconUrl)){
				mImageLoader.displayImage(iconUrl, user_icon, options);
			}
		}else{
			// The decoded crop file is kept in the static bitmap, which MyDetailsActivity shows in
			// preference to the URL.
			bitmap = HelpUtils.getBitmapFromFile(this, cropImgPath);
			if (bitmap != null) {
				user_icon.setImageBitmap(bitmap);
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_setting, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// 返回
		case KeyEvent.KEYCODE_BACK:
			// Two Back presses within 2000 ms end the process. For example, a press at t+1500
			// after a toast at t calls System.exit, while one at t+2500 shows the toast again and
			// resets mExitTime.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
			break;
		// 菜单
		case KeyEvent.KEYCODE_MENU:
			// Menu is consumed without any action.
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
