/*
 * Holds one entry of a question-and-answer listing as read from JSON by Jackson 1.x: each field
 * carries a @JsonProperty naming the exact JSON key it binds to, and the getters and setters give
 * the rest of the app plain access to the values. Every value stays as the text the JSON gave
 * except the price, so any parsing of times, stars or types is left to callers.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 问题列表中单个问题的对象
 *
 */
public class Answer {
	
	/**
	 * Declared here, but its getter and setter sit further down, after the answer profile time
	 * pair.
	 */
	@JsonProperty("answerCreateTime")
	String answerCreateTime;

	@JsonProperty("questionProfileTime")
	String questionProfileTime;

	public String getQuestionProfileTime() {
		return questionProfileTime;
	}

	public void setQuestionProfileTime(String questionProfileTime) {
		this.questionProfileTime = questionProfileTime;
	}

	@JsonProperty("questionProfileType")
	String questionProfileType;

	public String getQuestionProfileType() {
		return questionProfileType;
	}

	public void setQuestionProfileType(String questionProfileType) {
		this.questionProfileType = questionProfileType;
	}

	@JsonProperty("questionProfile")
	String questionProfile;

	public String getQuestionProfile() {
		return questionProfile;
	}

	public void setQuestionProfile(String questionProfile) {
		this.questionProfile = questionProfile;
	}

	@JsonProperty("questionImgPath")
	String questionImgPath;

	public String getQuestionImgPath() {
		return questionImgPath;
	}

	public void setQuestionImgPath(String questionImgPath) {
		this.questionImgPath = questionImgPath;
	}
	
	/**
	 * Holds the URL text as received; nothing here checks or loads it.
	 */
	@JsonProperty("userIconUrl")
	String userIconUrl;
	
	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	@JsonProperty("nickName")
	String nickName;
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Kept as a String, so a star rating arrives and leaves as text and callers must parse it
	 * themselves.
	 */
	@JsonProperty("answerStar")
	String answerStar;
	
	public String getAnswerStar() {
		return answerStar;
	}

	public void setAnswerStar(String answerStar) {
		this.answerStar = answerStar;
	}

	@JsonProperty("answerProfile")
	String answerProfile;

	public String getAnswerProfile() {
		return answerProfile;
	}

	public void setAnswerProfile(String answerProfile) {
		this.answerProfile = answerProfile;
	}
	
	@JsonProperty("answerProfileType")
	String answerProfileType;
	
	public String getAnswerProfileType() {
		return answerProfileType;
	}

	public void setAnswerProfileType(String answerProfileType) {
		this.answerProfileType = answerProfileType;
	}
	
	@JsonProperty("answerProfileTime")
	String answerProfileTime;

	public String getAnswerProfileTime() {
		return answerProfileTime;
	}

	public void setAnswerProfileTime(String answerProfileTime) {
		this.answerProfileTime = answerProfileTime;
	}
	

	public String getAnswerCreateTime() {
		return answerCreateTime;
	}

	public void setAnswerCreateTime(String answerCreateTime) {
		this.answerCreateTime = answerCreateTime;
	}
	
	@JsonProperty("answerUuid")
	String answerUuid;
	
	public String getAnswerUuid() {
		return answerUuid;
	}

	public void setAnswerUuid(String answerUuid) {
		this.answerUuid = answerUuid;
	}
	
	/**
	 * The only non-String field; as an Integer it stays null when the JSON omits the key, and
	 * unboxing that null into an int throws a NullPointerException.
	 */
	@JsonProperty("answerPrice")
	Integer answerPrice;
	
	public Integer getAnswerPrice() {
		return answerPrice;
	}

	public void setAnswerPrice(Integer answerPrice) {
		this.answerPrice = answerPrice;
	}

}
