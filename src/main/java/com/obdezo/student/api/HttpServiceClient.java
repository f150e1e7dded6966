/*
 * Holds the server root, the full addresses of the multipart and web endpoints built from it, and
 * a lazily created Retrofit implementation of HttpService that parses replies with
 * JacksonConverter. Every address is built when the class initialises, so the obdezo.server
 * property must be set before first use to have any effect.
 */
package com.obdezo.student.api;

import retrofit.RestAdapter;

/**
 * 
 类 名 : HttpServiceClient
 功 能 : 服务器地址与接口实例
 */
public class HttpServiceClient {

	/** 服务器地址,可用系统属性 obdezo.server 设置 */
	public static final String SERVER = System.getProperty("obdezo.server", "http://203.0.113.10:8098");

	/**
	 * 求助上传(multipart POST):profile(文件,可无)、uuid(问题uuid)、type(求助类型)、contentType、
	 * contentTime、content、price、userUuid。返回 resultCode/resultDesc
	 */
	public static final String questionHelpUrl = SERVER + "/api/question/help";

	/**
	 * 修改个人信息(multipart POST):profile(头像文件,可无)、uuid、type("0")、name、grade、address。
	 * datas: Student
	 */
	public static final String updateUserInfoUrl = SERVER + "/api/student/updateInfo";

	/**
	 * 上传裁剪后的问题图片(multipart POST):uuid(学生uuid)、file(jpg)。
	 * datas: {"uuid":新问题uuid,"createTime":"yyyy-MM-dd HH:mm:ss"}
	 */
	public static final String uploadQuestionImgUrl = SERVER + "/api/question/uploadImg";

	/** 相似题列表页,后接问题uuid */
	public static final String solrWebUrl = SERVER + "/solr_html/question_list.html?questionUuid=";

	/** 题目详情页,后接题目id */
	public static final String detailWebUrl = SERVER + "/solr_html/question_detail.html?id=";

	/** 微信AppID */
	public static final String WECHATKEY = "wx0123456789abcdef";

	/** 微信分享页 */
	public static final String WECHATURL = SERVER + "/set_html/share.html";

	/** 微信分享缩略图 */
	public static final String WECHATIMGURL = SERVER + "/set_html/share_icon.png";

	private static HttpService instance;

	/**
	 * Synchronized so that concurrent first callers get one proxy; later calls return the cached
	 * proxy, which uses the same endpoint as the URL constants above.
	 */
	public static synchronized HttpService getInstance() {
		if (instance == null) {
			instance = new RestAdapter.Builder()
					.setEndpoint(SERVER)
					.setConverter(new JacksonConverter())
					.build()
					.create(HttpService.class);
		}
		return instance;
	}

}
