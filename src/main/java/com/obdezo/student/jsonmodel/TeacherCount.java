package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : TeacherCount
 功 能 : 老师人数类
 */
public class TeacherCount {
	
	/**老师人数*/
	@JsonProperty("count")
	int count;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
