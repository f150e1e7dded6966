package com.obdezo.student.jsonmodel;

import java.util.List;

/**
 * 
 类 名 : PayDataResult
 功 能 : 充值记录返回结果
 */
public class PayDataResult extends Result<List<PayData>> {
}
