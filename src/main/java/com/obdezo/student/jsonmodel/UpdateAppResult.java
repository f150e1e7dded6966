package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : UpdateAppResult
 功 能 : 检测更新返回结果
 */
public class UpdateAppResult {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	UpdateApp datas;
	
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

	public UpdateApp getDatas() {
		return datas;
	}

	public void setDatas(UpdateApp datas) {
		this.datas = datas;
	}

}
