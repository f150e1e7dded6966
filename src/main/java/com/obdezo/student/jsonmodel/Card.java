/*
 * Jackson binds the JSON keys number, failureTime and value to three String fields, so the expiry
 * time and face value reach callers as unparsed text.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : Card
 功 能 : 充值卡类
 */
public class Card {
	
	/**充值卡序号*/
	@JsonProperty("number")
	String number;
	
	/**到期时间*/
	@JsonProperty("failureTime")
	String failureTime;
	
	/**充值卡面值*/
	@JsonProperty("value")
	String value;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getFailureTime() {
		return failureTime;
	}

	public void setFailureTime(String failureTime) {
		this.failureTime = failureTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	

}
