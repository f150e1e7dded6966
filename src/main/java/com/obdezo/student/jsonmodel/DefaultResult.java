package com.obdezo.student.jsonmodel;

/**
 * 
 类 名 : DefaultResult
 功 能 : 通用返回结果,datas不关心具体类型
 */
public class DefaultResult extends Result<Object> {
}
