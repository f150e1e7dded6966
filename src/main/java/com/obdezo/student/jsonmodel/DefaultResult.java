package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : DefaultResult
 功 能 : 通用返回结果,datas不关心具体类型
 */
public class DefaultResult {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	Object datas;
	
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

	public Object getDatas() {
		return datas;
	}

	public void setDatas(Object datas) {
		this.datas = datas;
	}

}
