package com.norvefen.xysj.android.net;

/**
 * 重新发送数据的重试机制
 */
public interface RetryPolicy {

    /** 返回当前超时 */
    int getCurrentTimeout();

    /** 返回当前重试次数 */
    int getCurrentRetryCount();

    /**
     * 决定是否重试 异常决定
     */
    void retry(PCError error) throws PCError;
}
