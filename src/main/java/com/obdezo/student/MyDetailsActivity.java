/*
 * Profile editing screen: it shows the nickname, grade, address and avatar stored under
 * "user_info", and posts edited values to the server. initView loads the stored values as a
 * baseline. Each click first snapshots the edited text, and "done" uploads only when that snapshot
 * differs from the baseline. A successful reply writes the server's values back to "user_info" and
 * to the baseline fields. The avatar row opens a camera/gallery popup whose results lead to
 * CropUserIconActivity. Avatar display reads MySettingActivity's static bitmap, iconUrl, loader
 * and options, which that screen's initView fills.
 */
package com.obdezo.student;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.jsonmodel.Student;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.JsonHelper;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;
import com.obdezo.student.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

//修改个人信息
@SuppressLint("NewApi")
public class MyDetailsActivity extends Activity implements OnClickListener {
	/**
	 * Each row registers this activity as its click listener, so all taps are routed through the
	 * single onClick switch.
	 */
	private RelativeLayout my_icon, my_nickname, my_address, my_grade, my_pwd,
			my_logout;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera shot (2).
	 */
	private int FROM_PHOTO = 1, FROM_CAMERA = 2;
	// 拍照
	protected static File extDir = Environment.getExternalStorageDirectory();

	/**
	 * Created on the first showPopMenu call and reused afterwards. The camera, gallery and cancel
	 * cases in onClick dismiss it, so they are only reachable once it exists.
	 */
	private PopupWindow mpopupWindow;
	/**
	 * Camera output file, set in initView to <external>/askmath/imgcrop/<uuid>.jpg. For example,
	 * uuid "u1" gives .../askmath/imgcrop/u1.jpg.
	 */
	private String userIconPath = "";
	private String path = null;
	private TextView nickname_tip, my_done;
	private EditText nickname_text;
	/**
	 * Public static, so other classes can reach these views. onClick reads their current text as
	 * the grade and address to upload.
	 */
	public static TextView my_grade_text, my_address_text;
	public static RoundImageView usericon_img;

	/**
	 * Baseline values that "done" compares against. After a successful upload they are replaced
	 * with what the server returned.
	 */
	private String nickName, grade, address, userUuid;
	/**
	 * Refreshed from the views at the start of every onClick, whatever was tapped.
	 */
	private String edit_grade, edit_address, edit_nickName;

