package com.obdezo.student.jsonmodel;

import java.util.List;

/**
 * 
 类 名 : BuyDataResult
 功 能 : 消费记录返回结果
 */
public class BuyDataResult extends Result<List<BuyData>> {
}
