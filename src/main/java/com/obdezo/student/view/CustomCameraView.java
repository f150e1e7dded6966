/*
 * Shows a live portrait camera preview on a surface and takes a still photo that is rotated and
 * saved as a JPEG to PHOTO_PATH. The surface callbacks drive the camera's life: creation opens it
 * and starts the preview, destruction stops and releases it, and the shared camera field is null
 * whenever no camera is open. Zoom, focus and capture act on that field, and the capture result
 * reaches the listener set with setOnTakePictureInfo.
 */
package com.obdezo.student.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.SystemParams;

import java.io.FileOutputStream;

/**
 * 
 类 名 : CustomCameraView
 功 能 : 自定义拍照预览界面
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

	/** 拍照保存的图片路径，裁剪界面从这里读取 */
	public static final String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath()
			+ SystemParams.CUSTOM_PHOTO_PATH + "temp.jpg";

	/**
	 * Null until opening succeeds and again after surfaceDestroyed.
	 */
	public Camera camera;
	private OnTakePictureInfo onTakePictureInfo;

	/**
	 * 拍照结果回调
	 */
	public interface OnTakePictureInfo {
		void onTakePictureInfo(boolean success);
	}

	public CustomCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// Push buffers is the surface type older Android versions need for a camera preview.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void setOnTakePictureInfo(OnTakePictureInfo onTakePictureInfo) {
		this.onTakePictureInfo = onTakePictureInfo;
	}

	/**
	 * 打开相机（未打开时）
	 */
	private void openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			// 竖屏预览
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 获取最大缩放值，不支持缩放时为0
	 */
	public int getMaxZoom() {
		// May open the camera before the surface exists; it is then kept and released only by
		// surfaceDestroyed.
		openCamera();
		if (camera == null) {
			return 0;
		}
		Camera.Parameters parameters = camera.getParameters();
		return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
	}

	/**
	 * 设置缩放值
	 */
	public void setZoom(int zoom) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.isZoomSupported()) {
			parameters.setZoom(zoom);
			camera.setParameters(parameters);
		}
	}

	/**
	 * 自动对焦
	 */
	public void setFocus() {
		try {
			// A null camera or a failed start of focusing both end in the catch.
			camera.autoFocus(null);
		} catch (Exception e) {
			// 预览未开始或正在对焦时忽略
		}
	}

	/**
	 * 拍照，图片旋转为竖屏后保存到PHOTO_PATH
	 */
	public void takePicture() {
		if (camera == null) {
			return;
		}
		// The callback sits in the JPEG slot, so data holds compressed JPEG bytes.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				boolean success = false;
				try {
					SafeUtils.checkPathExist(Environment.getExternalStorageDirectory().getPath()
							+ SystemParams.CUSTOM_PHOTO_PATH);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					bitmap = HelpUtils.getZoomRotateBitmap(bitmap, 90, false);
					FileOutputStream out = new FileOutputStream(PHOTO_PATH);
					success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The listener is told on both outcomes; success stays false if any step throws.
				if (onTakePictureInfo != null) {
					onTakePictureInfo.onTakePictureInfo(success);
				}
			}
		});
	}
}
