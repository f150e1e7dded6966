package com.obdezo.student.jsonmodel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : QuestionHistoryResult
 功 能 : 提问历史返回结果
 */
public class QuestionHistoryResult {
	
	/**返回码,200为成功*/
	@JsonProperty("resultCode")
	Integer resultCode;
	
	/**返回描述*/
	@JsonProperty("resultDesc")
	String resultDesc;
	
	/**返回数据*/
	@JsonProperty("datas")
	List<Question> datas;
	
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

	public List<Question> getDatas() {
		return datas;
	}

	public void setDatas(List<Question> datas) {
		this.datas = datas;
	}

}
