package com.obdezo.student.utils;

/**
 * 
 类 名 : StringUtils
 功 能 : 字符串工具类
 */
public class StringUtils {

	/** 全国省、直辖市、自治区及特别行政区列表（地区选择使用） */
	public static final String[] list_province = { "北京", "天津", "河北", "山西",
			"内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏", "浙江", "安徽", "福建",
			"江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆",
			"四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆",
			"台湾", "香港", "澳门" };

	/**
	 * 判断字符串是否为空（null、空串或只含空白字符）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
