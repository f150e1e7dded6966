/*
 * One consumption record, filled from JSON by key name. Every value stays a string, so callers
 * must convert the millisecond createTime and the point and account numbers themselves.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : BuyData
 功 能 : 消费记录类
 */
public class BuyData {
	
	/**消费时间(毫秒)*/
	@JsonProperty("createTime")
	String createTime;
	
	/**消费积分*/
	@JsonProperty("point")
	String point;
	
	/**积分余额*/
	@JsonProperty("account")
	String account;
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

}
