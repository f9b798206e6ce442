package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 */
public class WeiboException extends RuntimeException {
}
