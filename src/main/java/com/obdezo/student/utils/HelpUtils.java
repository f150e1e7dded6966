/*
 * Static helpers shared by the app's screens: switching activities, a bottom popup, a loading
 * dialog, a reused Toast, SharedPreferences string storage, network checks, bitmap scaling and
 * decoding, Universal Image Loader setup, error display and phone number checks. The popup, dialog
 * and Toast live in static fields, so each show call reuses or replaces one shared instance and
 * the close methods act on whichever was shown last; closePopMenu and closeLoading need an earlier
 * showPopMenu or loading call. showError goes through showPopMenu, and initImageLoader builds its
 * settings through initImageLoaderConfig and getMemoryCacheSize.
 */
package com.obdezo.student.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.student.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 类 名 : HelpUtils
 功 能 : 工具类
 */
public class HelpUtils {

	/**
	 * A non-static inner class may still declare this compile-time constant, reached as
	 * HelpUtils.ConstParams.validTime; no method in HelpUtils reads it.
	 */
	public class ConstParams {

		public static final long validTime = 60000;
	}

	private static PopupWindow mpopupWindow;
	private static AlertDialog mDialog;
	/**
	 * One Toast is reused, so repeated calls update it rather than creating a new one each time.
	 */
	private static Toast mToast;
	/**
	 * Each preferences method overwrites this with the store named in that call, so it carries no
	 * state between calls.
	 */
	private static SharedPreferences preferences;

	/**
	 * 跳转到指定的Activity
	 * 
	 * @param activity
	 * @param clazz
	 */
	public static void skipActivity(Activity activity, Class clazz) {
		Intent intent = new Intent(activity, clazz);
		activity.startActivity(intent);
		// Finishing the caller removes it from the back stack, so Back won't return to it;
		// skipActivityNoFinish keeps it.
		activity.finish();
	}
	
	/**
	 * 跳转到指定的Activity
	 * 
	 * @param activity
	 * @param clazz
	 */
	public static void skipActivityNoFinish(Activity activity, Class clazz) {
		Intent intent = new Intent(activity, clazz);
		activity.startActivity(intent);
	}
	
