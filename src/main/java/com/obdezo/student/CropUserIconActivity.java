/*
 * Crops a profile picture to a square and saves it as a JPEG named after the stored user uuid. It
 * then posts the picture with the user's stored nickname, grade and address to the profile update
 * endpoint. The picture comes from the "path" extra or, without one, from the uuid-named file in
 * the crop directory. The cropped bitmap is kept in a field so the success callback can put the
 * same image into the settings screen's static bitmap and the details screen's static image view
 * without reloading it. The callback also stores the icon address that comes back in the reply.
 */
package com.obdezo.student;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.edmodo.cropper.CropImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.SystemParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 裁剪并上传用户头像
 */
public class CropUserIconActivity extends Activity implements OnClickListener {
	protected static File extDir = Environment.getExternalStorageDirectory();

	private CropImageView cropImageView;
	private String userUuid;
	/**
	 * Set in onClick before the upload and read in onSuccess. A second confirm before the first
	 * reply arrives replaces it, so the first reply would then display the newer crop.
	 */
	private Bitmap cropped;
	/** 上传回调:android-async-http 1.4.4 只弱引用回调,在此保留到应答送达 */
	private AsyncHttpResponseHandler uploadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_user_icon);
		initView();
	}

	private void initView() {
		userUuid = HelpUtils.getValue("user_info", "user_uuid", this);

		// 头像裁剪为正方形
		cropImageView = (CropImageView) findViewById(R.id.icon_img);
		// With the ratio locked at 1:1, the cropped image has equal width and height.
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(1, 1);

		findViewById(R.id.icon_y).setOnClickListener(this);
		findViewById(R.id.icon_n).setOnClickListener(this);

		// 从相册选择时带path，否则是MyDetailsActivity拍照存下的文件
		String path = getIntent().getStringExtra("path");
		if (path == null) {
			path = extDir.getPath() + "/askmath/imgcrop/" + userUuid + ".jpg";
		}
		Bitmap bitmap = HelpUtils.getBitmapFromFile(this, path);
		if (bitmap != null) {
			cropImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定：保存裁剪图并上传
		case R.id.icon_y:
			String dir = extDir.getPath() + "/askmath/imgcrop/";
			SafeUtils.checkPathExist(dir);
			// Overwritten on every confirm; the "_crop" suffix keeps it apart from the default
			// source file uuid.jpg, so cropping never overwrites that photo.
			File file = new File(dir + userUuid + "_crop.jpg");
			cropped = cropImageView.getCroppedImage();
			try {
				FileOutputStream out = new FileOutputStream(file);
				cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				HelpUtils.showToast(this, "图片保存失败");
				return;
			}
			HelpUtils.loading(this);
			uploadByAsyncHttpClient(file);
			break;
		// 取消
		case R.id.icon_n:
			finish();
			break;
		}
	}

	/**
	 * 上传头像，参数与MyDetailsActivity修改资料时相同
	 */
	private void uploadByAsyncHttpClient(File file) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("profile", file);
			params.put("uuid", userUuid);
			// All profile fields go out with the picture, using the currently stored values, so
			// the server receives the other fields as they already are.
			params.put("type", "0");
			params.put("name", HelpUtils.getValue("user_info", "user_nickname", this));
			params.put("grade", HelpUtils.getValue("user_info", "user_grade", this));
			params.put("address", HelpUtils.getValue("user_info", "user_address", this));
		} catch (IOException e) {
			e.printStackTrace();
		}
		client.post(HttpServiceClient.updateUserInfoUrl, params, uploadHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jo = new JSONObject(content);
					if (jo.getInt("resultCode") == SystemParams.SUCCESS) {
						// optString gives an empty string when datas has no icon, so the stored
						// icon is then overwritten with an empty value.
						HelpUtils.setValue("user_info", "user_icon",
								jo.getJSONObject("datas").optString("icon"), CropUserIconActivity.this);
						// 我的设置和我的详情界面显示新头像
						MySettingActivity.bitmap = cropped;
						// The details screen's view is static and stays null if that screen was
						// never created, hence the check.
						if (MyDetailsActivity.usericon_img != null) {
							MyDetailsActivity.usericon_img.setImageBitmap(cropped);
						}
						HelpUtils.showToast(CropUserIconActivity.this, "头像上传成功");
						finish();
					} else {
						HelpUtils.showToast(CropUserIconActivity.this, jo.getString("resultDesc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("uploadByAsyncHttpClient", "onFailure error : " + error.toString() + "content : " + content);
				HelpUtils.showToast(CropUserIconActivity.this, "上传失败,请检查网络");
			}

			@Override
			public void onFinish() {
				// Runs after either outcome and closes the indicator opened in onClick.
				HelpUtils.closeLoading();
			}
		});
	}

}
