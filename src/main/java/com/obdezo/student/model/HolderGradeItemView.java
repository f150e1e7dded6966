package com.obdezo.student.model;

import android.widget.TextView;

/**
 * 
 类 名 : HolderGradeItemView
 功 能 : 列表项的view封装
 */
public class HolderGradeItemView {
	
	/** 视图 */
	public TextView text;

}
