package com.obdezo.student.jsonmodel;

/**
 * 
 类 名 : StudentResult
 功 能 : 学生信息返回结果
 */
public class StudentResult extends Result<Student> {
}
