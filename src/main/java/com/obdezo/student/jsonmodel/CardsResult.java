package com.obdezo.student.jsonmodel;

import java.util.List;

/**
 * 
 类 名 : CardsResult
 功 能 : 优惠券列表返回结果
 */
public class CardsResult extends Result<List<Card>> {
}
