package com.obdezo.student.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : CardsResult
 功 能 : 优惠券列表返回结果
 */
public class CardsResult {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	List<Card> datas;
	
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

	public List<Card> getDatas() {
		return datas;
	}

	public void setDatas(List<Card> datas) {
		this.datas = datas;
	}

}
