package com.obdezo.student.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : PayDataResult
 功 能 : 充值记录返回结果
 */
public class PayDataResult {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	List<PayData> datas;
	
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

	public List<PayData> getDatas() {
		return datas;
	}

	public void setDatas(List<PayData> datas) {
		this.datas = datas;
	}

}
