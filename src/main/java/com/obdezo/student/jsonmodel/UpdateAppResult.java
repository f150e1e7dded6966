package com.obdezo.student.jsonmodel;

/**
 * 
 类 名 : UpdateAppResult
 功 能 : 检测更新返回结果
 */
public class UpdateAppResult extends Result<UpdateApp> {
}
