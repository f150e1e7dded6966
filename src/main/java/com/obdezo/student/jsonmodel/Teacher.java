/*
 * Holds one teacher's profile as the server sends it, for binding by Jackson: each field carries a
 * @JsonProperty with the same key, so renaming a field does not change the JSON it reads or
 * writes. Every value is kept as a String, the counts and the star and rating figures included, so
 * callers that need numbers must parse them and handle a missing or non-numeric value. There is no
 * logic beyond plain getters and setters.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : Teacher
 功 能 : 老师类
 */
public class Teacher {
	
	/**老师唯一标识*/
	@JsonProperty("uuid")
	String uuid;
	
	/**登录名(手机号)*/
	@JsonProperty("loginName")
	String loginName;
	
	/**设备IMEI*/
	@JsonProperty("imei")
	String imei;
	
	/**姓名*/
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
	
	/**星级 1-5*/
	@JsonProperty("star")
	String star;
	
	/**好评率(百分数)*/
	@JsonProperty("rating")
	String rating;
	
	/**解答数*/
	@JsonProperty("answers")
	String answers;
	
	/**关注数*/
	@JsonProperty("follows")
	String follows;
	
	/**个人说明*/
	@JsonProperty("profile")
	String profile;
	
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

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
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
	 * Returns the star level as sent, for example "4"; nothing here checks that it lies in the 1
	 * to 5 range.
	 */
	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getFollows() {
		return follows;
	}

	public void setFollows(String follows) {
		this.follows = follows;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

}
