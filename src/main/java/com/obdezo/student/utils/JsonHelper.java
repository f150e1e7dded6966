/*
 * Copies the top-level keys of a JSON object string onto an existing bean by calling its public
 * one-argument setters, found through reflection.
 */
package com.obdezo.student.utils;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 类 名 : JsonHelper
 功 能 : JSON与javaBean的转换
 */
public class JsonHelper {

	/**
	 * 将JSON对象字符串的值通过set方法写入已有的javaBean
	 * 
	 * @param javabean 要赋值的对象
	 * @param data JSON对象字符串
	 * @throws JSONException
	 */
	public static void toJavaBean(Object javabean, String data)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		Method[] methods = javabean.getClass().getMethods();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.length() == 0 || jsonObject.isNull(key)) {
				continue;
			}
			// Key "loginName" maps to setLoginName; null values and an empty key were skipped
			// above.
			String setter = "set" + Character.toUpperCase(key.charAt(0))
					+ key.substring(1);
			for (Method method : methods) {
				if (method.getName().equals(setter)
						&& method.getParameterTypes().length == 1) {
					try {
						if (method.getParameterTypes()[0] == String.class) {
							method.invoke(javabean, jsonObject.getString(key));
						} else {
							// Non-String setters get the raw parsed value; a type the setter
							// cannot take makes invoke throw, and that key is dropped.
							method.invoke(javabean, jsonObject.get(key));
						}
					} catch (Exception e) {
						// 类型不匹配的字段忽略
					}
					break;
				}
			}
		}
	}
}
