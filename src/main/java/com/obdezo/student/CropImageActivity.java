/*
 * Shows a photo in a crop view, lets the user rotate it, writes the cropped area to a fixed JPEG
 * on external storage, and posts that file with the stored user uuid as a multipart upload. The
 * picture comes from the "path" extra when the caller supplies one, and otherwise from the
 * camera's photo file. A loading indicator is opened before the upload and closed in the handler's
 * onFinish. A success reply carrying the new question's uuid and createTime opens the
 * similar-question list and finishes this screen.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.edmodo.cropper.CropImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obdezo.student.api.HttpServiceClient;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.SystemParams;
import com.obdezo.student.view.CustomCameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 裁剪题目图片并上传，成功后进入搜索结果页
 */
public class CropImageActivity extends Activity implements OnClickListener {
	/**
	 * Read once when the class loads, so every crop in this process is written under the same
	 * storage root.
	 */
	protected static File extDir = Environment.getExternalStorageDirectory();

	private CropImageView cropImageView;
	private ImageButton rotate, cancel, upload;
	/** 上传回调:android-async-http 1.4.4 只弱引用回调,在此保留到应答送达 */
	private AsyncHttpResponseHandler uploadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		initView();
	}

	private void initView() {
		cropImageView = (CropImageView) findViewById(R.id.image);
		rotate = (ImageButton) findViewById(R.id.ImageButton_rotate);
		cancel = (ImageButton) findViewById(R.id.ImageButton_Cancel);
		upload = (ImageButton) findViewById(R.id.ImageButton_upload);
		rotate.setOnClickListener(this);
		cancel.setOnClickListener(this);
		upload.setOnClickListener(this);

		// 从相册选择时带path，否则是刚拍的照片
		String path = getIntent().getStringExtra("path");
		if (path == null) {
			path = CustomCameraView.PHOTO_PATH;
		}
		// A file that cannot be decoded gives null, which leaves the view without an image;
		// nothing else reports that case.
		Bitmap bitmap = HelpUtils.getBitmapFromFile(this, path);
		if (bitmap != null) {
			cropImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 旋转
		case R.id.ImageButton_rotate:
			// Each press turns the image a quarter turn, so four presses bring it back to its
			// first orientation.
			cropImageView.rotateImage(90);
			break;
		// 取消，回到拍照界面
		case R.id.ImageButton_Cancel:
			HelpUtils.skipActivity(this, CameraActivity.class);
			break;
		// 上传
		case R.id.ImageButton_upload:
			String dir = extDir.getPath() + "/askmath/imgcrop/";
			SafeUtils.checkPathExist(dir);
			// The same file name is reused, so each upload overwrites the previous crop.
			File file = new File(dir + "temp_crop.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting, so the file is as large as the encoder
				// makes it.
				cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				HelpUtils.showToast(this, "图片保存失败");
				return;
			}
			// Reached only after the file is written; the save-failure branch returns first, so it
			// never opens the indicator.
			HelpUtils.loading(this);
			uploadByAsyncHttpClient(file);
			break;
		}
	}

	/**
	 * 上传裁剪后的题目图片
	 */
	private void uploadByAsyncHttpClient(File file) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			params.put("uuid", HelpUtils.getValue(SystemParams.USER_PREFERENCESNAME,
					SystemParams.USER_PARAMER_UUID, this));
			params.put("file", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		client.post(HttpServiceClient.uploadQuestionImgUrl, params, uploadHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jo = new JSONObject(content);
					// Any other code shows the server's resultDesc and keeps the user here to
					// retry. A body that is not JSON, or that lacks these keys, throws; the
					// exception is only logged and the screen stays as it is.
					if (jo.getInt("resultCode") == SystemParams.SUCCESS) {
						JSONObject datas = jo.getJSONObject("datas");
						Intent i = new Intent(CropImageActivity.this, SolrQuestionListActivity.class);
						i.putExtra(SystemParams.QUESTION_UUID, datas.getString("uuid"));
						i.putExtra(SystemParams.QUESTION_CREATETIME, datas.getString("createTime"));
						startActivity(i);
						// Finishing removes the crop screen, so Back from the result list does not
						// return to it.
						finish();
					} else {
						HelpUtils.showToast(CropImageActivity.this, jo.getString("resultDesc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("uploadByAsyncHttpClient", "onFailure error : " + error.toString() + "content : " + content);
				HelpUtils.showToast(CropImageActivity.this, "上传失败,请检查网络");
			}

			@Override
			public void onFinish() {
				// The library calls this after either onSuccess or onFailure, which closes the
				// indicator opened in onClick.
				HelpUtils.closeLoading();
			}
		});
	}

}
