/*
 * Central constants and static holders: a request success code, activity tags, question status and
 * ask-type codes, SharedPreferences names and keys, storage subpaths, and app-wide maps and
 * counters. The final Strings are compile-time values, while the non-final ints and the maps are
 * mutable static state shared by every reader in the process, with no synchronization.
 */
package com.obdezo.student.utils;

import com.obdezo.student.jsonmodel.Answer;
import com.obdezo.student.jsonmodel.Teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 类 名 : SystemParams
 功 能 : 系统默认配置项
 */

public class SystemParams {

	// 定义请求成功码
	public static final int SUCCESS = 200;

	// 常量标示，用于加入不同的activity的stack中
	public static final String MAIN = "MAIN";
	public static final String SETTING = "SETTING";
	public static final String FINDTEACHER = "FINDTEACHER";
	public static final String MSG = "MSG";
	public static final String TEACHERDEMO = "answerdetailmap";
	public static final String ALLTEACHER = "allteacher";
	public static final String MYDETAIL = "mydetail";// 我的详情界面

	public static final String STUDENT_TYPE = "0";// 互动学习，个人版

	// 用户在系统中类型,1第一次选择进入 查询和提问界面，2由查询界面跳转到提问界面，3问题提交成功后跳转到回答界面
	public static final String QUESTION_STATUS_2 = "2";
	public static final String QUESTION_STATUS_3 = "3";
	public static final String QUESTION_STATUS_4 = "4";// 最新回答（由最新回答入口跳转）
	public static final String QUESTION_STATUS_5 = "5";// 最新回答（由最新回答入口跳转）

	// 存储用户资料的preference名称
	public static final String USER_PREFERENCESNAME = "user_info";
	// 是否要显示裁剪的帮助信息
	public static final String CROP_TIP_SHOW = "crop_tip_show";
	/**
	 * A preferences name apart from user_info, so clearAllValue on user_info leaves the crop tip
	 * flag in place.
	 */
	public static final String CROP_TIP_SHOW_PREFERENCESNAME = "crop_tip_show_preferencesname";
	/**
	 * FIRST_PUSHDOWN_TIP and FIRST_SUBMIT_TIP are only key strings; which preferences file holds
	 * them is up to the caller.
	 */
	public static final String FIRST_PUSHDOWN_TIP = "pushdown_tip";

	// 以下配置参数用于用户资料的存储的key
	/** 用户昵称 */
	public static final String USER_PARAMER_NICKNAME = "user_nickname";
	/** 登录名 */
	public static final String USER_PARAMER_LOGINNAME = "loginname";
	/** 用户名 */
	public static final String USER_PARAMER_NAME = "user_name";
	/** 密码 */
	public static final String USER_PARAMER_PWD = "user_pwd";
	/** 用户帐号 */
	public static final String USER_PARAMER_ACCOUNT = "user_account";
	/** 年级 */
	public static final String USER_PARAMER_GRADE = "user_grade";
	/** 地址 **/
	public static final String USER_PARAMER_ADDRESS = "user_address";

	/** 用户头像 */
	public static final String USER_PARAMER_ICONURL = "user_icon";
	/**
	 * Default display text for an unset grade (年级) and region (地区).
	 */
	public static final String TEACHER_DEFAULT_GRADE = "年级";
	public static final String TEACHER_DEFAULT_ADDRESS = "地区";
	/** 根据用户id获取用户信息的key */
	public static final String USER_PARAMER_UUID = "user_uuid";

	// 最多留言多少条
	public static int MINACCOUNT = 20;

	// 老师在列表的显示多少
	public static int MINTEACHERCOUNT = 10;
	/**
	 * Unlike the String constants these counts are not final, so they can be changed at runtime
	 * and every reader sees the change.
	 */
	public static int MAXTEACHERCOUNT = 50;

	// 排序后的老师列表的个数
	public static int teacherCount = 0;

	// 以下保存教师信息
	public static Map<String, Integer> dateHeaderMap = new HashMap<String, Integer>();// 每天的日期标题所在的行
	/**
	 * Plain HashMaps are not thread-safe, so updates from a background thread while the UI reads
	 * need outside coordination.
	 */
	public static Map<String, Teacher> teacherMap = new HashMap<String, Teacher>();
	public static Map<String, Integer> followMap = new HashMap<String, Integer>();

	/** 一个包含最新的Answer的列表，MainActivity第一个Tab所使用 */
	public static Map<Integer, String> answerMap = new HashMap<Integer, String>();
	/**
	 * Values are typed as Object, so readers must cast what they get back.
	 */
	public static Map<Integer, Object> answerObjectMap = new HashMap<Integer, Object>();
	/** 查看我的详情界面所使用的key */
	public static final String ANSWERDETAILMAP = "answerdetailmap";
	/** 问题详情类 */
	public static Map<String, Answer> answerDetailMap = new HashMap<String, Answer>();

	/** 存储提问时候生成的图片名称的key */
	public static final String QUESTION_UUID = "question_uuid";
	/** 存储提问时候生成的图片名称的key */
	public static final String QUESTION_CROP_IMAGEPATH = "question_uuid";
	/** 存储提问的问题的问题id的key */
	public static final String QUESTION_ID = "question_id";
	/** 存储提问的问题创建时间的key */
	public static final String QUESTION_CREATETIME = "question_createtime";
	/** 判断提问问题的方式的key 1是文字，2是语音，3是图片 */
	public static final String QUESTION_ASK_TYPE = "question_ask_type";
	/** 手动拍照地址 */
	public static final String CUSTOM_PHOTO_PATH = "/askmath/imgcrop/";
	/** 语音存储地址 */
	public static final String VOICE_PATH = "/askmath/userrecord/";
	
	public static final String ACTIVITY_NAME="activity_name";
	
	public static final String ASKIMGLOCAL="askimglocal";
	public static final String FIRST_SUBMIT_TIP="submit_tip";
	
	
	// 以下是提问时用于判断以什么方式提问的值,存在SystemParams.QUESTION_ASK_TYPE的key下
	/** 用户提问类型：文本 */
	public static final String USERASKTYPE_TEXT = "1";
	/** 用户提问类型：语音 */
	public static final String USERASKTYPE_VOICE = "2";
	/** 用户提问类型：图片 */
	public static final String USERASKTYPE_IMG = "3";
	
	
	
}
