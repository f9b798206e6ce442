/*
 * Maps the response's "data" object onto a new UserInfo: avatar from "job", username from "user",
 * sex from "status" and birthday from "add_time". uid and loginType are left unset.
 */
package com.norvefen.xysj.android.data.parse;

import com.norvefen.xysj.android.model.UserInfo;

import org.json.JSONObject;

public class UserInfoParse extends BaseParse<UserInfo> {

	public UserInfoParse(JSONObject jsonObject) {
		super(jsonObject);
	}

	public UserInfo getUserInfo() {
		UserInfo user = new UserInfo();
		user.avatar = mDataObject.optString("job");
		user.username = mDataObject.optString("user");
		user.sex = mDataObject.optInt("status");
		user.birthday = mDataObject.optLong("add_time");
		return user;
	}
}
