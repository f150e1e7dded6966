package com.obdezo.student.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : TeacherResult
 功 能 : 老师列表返回结果
 */
public class TeacherResult {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	List<Teacher> datas;
	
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

	public List<Teacher> getDatas() {
		return datas;
	}

	public void setDatas(List<Teacher> datas) {
		this.datas = datas;
	}

}
