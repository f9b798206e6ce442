/*
 * Uses BaseParse unchanged for reading code and message; getDatas and getSingleData return null.
 */
package com.norvefen.xysj.android.data.parse;

import org.json.JSONObject;

/**
 * 接口信息格式：{"code": 0,"message": "" , "data": 数据}
 */
public class SimpleParse extends BaseParse<String>{
	
	public SimpleParse(JSONObject jsonObject) {
		super(jsonObject);
	}
}
