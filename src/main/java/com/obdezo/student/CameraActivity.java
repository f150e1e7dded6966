/*
 * Runs a custom camera screen for capturing a photo or picking one from the gallery, then hands
 * the image on to cropping. A shot goes through CustomCameraView; its success callback opens
 * either a crop tip page or the crop screen, depending on a stored preference. A gallery pick
 * resolves the image's file path and passes it as the "path" extra to CropImageActivity. Zoom is
 * shared between the SeekBar and the volume keys through the zoom field. The accelerometer
 * listener, registered in onResume and removed in onPause, refocuses the camera whenever the phone
 * moves.
 */
package com.obdezo.student;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.view.CustomCameraView;

public class CameraActivity extends Activity implements SeekBar.OnSeekBarChangeListener, SensorEventListener, View.OnClickListener {

    private CustomCameraView cameraView = null;
    private ImageButton btnTakePhoto = null;
    private ImageButton btnCancelPhoto = null;
    private ImageButton btnPicPhoto = null;
    private ImageView tipBackGround = null;
    private SeekBar zoomSet;

    /**
     * Upper bound of the zoom index, read from the camera view in initView and used both as the
     * SeekBar maximum and as the clamp for the volume-key steps.
     */
    private int maxZoom;
    private int zoom;

    private final Integer IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
    private String path = null;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * Previous accelerometer reading per axis, compared with each new reading to detect movement.
     */
    private float mLastX = 0F, mLastY = 0F, mLastZ = 0F;
    private boolean mInitialized = false;
    /**
     * Starts true and is cleared after the first capture, so repeated taps cannot start a second
     * takePicture on this screen.
     */
    private Boolean cameraClickFlag = true;
    private Camera.Parameters parameters;
    private Button shanguang;
    private Button shanguangOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        initView();
    }

    @Override
    protected void onResume() {
        // Portrait is enforced here on every resume. Registration is paired with the unregister in
        // onPause, so sensor events only arrive while the screen is in front.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
        super.onResume();
    }

    public void initView() {
        cameraClickFlag = true;
        cameraView = (CustomCameraView) findViewById(R.id.SurfaceView_ShowPhoto);
        btnTakePhoto = (ImageButton) findViewById(R.id.Button_TakePhoto);
        btnCancelPhoto = (ImageButton) findViewById(R.id.ImageButton_CameraCancel);
        btnPicPhoto = (ImageButton) findViewById(R.id.ImageButton_pic);
        tipBackGround = (ImageView) findViewById(R.id.ImageView_tip);
        zoomSet = (SeekBar) findViewById(R.id.seekBar1);
        zoomSet.setOnSeekBarChangeListener(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The camera view must already be inflated so that its zoom limit can size the SeekBar;
        // progress 0..maxZoom then maps one-to-one onto zoom levels.
        maxZoom = cameraView.getMaxZoom();
        zoomSet.setMax(maxZoom);
        // Drawable alpha runs from 0 to 255, so 180 leaves the tip background partly transparent
        // over the preview.
        tipBackGround.getBackground().setAlpha(180);
        btnTakePhoto.setOnClickListener(new btnTakePhotoOnClickListener());
        btnCancelPhoto.setOnClickListener(new btnCancelPhotoOnClickListener());
        btnPicPhoto.setOnClickListener(new btnPicPhotoOnClickListener());


        shanguang = (Button) findViewById(R.id.shanguang);
        shanguang.setOnClickListener(this);
        shanguangOpen = (Button) findViewById(R.id.shanguang_open);
        shanguangOpen.setOnClickListener(this);
    }

    private class btnPicPhotoOnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            //从相册中获取源照片
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The result comes back in onActivityResult under IMAGE_CODE.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");//相片类型
            startActivityForResult(intent, IMAGE_CODE);
        }
    }

    private class btnCancelPhotoOnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class btnTakePhotoOnClickListener implements android.view.View.OnClickListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // Only the first tap triggers a capture; later taps just re-register the callback
            // below.
            if (cameraClickFlag) {
                cameraView.takePicture();
                cameraClickFlag = false;
            }
            // The listener is replaced on every tap. The screen opened next depends on whether the
            // user chose to stop seeing the crop tip.
            cameraView.setOnTakePictureInfo(new CustomCameraView.OnTakePictureInfo() {
                @Override
                public void onTakePictureInfo(boolean success) {
                    if (success) {
                        // 判断用户是否选择不再显示裁切提示框,yesOrNot非空表示选择了不再提示
                        String yesOrNot = HelpUtils.getValue("crop_tip_show_preferencesname", "crop_tip_show", CameraActivity.this);
                        // A blank stored value means the user never opted out, so the tip page is
                        // shown first.
                        if (StringUtils.isBlank(yesOrNot)) {
                            // 跳转到提示页
                            HelpUtils.skipActivity(CameraActivity.this, CropTipActivity.class);
                        } else {
                            // 跳转到裁剪界面
                            HelpUtils.skipActivity(CameraActivity.this, CropImageActivity.class);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IMAGE_CODE is an Integer, so it is unboxed before the comparison with the int request
        // code.
        if (requestCode == IMAGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    Uri originalUri = data.getData();        //获得图片的uri
                    // The file path is read from the _data column of the first row returned for
                    // the picked image.
                    Cursor c = managedQuery(originalUri, null, null, null, null);
                    c.moveToFirst();
                    // Throws IllegalArgumentException if the returned cursor has no _data column.
                    path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    Intent intent = new Intent(CameraActivity.this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Cancelling or failing the gallery pick closes the camera screen as well.
                finish();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs when onKeyDown calls setProgress, so the SeekBar is the single path
        // through which zoom reaches the camera.
        zoom = zoomSet.getProgress();
        cameraView.setZoom(zoom);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (cameraView != null) {
            // Only the first press counts, so holding a volume key does not keep stepping the
            // zoom.
            if (event.getRepeatCount() == 0) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        // Steps down by 5 and stops at 0. For example, zoom 3 becomes 0 rather
                        // than -2.
                        zoom = zoom - 5 > 0 ? zoom - 5 : 0;
                        zoomSet.setProgress(zoom);
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // Steps up by 5 and stops at maxZoom. With maxZoom 30, zoom 28 becomes 30.
                        zoom = zoom + 5 < maxZoom ? zoom + 5 : maxZoom;
                        zoomSet.setProgress(zoom);
                        break;
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Every key is consumed, so the volume keys never change the audio volume on this screen.
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The first reading seeds the previous values, so its deltas are zero and it never
        // triggers a refocus.
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        // A change above 0.3 on any axis counts as movement. For example, x going from 0.1 to 0.5
        // gives a delta of 0.4 and triggers a refocus.
        if (deltaX > 0.3 || deltaY > 0.3 || deltaZ > 0.3) {
            if (cameraView.camera != null) {
                cameraView.setFocus();
            }
        }
        // Deltas are measured against the immediately previous reading, not against the last focus
        // position.
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two buttons swap visibility, so the one on screen always matches the current
            // torch state. Each press rereads the camera parameters before changing the flash
            // mode.
            case R.id.shanguang:
                //打开小电灯
                parameters = cameraView.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraView.camera.setParameters(parameters);
                shanguang.setVisibility(View.GONE);
                shanguangOpen.setVisibility(View.VISIBLE);
                break;
            case R.id.shanguang_open:
                //关闭小电灯
                parameters = cameraView.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraView.camera.setParameters(parameters);
                shanguangOpen.setVisibility(View.GONE);
                shanguang.setVisibility(View.VISIBLE);
                break;
        }
    }
}
