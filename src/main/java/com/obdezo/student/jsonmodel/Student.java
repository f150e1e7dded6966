/*
 * The student profile returned by the login, registration, password and account calls, and by the
 * profile update. Jackson fills it through the JSON names, and the converter skips any keys not
 * declared here. All values are strings, including the points balance in account.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : Student
 功 能 : 学生类
 */
public class Student {
	
	/**学生唯一标识*/
	@JsonProperty("uuid")
	String uuid;
	
	/**登录名(手机号)*/
	@JsonProperty("loginName")
	String loginName;
	
	/**昵称*/
	@JsonProperty("name")
	String name;
	
	/**头像地址*/
	@JsonProperty("icon")
	String icon;
	
	/**年级*/
	@JsonProperty("grade")
	String grade;
	
	/**地区*/
	@JsonProperty("address")
	String address;
	
	/**账户积分*/
	@JsonProperty("account")
	String account;
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The account endpoint promises at least this field, so after that call the other getters may
	 * return null.
	 */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

}
