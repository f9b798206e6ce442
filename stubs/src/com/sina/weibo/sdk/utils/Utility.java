package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 */
public class Utility {
	private Utility() {
	}

	/** A fresh 32-digit hex id. */
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
