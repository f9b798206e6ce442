package com.norvefen.xysj.android.model;

import java.io.Serializable;

/**
 * The signed-in user, as DataCore stores it and hy_info.php returns it.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String username;
	public String uid;
	/** As the server's "status". */
	public int sex;
	/** 1 WeChat, 2 Weibo, anything else QQ. */
	public int loginType;
	/** Avatar image URL. */
	public String avatar;
	/** Birthday in seconds (the server's "add_time"); 0 when unknown. */
	public long birthday;
}
