/*
 * Shows the welcome screen and checks the server for an app update before routing the user onward.
 * The installed version code is sent to the server. No update data, a non-success result or a
 * network failure goes straight to init. Otherwise judgeCode either offers an optional update or
 * starts a forced download, and downFile streams the APK to external storage on a background
 * thread, posting progress and failure messages to mHandler on the main thread. After a completed
 * download the package installer is launched; after a failed one a toast is shown and startup
 * continues through init, which after a 2-second delay opens the guide or goHome's auto-login
 * path.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.StudentResult;
import com.obdezo.student.jsonmodel.UpdateAppResult;
import com.obdezo.student.service.TApplication;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 欢迎页面
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	/**延迟时间**/
	private static final int TIME = 2000;
	/**跳入主页**/
	private static final int GO_HOME = 1000;
	/**跳入引导页面**/
	private static final int GO_GUIDE = 1001;
	/**下载失败**/
	private static final int DOWN_FAILED = 1002;
	//记录是否是第一次进入
	private boolean isFirstIn = false;
	protected static File extDir = Environment.getExternalStorageDirectory();
	/**
	 * Progress dialog built by downWithProgress; down() installs only when it is non-null, and
	 * DOWN_FAILED cancels it.
	 */
	Dialog updating=null;
	/**
	 * Optional-update prompt, created only when isForce is "0"; it stays null on the forced path,
	 * so DOWN_FAILED checks it before cancelling.
	 */
	Dialog dlg;
	private ProgressBar progressBar;
	private TextView tipTextView; 
	/**
	 * Written by the download thread and read by mHandler on the main thread: length is the
	 * response's Content-Length, which HttpEntity reports as -1 when unknown, and count is the
	 * number of bytes written so far.
	 */
	int length;
	int count;
	private String AppVersionName;
	private int AppVersionCode;
	/**
	 * Last segment of the update URL, used both as the download target and as the install source
	 * under external storage.
	 */
	private String apkFileName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// If the package lookup throws, AppVersionCode stays 0 and "0" is what the update
			// check sends.
			AppVersionCode = pinfo.versionCode;
			AppVersionName = pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		HttpServiceClient.getInstance().upDateApp(String.valueOf(AppVersionCode), "0", new Callback<UpdateAppResult>() {
			
			@Override
			public void success(UpdateAppResult arg0, Response arg1) {
				if (arg0.getResultCode() == SystemParams.SUCCESS)
				{
					// Empty update data means the installed version is current, so startup
					// proceeds normally.
					if (arg0.getDatas() == null || arg0.getDatas().equals("") || arg0.getDatas().equals(null)) 
					{
						init();
					}else
					{
						//取出安装包的名称
						apkFileName = arg0.getDatas()
								.getsUrl().substring(arg0.getDatas()
										.getsUrl().lastIndexOf("/") + 1, arg0.getDatas().getsUrl().length());
						judgeCode(arg0.getDatas().getsUrl(),arg0.getDatas().getIsForce());
					}
				}else
				{
					init();
				}
				
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				init();
				
			}
		});
		
	}

	/**
	 * 根据是否强制更新进入对应方法
	 */
	protected void judgeCode(final String url,String isForce) {
		// "0" lets the user choose now or later, while "1" downloads immediately with no prompt.
		if ("0".equals(isForce)) {
			dlg = new Dialog(this);  
			dlg.setCancelable(false);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.show();
			// The background is set transparent and the window content replaced by update_alert,
			// so only the custom layout is visible.
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			Window window = dlg.getWindow();
			window.setContentView(R.layout.update_alert);
			Button now_update = (Button) window.findViewById(R.id.alert_now);
			Button wait_update = (Button) window.findViewById(R.id.alert_wait);
			wait_update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Choosing later closes the prompt and continues startup as if no update
					// existed.
					dlg.cancel();
					init();
				}
			});
			now_update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The prompt stays open beneath the progress dialog, which is why DOWN_FAILED
					// also cancels dlg.
					downWithProgress(url);
				}
			});

		}else if("1".equals(isForce))
		{
			downWithProgress(url);
		}

	}
	/**
	 * 显示下载进度并下载
	 */
	private void downWithProgress(String url) {
		updating = new Dialog(WelcomeActivity.this);
		updating.setCancelable(false);
		updating.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updating.show();
		updating.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Window window = updating.getWindow();
		window.setContentView(R.layout.updating_alert);
		progressBar = (ProgressBar) window.findViewById(R.id.ProgressBar);
		tipTextView = (TextView) window.findViewById(R.id.tipTextView);
		// Returns at once; progress and failure arrive later through mHandler.
		downFile(url);
	}
	/**
	 * 下载文件
	 */
	protected void downFile(final String url) {
		// The request and file writes run on a new thread, and progress and failure are posted to
		// mHandler so the dialog widgets are changed on the main thread.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					length = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;	
					if(is != null)
					{
						File file = new File(
								Environment.getExternalStorageDirectory(),
								apkFileName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						// Reset so a retried download starts its percentage from zero.
						count = 0;
						while ((ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// One progress message per chunk read, each chunk being at most 1024
							// bytes.
							mHandler.sendEmptyMessage(1);
						}
					}
					fileOutputStream.flush();
					if(fileOutputStream != null)
					{
						fileOutputStream.close();
					}
					// Reached only after the whole stream has been written and closed.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Protocol and I/O errors are handled the same way: the UI is told to close
					// dialogs and resume startup.
					mHandler.sendEmptyMessage(DOWN_FAILED);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAILED);
				}
			}
		}.start();

	}
	protected void down() {
		// The install step runs only when the download was started through downWithProgress.
		if(updating != null)
		{
			updating.cancel();
			update();
		}
	}
	/**
	 * 安装apk文件
	 */
	private void update() { 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the same file downFile wrote, tagged with the APK MIME type so the system package
		// installer handles it.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),apkFileName)), "application/vnd.android.package-archive");
		startActivity(intent);
	}


	/**
	 * Created as a field on the main thread, so handleMessage runs there; "what" 1 is the progress
	 * update, and the other codes are the named constants.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setMax(length);
				progressBar.setProgress(count); 
				// Percentage of bytes received, e.g. length 4000 and count 1000 gives
				// 1000*100/4000 = 25; an unknown length (-1) shows 0%.
				int result = length > 0 ? count*100 / length : 0;
				tipTextView.setText(result + "%");
				break;
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case DOWN_FAILED:
				// Closes both dialogs and reroutes through init, so the app still reaches the
				// guide or home screen.
				updating.cancel();
				if (dlg != null) {
					dlg.cancel();
				}
				HelpUtils.showToast(WelcomeActivity.this, "下载失败，稍后重试");
				init();
				break;
			}
		}
	};
	/**
	 * 初始化函数，加载页面
	 */
	private void init() {
		//使用SharedPreferences记录是否第一次进入
		SharedPreferences perPreferences = getSharedPreferences("jike",
				MODE_PRIVATE);
		// Defaults to true on a fresh install; the flag is cleared right after the guide is
		// scheduled, so the guide is shown only once.
		isFirstIn = perPreferences.getBoolean("isFirstIn", true);
		if(HelpUtils.isConnectNetwork(this))
		{
			if (!isFirstIn) { 
				// Both routes wait TIME (2000 ms) so the welcome layout stays visible before
				// navigating.
				mHandler.sendEmptyMessageDelayed(GO_HOME, TIME);  
			}else {  
				mHandler.sendEmptyMessageDelayed(GO_GUIDE, TIME);      
				//修改数据  
				Editor editor = perPreferences.edit();  
				editor.putBoolean("isFirstIn", false);  
				editor.commit();  
			}
		}else
		{
			// Without a network, startup stops at a dialog whose only button exits the process.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请检查网络连接")  
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					System.exit(0);
				}
			}).show();
		}
	}
	/**
	 * 判断跳入的首页
	 */
	private void goHome() {
		
		//判断本地是否有用户登录信息，有则自动登录
		String username = HelpUtils.getValue("user_info", "user_name", this);
		String pwd = HelpUtils.getValue("user_info", "user_pwd", this);
		String uuid = HelpUtils.getValue("user_info", "user_uuid", this);
		// Auto-login is attempted only when the stored name, password and uuid are all non-blank;
		// otherwise the user goes to MainGuideActivity.
		if(!StringUtils.isBlank(username) && !StringUtils.isBlank(pwd) && !StringUtils.isBlank(uuid))
		{
			HttpServiceClient.getInstance().login(username, pwd, "0", new Callback<StudentResult>() {

				@Override
				public void success(StudentResult result, Response arg1) {
					if(result.getResultCode() == SystemParams.SUCCESS)
					{
						// On a successful login the profile fields are cached in user_info
						// preferences before opening the main tabs.
						TApplication.account = SafeUtils.getInt(result.getDatas().getAccount());
						HelpUtils.setValue("user_info", "loginname", result.getDatas().getLoginName(), WelcomeActivity.this);
						HelpUtils.setValue("user_info", "user_address", result.getDatas().getAddress(), WelcomeActivity.this);		
						HelpUtils.setValue("user_info", "user_grade", result.getDatas().getGrade(), WelcomeActivity.this);
						HelpUtils.setValue("user_info", "user_nickname", result.getDatas().getName(), WelcomeActivity.this);
						HelpUtils.setValue("user_info", "user_icon", result.getDatas().getIcon(), WelcomeActivity.this);
						HelpUtils.setValue("user_info", "user_account", result.getDatas().getAccount(), WelcomeActivity.this);
						HelpUtils.skipActivity(WelcomeActivity.this, MainTabActivity.class);
					}else
					{
						// A login the server rejects leads to MainGuideActivity, while a request
						// failure leads to LoginActivity.
						HelpUtils.skipActivity(WelcomeActivity.this, MainGuideActivity.class);
					}
					
				}

				@Override
				public void failure(RetrofitError arg0) {
					Log.e("Welcome.login", String.valueOf(arg0.getMessage()));
					HelpUtils.skipActivity(WelcomeActivity.this, LoginActivity.class);
				}
			});
		}else
		{
			Intent i = new Intent(this, MainGuideActivity.class);
			startActivity(i);
			// finish() removes the welcome screen, so pressing back does not return to it.
			finish();
		}
	}

	/**
	 * 跳入引导页面
	 */
	private void goGuide() {
		Intent i = new Intent(this, NavActivity.class);
		startActivity(i);
		finish();
	}



}
