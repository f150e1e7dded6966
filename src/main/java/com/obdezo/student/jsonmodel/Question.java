/*
 * One entry of the question history list, filled by Jackson through the JSON name on each field.
 * Every value is kept as text, including the price, points, star rating, status code and
 * millisecond creation time, so callers parse and compare strings themselves.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : Question
 功 能 : 提问历史中单个问题的对象
 */
public class Question {
	
	/**问题唯一标识*/
	@JsonProperty("uuid")
	String uuid;
	
	/**悬赏积分*/
	@JsonProperty("price")
	String price;
	
	/**消费积分*/
	@JsonProperty("lessCount")
	String lessCount;
	
	/**评价星级 0-5*/
	@JsonProperty("answerStar")
	String answerStar;
	
	/**问题状态 2待抢答 3解答中*/
	@JsonProperty("status")
	String status;
	
	/**创建时间(毫秒)*/
	@JsonProperty("createTime")
	String createTime;
	
	/**问题图片地址*/
	@JsonProperty("imgHttpUrl")
	String imgHttpUrl;
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLessCount() {
		return lessCount;
	}

	public void setLessCount(String lessCount) {
		this.lessCount = lessCount;
	}

	public String getAnswerStar() {
		return answerStar;
	}

	public void setAnswerStar(String answerStar) {
		this.answerStar = answerStar;
	}

	/**
	 * Only statuses 2 and 3 are documented; any other code is returned exactly as received.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Milliseconds as text; parse it with Long.parseLong before building a date from it.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImgHttpUrl() {
		return imgHttpUrl;
	}

	public void setImgHttpUrl(String imgHttpUrl) {
		this.imgHttpUrl = imgHttpUrl;
	}

}
