package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : StudentResult
 功 能 : 学生信息返回结果
 */
public class StudentResult {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	Student datas;
	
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

	public Student getDatas() {
		return datas;
	}

	public void setDatas(Student datas) {
		this.datas = datas;
	}

}
