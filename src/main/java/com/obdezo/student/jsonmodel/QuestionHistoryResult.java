package com.obdezo.student.jsonmodel;

import java.util.List;

/**
 * 
 类 名 : QuestionHistoryResult
 功 能 : 提问历史返回结果
 */
public class QuestionHistoryResult extends Result<List<Question>> {
}
