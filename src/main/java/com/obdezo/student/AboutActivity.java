/*
 * Shows the about screen and runs the app update check. onCreate reads the installed version code
 * and name, shows the name, and wires rows that open web pages, the feedback screen and the update
 * check. The check sends the version code to the server. When the result carries data, it keeps
 * the file name from the download URL, then either asks the user (isForce "0") or downloads at
 * once (isForce "1"). The download runs on a worker thread and saves the file under apkFileName in
 * external storage. It then closes the progress dialog and hands the file to the package
 * installer.
 */
package com.obdezo.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.UpdateAppResult;
import com.obdezo.student.utils.HelpUtils;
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
 * 关于我们界面
 * 
 */
public class AboutActivity extends Activity {
	private RelativeLayout rl_aboutus;// 关于我们
	private RelativeLayout rl_service;// 服务协议
	private RelativeLayout my_advice;// 意见反馈
	private RelativeLayout rl_upload;// 检测更新
	private Dialog dlg;// 提示是否更新
	private Dialog updating;// 更新软件
	/**
	 * Stays 0 if the package lookup fails; upDateApp receives it as a decimal string.
	 */
	private int AppVersionCode;// 版本号

	/**
	 * Set in the update callback before the download starts and read by the worker thread, both
	 * when saving the file and when building the installer Uri.
	 */
	private String apkFileName;
	private String AppVersionNameStr; // 版本信息
	private TextView tv_appVersionName;// 版本名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Looks up this app's own package; on NameNotFoundException both version fields keep their
		// defaults (0 and null).
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			AppVersionCode = pinfo.versionCode;
			this.AppVersionNameStr = pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Must come after the version lookup, because setupView puts AppVersionNameStr into the
		// text view.
		setupView();
		addListener();
	}

	private void setupView() {
		rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
		tv_appVersionName = (TextView) findViewById(R.id.tv_appVersionName); // 获取版本号显示区
		tv_appVersionName.setText(AppVersionNameStr);
		rl_service = (RelativeLayout) findViewById(R.id.rl_service);
		my_advice = (RelativeLayout) findViewById(R.id.my_advice);
		rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
	}

	private void addListener() {
		// 关于我们
		rl_aboutus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,
						MyWebViewActivity.class);
				// MyWebViewActivity receives the page address in the "url" extra, built from the
				// server base plus a fixed path.
				intent.putExtra("url",
						HttpServiceClient.SERVER + "/set_html/about_us_student.html");
				startActivity(intent);
			}
		});
		// 服务协议
		rl_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,
						MyWebViewActivity.class);
				intent.putExtra("url",
						HttpServiceClient.SERVER + "/set_html/ask_protocol.html");
				startActivity(intent);
			}
		});
		// 意见反馈
		my_advice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpUtils.skipActivityNoFinish(AboutActivity.this,
						AdviceActivity.class);
			}
		});
		findViewById(R.id.mydetails_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 检测更新
		rl_upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading indicator stays up while the check and any prompt are open; the
				// popup, "wait" and download-failure paths close it.
				HelpUtils.loading(AboutActivity.this);
				HttpServiceClient.getInstance().upDateApp(
						AppVersionCode + "",
						"0",
						new Callback<UpdateAppResult>() {
							@Override
							public void success(UpdateAppResult result,
									Response response) {
								// A success code with non-null data means an update is offered; a
								// success code without data shows "already latest", and any other
								// code shows the retry message.
								if (result.getResultCode() == SystemParams.SUCCESS) {
									if (result.getDatas() != null
											&& !result.getDatas().equals("")
											&& !result.getDatas().equals(null)) {
										// Takes the text after the last slash, so a URL ending in
										// "/files/student.apk" gives "student.apk".
										apkFileName = result
												.getDatas()
												.getsUrl()
												.substring(
														result.getDatas()
																.getsUrl()
																.lastIndexOf("/") + 1,
														result.getDatas()
																.getsUrl()
																.length());
										judgeCode(result.getDatas().getsUrl(),
												result.getDatas().getIsForce());
									} else {
										HelpUtils
												.showPopMenu(
														AboutActivity.this,
														rl_upload,
														" 版本已是最新");
										HelpUtils.closeLoading();
									}
								} else {
									HelpUtils.showPopMenu(AboutActivity.this,
											rl_upload, " 版本检测失败，稍后重试");
									HelpUtils.closeLoading();
								}
							}

							/**
							 * 0不强制更新 1强制更新
							 */
							protected void judgeCode(final String url,
									String isForce) {
								// Any isForce value other than "0" or "1" leaves the loading
								// indicator up and shows nothing further.
								if ("0".equals(isForce)) {
									dlg = new Dialog(AboutActivity.this);
									// Not cancelable, so the prompt closes only through its
									// buttons.
									dlg.setCancelable(false);
									dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dlg.show();
									// The window exists once show() has run, so its background is
									// made transparent and update_alert replaces its content; both
									// buttons are then looked up in that window.
									dlg.getWindow().setBackgroundDrawable(
											new ColorDrawable(Color.TRANSPARENT));
									Window window = dlg.getWindow();
									window.setContentView(R.layout.update_alert);
									Button now_update = (Button) window
											.findViewById(R.id.alert_now);
									Button wait_update = (Button) window
											.findViewById(R.id.alert_wait);
									wait_update
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													HelpUtils.closeLoading();
													// Choosing "wait" closes the loading indicator and
													// the prompt without downloading.
													dlg.cancel();
												}
											});
									now_update
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													downWithProgress(url);
												}
											});
								} else if ("1".equals(isForce)) {
									// 强制更新
									downWithProgress(url);
								}
							}

							// 显示下载进度并下载
							private void downWithProgress(String url) {
								// A second non-cancelable dialog shows the updating layout; only
								// down() or downFailed cancels it.
								updating = new Dialog(
										AboutActivity.this);
								updating.setCancelable(false);
								updating.requestWindowFeature(Window.FEATURE_NO_TITLE);
								updating.show();
								updating.getWindow()
										.setBackgroundDrawable(
												new ColorDrawable(
														Color.TRANSPARENT));
								updating.getWindow()
										.setContentView(
												R.layout.updating_alert);
								downFile(url);
							}

							// 下载文件
							private void downFile(final String url) {
								// Network and file I/O run on a new thread so they stay off the UI
								// thread, where Android rejects network calls.
								new Thread() {
									public void run() {
										HttpClient client = new DefaultHttpClient();
										HttpGet get = new HttpGet(url);
										HttpResponse response;
										try {
											response = client.execute(get);
											HttpEntity entity = response
													.getEntity();
											long length = entity
													.getContentLength();
											InputStream is = entity
													.getContent();
											FileOutputStream fileOutputStream = null;
											if (is != null) {
												// Writes to the root of external storage under the
												// name taken from the URL, replacing any file of
												// that name.
												File file = new File(Environment
														.getExternalStorageDirectory(),
														apkFileName);

												fileOutputStream = new FileOutputStream(
														file);
												// Copies 1 KB at a time until read returns -1; each
												// pass writes only the ch bytes read, so a short
												// final chunk is written exactly.
												byte[] buf = new byte[1024];
												int ch = -1;
												int count = 0;
												while ((ch = is.read(buf)) != -1) {
													fileOutputStream.write(buf,
															0, ch);
													count += ch;
												}
											}
											// The stream exists only if the entity had content.
											if (fileOutputStream != null) {
												fileOutputStream.flush();
												fileOutputStream.close();
											}
											// Reached after the copy ends, and also when the
											// entity content was null.
											down();
										} catch (ClientProtocolException e) {
											e.printStackTrace();
											// Both catch branches report the failure the same way.
											downFailed();
										} catch (IOException e) {
											e.printStackTrace();
											downFailed();
										}
									}

									private void downFailed() {
										// The dialog and toast calls are posted to the UI thread
										// because this code runs on the worker thread.
										runOnUiThread(new Runnable() {
											public void run() {
												updating.cancel();
												HelpUtils.closeLoading();
												HelpUtils.showToast(AboutActivity.this, "下载失败，稍后重试");
											}
										});
									}

									private void down() {
										// Runs straight on the worker thread: it closes the
										// progress dialog and launches the installer.
										if (updating != null) {
											updating.cancel();
											update();
										}
									}

									private void update() {
										// ACTION_VIEW on a file Uri with the package-archive MIME
										// type hands the APK to the system installer. NEW_TASK
										// lets the installer open as a separate task.
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										// 以新的intent启动一个Activity
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setDataAndType(
												Uri.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														apkFileName)),
												"application/vnd.android.package-archive");
										startActivity(intent);
									}
								}.start();

							}

							// A transport or parse failure shows the same retry message as a
							// non-success result code.
							@Override
							public void failure(RetrofitError error) {
								HelpUtils.showPopMenu(AboutActivity.this,
										rl_upload, " 版本检测失败，稍后重试");
								HelpUtils.closeLoading();
							}
						});
			}
		});
	}

}
