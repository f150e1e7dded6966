/*
 * Records microphone audio as AMR narrowband to a file on external storage and reports a loudness
 * level while recording; start, repeated getAmplitude calls, then stop is the expected order.
 */
package com.obdezo.student.utils;

import android.media.MediaRecorder;
import android.os.Environment;

/**
 * 
 类 名 : SoundMeter
 功 能 : 录音并获取音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，文件保存到 SD卡/askmath/userrecord/name
	 * 
	 * @param name 录音文件名
	 */
	public void start(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return;
		}
		// While a recorder exists, start does nothing, even if the earlier prepare failed; stop
		// resets it.
		if (mRecorder == null) {
			String dir = Environment.getExternalStorageDirectory().getPath()
					+ SystemParams.VOICE_PATH;
			SafeUtils.checkPathExist(dir);
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(dir + name);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止录音并释放
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 获取当前音量，范围约0~12
	 * 
	 * @return
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the last call, up to 32767, so 13500 becomes
			// 5.0.
			return (mRecorder.getMaxAmplitude() / 2700.0);
		}
		return 0;
	}
}
