package com.obdezo.student.jsonmodel;

/**
 * 
 类 名 : TeacherCountResult
 功 能 : 老师人数返回结果
 */
public class TeacherCountResult extends Result<TeacherCount> {
}
