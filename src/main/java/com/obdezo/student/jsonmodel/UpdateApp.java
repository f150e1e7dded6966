/*
 * Jackson fills sUrl and isForce from JSON as Strings; isForce is text, not a boolean, so callers
 * compare its value themselves.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 类 名 : UpdateApp
 功 能 : 更新类
 */
public class UpdateApp {
	
	@JsonProperty("sUrl")
	private String sUrl;
	
	@JsonProperty("isForce")
	private String isForce;
	
	public String getsUrl() {
		return sUrl;
	}
	public void setsUrl(String sUrl) {
		this.sUrl = sUrl;
	}
	public String getIsForce() {
		return isForce;
	}
	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

}