	/**
	 * 显示弹出菜单
	 */
	@SuppressWarnings("deprecation")
	public static void showPopMenu(Context context, View view, String content) {
		// A fresh view is inflated on every call, so the button listener and text never carry over
		// from an earlier popup.
		View popView = View.inflate(context, R.layout.alert, null);
		Button bt_close = (Button) popView.findViewById(R.id.alert_confirm);
		bt_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
		TextView tview=(TextView)popView.findViewById(R.id.alert_content);
		tview.setText(content);
		popView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) popView
				.findViewById(R.id.layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in));

		// The window is sized and configured only once; later calls only swap in the new content
		// view.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(context);
			mpopupWindow.setWidth(LayoutParams.FILL_PARENT);
			mpopupWindow.setHeight(LayoutParams.FILL_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(popView);
		mpopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	public static void closePopMenu() {
		mpopupWindow.dismiss();
	}
	
	/**
	 * 显示正在加载状态
	 * @param context
	 */
	public static void loading(Context context){
		// Each call creates a new dialog and overwrites mDialog, so one still showing on a window
		// that is still there is dismissed first and closeLoading closes the only one.
		// setContentView comes after show() so the custom layout replaces the AlertDialog's default
		// content.
		if (mDialog != null && mDialog.isShowing()
				&& mDialog.getWindow().getDecorView().getParent() != null) {
			mDialog.dismiss();
		}
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		mDialog.setContentView(R.layout.loading);
		mDialog.setCancelable(false);
	}
	
	/**
	 * 关闭加载状态显示
	 */
	public static void closeLoading(){
		mDialog.dismiss();
	}
	
	/**
	 *显示Toast信息提示
	 */
	public static void showToast(Activity activity,String msg){
		// The Toast is built with the first caller's activity as its context and reused for every
		// later message.
		if(mToast==null){
			mToast= Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	/**
	 * 设置当前用户对象到SharedPreferences中方便返回时从SharedPreferences取出
	 * @param preferencesName 任意名称
	 * @param key 设值key
	 * @param value 设置的值
	 * @param context
	 */
	public static void setValue(String preferencesName,String key,String value,Context context){
		// commit() writes synchronously, and its boolean result is ignored.
		preferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}
	
	/**
	 * 获取保存在SharedPreferences中的信息
	 * @param preferencesName 任意名称
	 * @param key key值
	 * @param context
	 * @return
	 */
	public static String getValue(String preferencesName,String key,Context context){
		preferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	/**
	 * 清空保存在SharedPreferences中的信息
	 * @param preferencesName 任意名称
	 * @param context
	 */
	public static void clearAllValue(String preferencesName,Context context){
		preferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
	
	/**
	 * 网络连接检测
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isConnectNetwork(Activity activity) {
		ConnectivityManager conMan = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile 3G Data Network (none on a device without that radio, such as a wifi-only tablet)
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? null : mobileInfo.getState();

		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo == null ? null : wifiInfo.getState();

		// 3G网络和wifi网络都未连接时返回false

		if (mobile != State.CONNECTED && wifi != State.CONNECTED) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 获得旋转后的图
	 * 
	 * @param bmpOrg
	 *            原bitmap
	 * @param rotate
	 *            旋转角度
	 * @param isNew
	 *            是否缩放到800x480
	 * @return 返回新的图片
	 */
	public static Bitmap getZoomRotateBitmap(Bitmap bmpOrg, int rotate,
			boolean isNew) {
		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		// 计算缩放率
		float sw = 1.0f;
		float sh = 1.0f;
		// Without isNew both factors stay 1.0 and only rotation is applied.
		if (isNew) {
			int newWidth = 800;
			int newheight = 480;
			// Each axis gets its own factor, so the result is exactly 800x480 before rotation and
			// the aspect ratio is not kept; e.g. a 1600x1200 input gives sw = 0.5 and sh = 0.4.
			sw = ((float) newWidth) / width;
			sh = ((float) newheight) / height;
		}

		// 产生resize后的Bitmap对象
		Matrix matrix = new Matrix();
		matrix.postScale(sw, sh);
		// Rotation is applied after the scale, so rotating the 800x480 result by 90 yields a
		// 480x800 bitmap.
		matrix.postRotate(rotate);
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
				matrix, true);
		return resizeBitmap;
	}

	/**
	 * 监测系统内存大小，初始化ImageLoader
	 * 
	 * @param context
	 * @param imageLoader
	 */
	public static ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String dirName) {
		// Destroys an already initialized singleton before init, so each call starts it over with
		// the configuration built for this dirName.
		ImageLoader imageLoaderInstance = ImageLoader.getInstance();
		if (imageLoaderInstance.isInited())
			imageLoaderInstance.destroy();
		imageLoaderInstance.init(initImageLoaderConfig(context, dirName));
		return imageLoaderInstance;
	}

	/**
	 * 初始化ImageLoader参数
	 * 
	 * @param context
	 * @return
	 */
	private static ImageLoaderConfiguration initImageLoaderConfig(
			Context context, String dirName) {
		// Three worker threads below normal priority, LIFO order so the latest requested images
		// load first, one cached size per image in memory, and an unlimited disc cache in dirName
		// with MD5-hashed file names.
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(dirName)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
	}

	/**
	 * 获取ImageLoader初始化内存大小
	 * 
	 * @param context
	 * @return
	 */
	private static int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		// getMemoryClass exists from API level 5; older devices get a fixed 2 MB.
		if (Build.VERSION.SDK_INT >= 5) {
			ActivityManager mgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			int memClass = mgr.getMemoryClass();
			// One eighth of the memory class in megabytes, then converted to bytes; e.g. 64 gives
			// 8 * 1024 * 1024 = 8388608, and integer division makes 60 give 7 MB.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

	/**
	 * 获取displayImageOption
	 * 
	 * @return
	 */
	public static DisplayImageOptions getDisplayImageOptions(int id) {
		// The same drawable id serves as the placeholder while loading, for an empty URI and on
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(id).showImageForEmptyUri(id)
				.showImageOnFail(id).cacheInMemory(true).cacheOnDisc(true)
				.build();
		return options;
	}
	
	/**
	 *中SD卡上获取Bitmap
	 * @param context
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapFromFile(Activity context,String path){
		Bitmap bitmap=null;
		try {
			Display currentDisplay = context.getWindowManager()
					.getDefaultDisplay();
			float dw = currentDisplay.getWidth();
			float dh = currentDisplay.getHeight();

			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			float width = opts.outWidth;
			float height = opts.outHeight;
			// Example: on a 480x800 screen, a 1920x2560 image gives sampleSize = round(1920/480) = 4.
			// A result of 0 acts as 1, because inSampleSize values of 1 or less mean no subsampling.
			int sampleSize = 1;
			if (height > dh || width > dw) {
				// Landscape images use the height ratio and others the width ratio, so the sample
				// follows the image's shorter side.
				if (width > height) {
					sampleSize = Math.round(height / dh);
				} else {
					sampleSize = Math.round(width / dw);
				}
			}
			// A fresh Options object drops inJustDecodeBounds, so this second decode returns
			// pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			// Null comes back if the file can't be decoded, and any exception also leaves null.
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * 根据错误显示相关内容
	 * @param error
	 * @param context
	 * @param view
	 */
	public static void showError(String error,Context context,View view,String content){
		// A blank error shows nothing, even when content is given.
		if (!StringUtils.isBlank(error)) {
			// Matched on the exception text, so only connect failures and timeouts whose message
			// holds this phrase get the fixed network message; every other error shows content.
			if (error.contains("java.net.ConnectException: failed to connect to")
					||error.contains("java.net.SocketTimeoutException: failed to connect to")) {
				showPopMenu(context, view,"网络连接错误,请检查网络");
			} else {
				showPopMenu(context, view, content);
			}
		}
	}
	
	/**
	 * 检验手机号是否合法
	 * @param mobile
	 * @return
	 */
	public static boolean isPhone(String mobile){
		// Eleven digits: 13x, 14x, 17x, 18x, or 15 followed by any digit but 4, then eight more
		// digits; e.g. 15912345678 matches and 15412345678 does not. mobile must not be null.
		String regex = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[0-9])|(17[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mobile);
        return m.matches();
	}
}
