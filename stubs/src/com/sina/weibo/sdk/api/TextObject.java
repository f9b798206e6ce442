package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 */
public class TextObject {
	public String text;
}
