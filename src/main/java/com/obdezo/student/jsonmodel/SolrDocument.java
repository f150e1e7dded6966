/*
 * Jackson reads only the numFound key, into a String, leaving any count parsing to callers.
 */
package com.obdezo.student.jsonmodel;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 类 名 : SolrDocument
 功 能 : 文档评论个数实体类
 */

public class SolrDocument {
	
	@JsonProperty("numFound")
	private String numFound;

	public String getNumFound() {
		return numFound;
	}

	public void setNumFound(String numFound) {
		this.numFound = numFound;
	}

}
