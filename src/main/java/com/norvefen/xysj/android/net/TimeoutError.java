package com.norvefen.xysj.android.net;

/**
 * 响应超时
 */
public class TimeoutError extends PCError{
}
