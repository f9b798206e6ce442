/*
 * Plain holder for the token string that TokenKeeper saves and reads.
 */
package com.norvefen.xysj.android.data.core;

public class AccessToken {
	public String tokenStr;
}
