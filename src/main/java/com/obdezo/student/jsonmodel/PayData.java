/*
 * One recharge record, filled from JSON by key name. Every value stays a string, so callers must
 * convert the millisecond createTime, the yuan amount and the points total themselves.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : PayData
 功 能 : 充值记录类
 */
public class PayData {
	
	/**充值时间(毫秒)*/
	@JsonProperty("createTime")
	String createTime;
	
	/**充值金额(元)*/
	@JsonProperty("amount")
	String amount;
	
	/**获得的总积分*/
	@JsonProperty("account")
	String account;
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

}
