package com.obdezo.student.jsonmodel;

/**
 * 
 类 名 : AnswerDetailsResult
 功 能 : 答案详情返回结果
 */
public class AnswerDetailsResult extends Result<Answer> {
}
