package com.obdezo.student.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 类 名 : SafeUtils
 功 能 : 安全的类型转换及文件工具类
 */
public class SafeUtils {

	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * 目录不存在时创建
	 * 
	 * @param path
	 */
	public static void checkPathExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 判断路径是否为已存在的文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isFile(String path) {
		return new File(path).isFile();
	}

	/**
	 * 将毫秒时间按指定格式转为字符串，如"yyyy-MM-dd HH:mm:ss"
	 * 
	 * @param time
	 * @param format
	 * @return
	 */
	public static String convertLongToString(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * 根据毫秒时间获取星期，如"星期一"
	 * 
	 * @param time
	 * @return
	 */
	public static String getWeekday(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 转为int，无法转换时返回0
	 * 
	 * @param obj
	 * @return
	 */
	public static int getInt(Object obj) {
		try {
			return Integer.parseInt(String.valueOf(obj).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 转为Long，无法转换时返回0
	 * 
	 * @param obj
	 * @return
	 */
	public static Long getLong(Object obj) {
		try {
			return Long.valueOf(String.valueOf(obj).trim());
		} catch (Exception e) {
			return Long.valueOf(0);
		}
	}

	/**
	 * 转为字符串，null时返回空串
	 * 
	 * @param obj
	 * @return
	 */
	public static String getString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}
}
