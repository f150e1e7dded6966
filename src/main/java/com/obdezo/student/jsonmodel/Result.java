/*
 * The common reply envelope. Each subclass fixes T, so the converter knows whether datas is an
 * object or a list, or is left untyped, as DefaultResult does with Object.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : Result
 功 能 : 服务器返回结果,datas的类型由子类给出
 */
public class Result<T> {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	T datas;
	
	/**
	 * Null when the key is missing; comparing it with an int unboxes it and then throws a
	 * NullPointerException.
	 */
	public Integer getResultCode() {
		return resultCode;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public T getDatas() {
		return datas;
	}

	public void setDatas(T datas) {
		this.datas = datas;
	}

}
