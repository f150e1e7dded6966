/*
 * Shows a hint before cropping, and both buttons continue to CropImageActivity. Only the "no"
 * button first stores a preference value, so the hint can be skipped next time.
 */
package com.obdezo.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SystemParams;

/**
 * 拍照后的裁剪提示页
 */
public class CropTipActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_tip);
		findViewById(R.id.crop_tip_yes).setOnClickListener(this);
		findViewById(R.id.crop_tip_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 不再提示：存一个非空值，CameraActivity读到非空就直接进入裁剪界面
		case R.id.crop_tip_no:
			HelpUtils.setValue(SystemParams.CROP_TIP_SHOW_PREFERENCESNAME,
					SystemParams.CROP_TIP_SHOW, "false", this);
			// Neither choice passes a path extra, so the crop screen falls back to the camera's
			// photo file.
			HelpUtils.skipActivity(this, CropImageActivity.class);
			break;
		// 知道了
		case R.id.crop_tip_yes:
			HelpUtils.skipActivity(this, CropImageActivity.class);
			break;
		}
	}

}
