/*
 * Keeps app-wide state in static fields: the constructor stores the instance for getInstance, and
 * the public lists and coin count can be read and written directly from anywhere in the process.
 */
package com.obdezo.student.service;

import android.app.Application;

import com.obdezo.student.jsonmodel.BuyData;
import com.obdezo.student.jsonmodel.PayData;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义数据池
 */
public class TApplication extends Application {

	/**
	 * 用户的充值金币数
	 */
	public static int account = 0;
	/**
	 * 充值卡数据
	 */
	public static List<PayData> payDataslist = new ArrayList<PayData>();
	/**
	 * 点击购买的项
	 */
	public static List<BuyData> buyDataslist = new ArrayList<BuyData>();

	/**
	 * Null until the system constructs the Application, so getInstance returns null before that.
	 */
	static TApplication mInstance = null;

	public TApplication() {
		// 每次构造的时候，实例化自己
		mInstance = this;
	}

	/**
	 * 获得自己
	 * 
	 * @return
	 */
	public static TApplication getInstance() {
	
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