	private Bitmap bitmap = null;
	/** 上传回调:android-async-http 1.4.4 只弱引用回调,在此保留到应答送达 */
	private AsyncHttpResponseHandler uploadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_details);

		initView();
	}

	private void initView() {

		// 返回
		findViewById(R.id.mydetails_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						back();
					}
				});

		// The directory is created before any path inside it is built or handed to the camera.
		SafeUtils.checkPathExist(extDir.getPath() + "/askmath/imgcrop/");
		userIconPath = extDir.getPath() + "/askmath/imgcrop/"
				+ HelpUtils.getValue("user_info", "user_uuid", this) + ".jpg";

		usericon_img = (RoundImageView) findViewById(R.id.usericon_img);

		my_icon = (RelativeLayout) findViewById(R.id.my_icon);
		my_icon.setOnClickListener(this);

		my_done = (TextView) findViewById(R.id.my_done);
		my_done.setOnClickListener(this);

		my_nickname = (RelativeLayout) findViewById(R.id.my_nickname);
		my_nickname.setOnClickListener(this);

		my_address = (RelativeLayout) findViewById(R.id.my_address);
		my_address.setOnClickListener(this);

		my_grade = (RelativeLayout) findViewById(R.id.my_grade);
		my_grade.setOnClickListener(this);

		my_pwd = (RelativeLayout) findViewById(R.id.my_pwd);
		my_pwd.setOnClickListener(this);

		// Each value is read from the "user_info" store. userUuid identifies the user in the
		// upload request.
		nickName = HelpUtils.getValue("user_info", "user_nickname", this);
		grade = HelpUtils.getValue("user_info", "user_grade", this);
		address = HelpUtils.getValue("user_info", "user_address", this);
		userUuid = HelpUtils.getValue("user_info", "user_uuid", this);

		nickname_tip = (TextView) findViewById(R.id.nickname_tip);
		// A blank stored nickname shows the placeholder instead of an empty label.
		if (StringUtils.isBlank(nickName)) {
			nickname_tip.setText("未设置");
		} else {
			nickname_tip.setText(nickName);
		}

		nickname_text = (EditText) findViewById(R.id.nickname_text);

		my_grade_text = (TextView) findViewById(R.id.my_grade_text);

		// 填表时，设置年级
		my_grade_text.setText(grade);
		my_address_text = (TextView) findViewById(R.id.my_address_text);

		my_address_text.setText(address);
		
		SafeUtils.checkPathExist(extDir.getPath() + "/askmath/imgcrop/");
		String cropImgPath = extDir.getPath() + "/askmath/imgcrop/"
				+ HelpUtils.getValue("user_info", "user_uuid", this)
				+ "_crop.jpg";
		// A local "<uuid>_crop.jpg" file, when present and decodable, becomes the first avatar
		// shown.
		if (!StringUtils.isBlank(cropImgPath) && SafeUtils.isFile(cropImgPath)) {
			bitmap = HelpUtils.getBitmapFromFile(this, cropImgPath);
			if (bitmap != null) {
				usericon_img.setImageBitmap(bitmap);
			}
		}
		// MySettingActivity's decoded crop bitmap replaces the local one. Without it, the stored
		// icon URL is loaded through MySettingActivity's shared loader and options.
		if (MySettingActivity.bitmap != null) {
			usericon_img.setImageBitmap(MySettingActivity.bitmap);
		} else if (!StringUtils.isBlank(MySettingActivity.iconUrl)) {
			MySettingActivity.mImageLoader.displayImage(MySettingActivity.iconUrl, usericon_img, MySettingActivity.options);
		}

		my_logout = (RelativeLayout) findViewById(R.id.my_logout);
		my_logout.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_details, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is redirected to back(), and Menu is consumed by returning true. Every other key
		// goes to the default handling.
		boolean flag = true;
		switch (keyCode) {
		// 返回
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		// 菜单
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	// 切换至MainTab
	private void back() {
		Intent i = new Intent(this, MainTabActivity.class);
		i.putExtra("activity_name", "SETTING");
		startActivity(i);
		finish();
	}
	

	@Override
	public void onClick(View view) {

		// The snapshot is taken before the switch, so even popup or navigation taps overwrite the
		// edit_* fields.
		edit_nickName = nickname_text.getText().toString();
		edit_address = my_address_text.getText().toString();
		edit_grade = my_grade_text.getText().toString();

		switch (view.getId()) {
		//完成
		case R.id.my_done: {
			// 关闭键盘
			View viewDone = this.getWindow().peekDecorView();
			if (viewDone != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(viewDone.getWindowToken(), 0);
			}
			
			// A blank nickname field falls back to the stored one. For example, stored "Tom" with
			// an empty field gives "Tom", so only grade or address changes can trigger the upload.
			if(StringUtils.isBlank(edit_nickName)){
				edit_nickName= nickName;
			}
			
			// The upload is skipped only when grade, address and nickname all equal the values
			// loaded in initView or last saved.
			if (edit_grade.equals(grade)
					&& edit_address.equals(address)
					&& edit_nickName.equals(nickName)) {
				HelpUtils.showPopMenu(this, my_address, "您未修改任何资料哦!");
			} else {
				
				// The loading indicator opened here is closed by the upload callbacks.
				HelpUtils.loading(this);
				
				// No avatar file is passed, so the request carries only the text fields.
				uploadByAsyncHttpClient(edit_nickName, null, edit_grade,
						edit_address);

			}
			break;
		}
		// 上传头像
		case R.id.my_icon:
			// 关闭键盘
			View viewIcon = this.getWindow().peekDecorView();
			if (viewIcon != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(viewIcon.getWindowToken(), 0);
			}
			showPopMenu();
			break;
		// 修改昵称
		case R.id.my_nickname:
			// Replaces the label with an editor prefilled with the baseline nickname, then focuses
			// it and toggles the soft keyboard.
			nickname_tip.setVisibility(View.GONE);
			nickname_text.setVisibility(View.VISIBLE);
			nickname_text.setText(nickName);
			nickname_text.requestFocus();

			// 自动弹出键盘
			InputMethodManager imm = (InputMethodManager) nickname_text
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// 年级档次选择
		case R.id.my_grade:
			// Grade and address pickers are opened with activity_name "mydetail", and this screen
			// stays open underneath.
			Intent i = new Intent(this, GradeActivity.class);
			i.putExtra("activity_name", "mydetail");
			startActivity(i);
			break;
		//地址选择
		case R.id.my_address:
			Intent ii = new Intent(this, AddressActivity.class);
			ii.putExtra("activity_name", "mydetail");
			startActivity(ii);
			break;
		//修改密码
		case R.id.my_pwd:
			HelpUtils.skipActivity(this, UpdatePwdActivity.class);
			break;
		case R.id.my_logout:
			// 清除缓存
			HelpUtils.setValue("user_info", "user_uuid", null, this);
			HelpUtils.showToast(this, "成功登出");
			// 关闭我的设置界面
			MySettingActivity.instance.finish();
			HelpUtils.skipActivity(this, MainGuideActivity.class);
			break;
		// 拍照
		case R.id.icon_img_carema:
			mpopupWindow.dismiss();
			// The camera writes its image to userIconPath, and the result comes back with request
			// code FROM_CAMERA.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(userIconPath)));
			startActivityForResult(intent, FROM_CAMERA);
			break;
		// 选择相册
		case R.id.icon_img_photo:
			mpopupWindow.dismiss();
			// Gallery pick over external images, returning a content URI with request code
			// FROM_PHOTO.
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, FROM_PHOTO);
			break;
		// 取消弹出框并回到原点
		case R.id.icon_img_cancel:
			mpopupWindow.dismiss();
			break;
		}

	}

	// 上传头像
	@SuppressWarnings("deprecation")
	private void showPopMenu() {
		View popView = View.inflate(this, R.layout.upload_icon_tip,
				null);

		RelativeLayout icon_img_carema = (RelativeLayout) popView
				.findViewById(R.id.icon_img_carema);
		RelativeLayout icon_img_photo = (RelativeLayout) popView
				.findViewById(R.id.icon_img_photo);
		RelativeLayout icon_img_cancel = (RelativeLayout) popView
				.findViewById(R.id.icon_img_cancel);

		icon_img_carema.setOnClickListener(this);
		icon_img_photo.setOnClickListener(this);
		icon_img_cancel.setOnClickListener(this);

		// 点击取消弹框消失
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mpopupWindow.dismiss();
			}
		});

		popView.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) popView
				.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));

		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow
					.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mpopupWindow
					.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set so that, together with focusable and outside-touchable,
			// touches outside the content can dismiss the window.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(popView);
		// my_logout only serves as the anchor for the window token; the full-size popup sits at
		// the bottom.
		mpopupWindow.showAtLocation(my_logout, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	// 拍照
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery result sends the chosen file path to CropUserIconActivity, and a camera result
		// goes to startPhotoZoom. Cancelled results and other codes only reach super.
		if (requestCode == FROM_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				// A successful pick with no data returns early, skipping the super call.
				if (data == null) {
					return;
				}
				Uri originalUri = data.getData();
				// managedQuery leaves the cursor's lifecycle to the activity.
				Cursor cursor = managedQuery(originalUri, null, null, null,
						null);
				cursor.moveToFirst();
				// The _data column of the first row is passed on as the picked picture's path.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				Intent intent = new Intent(this, CropUserIconActivity.class);
				intent.putExtra("path", path);
				startActivity(intent);
			}
		} else if (requestCode == FROM_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(userIconPath);
				startPhotoZoom(Uri.fromFile(temp));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		HelpUtils.skipActivityNoFinish(this, CropUserIconActivity.class);
	}
	
	/**
	 * Builds the request from the uuid, type "0", the name, grade and address, plus a "profile"
	 * part when a non-empty file exists. It then posts to updateUserInfoUrl, and the handler is
	 * kept in uploadHandler.
	 */
	private synchronized void uploadByAsyncHttpClient(final String name, final File file,
			final String grade, final String address) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			if (file != null && file.exists()
					&& file.length() > 0) {
				// Adding a File can throw FileNotFoundException, hence the catch. The exists and
				// length guard runs first.
				params.put("profile", file);
			}
			params.put("uuid", userUuid);
			params.put("type", "0");
			params.put("name", name);
			params.put("grade", grade);
			params.put("address", address);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Making service call
		client.post(HttpServiceClient.updateUserInfoUrl, params,
				uploadHandler = new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.v("uploadByAsyncHttpClient", "onStart");
						// Initiated the request

					}

					@Override
					public void onSuccess(String response) {
						Log.v("uploadByAsyncHttpClient", "onSuccess");
						// Successfully got a response

						Student student = new Student();
						try {
							// The reply is parsed as JSON, and its resultCode string is converted
							// with SafeUtils.getInt before being compared with
							// SystemParams.SUCCESS.
							JSONObject jo = new JSONObject(response);

							String code = jo.getString("resultCode");

							// Only resultCode 200 writes the returned student fields into
							// user_info. Any other code shows the server's message.
							if (SafeUtils.getInt(code) == SystemParams.SUCCESS) {
								String jsonStr = jo.getString("datas");
								// 一、返回自定义的javaBean对象
								JsonHelper.toJavaBean(student, jsonStr);
								// The returned values are persisted to user_info, where
								// MySettingActivity and the next initView read them.
								HelpUtils
								.setValue("user_info", "user_address", student.getAddress(), MyDetailsActivity.this);
								HelpUtils
								.setValue("user_info", "user_grade", student.getGrade(), MyDetailsActivity.this);
								HelpUtils
								.setValue("user_info", "user_nickname", student.getName(), MyDetailsActivity.this);
								
								HelpUtils
								.setValue("user_info", "user_icon", student.getIcon(), MyDetailsActivity.this);
								// Updating the baseline means an immediate second "done" with the
								// same text reports that nothing was modified.
								nickName = student.getName();
								MyDetailsActivity.this.grade = student.getGrade();
								MyDetailsActivity.this.address = student.getAddress();

								// The label shows the submitted nickname; the editor is cleared
								// and hidden again.
								nickname_tip.setText(edit_nickName);
								nickname_tip.setVisibility(View.VISIBLE);
								nickname_text.setText("");
								nickname_text.setVisibility(View.GONE);
								
								HelpUtils.closeLoading();
								HelpUtils.showToast(MyDetailsActivity.this, "更新成功");
							} else {
								HelpUtils.showPopMenu(MyDetailsActivity.this, my_address, jo.getString("resultDesc"));
							}
							// Runs for both result codes. A parsing exception skips it, leaving
							// onFinish to close the loader.
							HelpUtils.closeLoading();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.e("uploadByAsyncHttpClient", "onFailure error : "
								+ error.toString() + "content : " + content);
						// Response failed :(
						HelpUtils.closeLoading();
						HelpUtils.showError(error.getMessage(),
								MyDetailsActivity.this, nickname_text, "出错啦!");
					}

					@Override
					public void onFinish() {
						Log.v("uploadByAsyncHttpClient", "onFinish");
						// Completed the request (either success or failure)
						HelpUtils.closeLoading();
					}
				});

	}

}
