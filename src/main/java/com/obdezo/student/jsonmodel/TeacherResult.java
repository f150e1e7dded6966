package com.obdezo.student.jsonmodel;

import java.util.List;

/**
 * 
 类 名 : TeacherResult
 功 能 : 老师列表返回结果
 */
public class TeacherResult extends Result<List<Teacher>> {
}
