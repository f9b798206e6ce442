package com.norvefen.xysj.android.net;

/**
 * 应用程序数据响应分发接口
 */

public interface ResponseDelivery {
    /**
     * 对此请求的发送解析响应
     */
    public void postResponse(Request<?> request,Response<?> response);

    /**
     * 发送解析响应，并在完成后运行 runnable
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * 发送一个错误
     */
    public void postError( Request<?> request,PCError error);
}
