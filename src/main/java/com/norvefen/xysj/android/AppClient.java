/*
 * Keeps one shared request queue for network requests across the app. createRequestQueue builds it
 * only while the field is null: a disk cache in a subfolder of the app cache directory, plus a
 * network layer over an AndroidHttpClient whose user agent is the package name and version code.
 * Each public method passes the field through createRequestQueue and stores the result, so the
 * first call builds and starts the queue and later calls reuse it. Building uses
 * AppContext.getInstance(), so these methods need the application's onCreate to have run.
 */
package com.norvefen.xysj.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;

import com.norvefen.xysj.android.net.Network;
import com.norvefen.xysj.android.net.Request;
import com.norvefen.xysj.android.net.RequestQueue;
import com.norvefen.xysj.android.net.toolbox.BasicNetwork;
import com.norvefen.xysj.android.net.toolbox.DiskBasedCache;
import com.norvefen.xysj.android.net.toolbox.HttpClientStack;
import com.norvefen.xysj.android.net.toolbox.HttpStack;

import java.io.File;

public class AppClient {

	// 全局网络访问对象
	static AppClient mClient;

	private RequestQueue queue;
	private static final String DEFAULT_CACHE_DIR = "Two";

	private AppClient() {

	}

	/**
	 * The second null check inside the class lock stops two threads that both saw null from each
	 * creating a client.
	 */
	public static AppClient getInstance() { // 单例
		if (mClient == null) {
			synchronized (AppClient.class) {
				if (mClient == null) {
					mClient = new AppClient();
				}
			}
		}
		return mClient;
	}

	private RequestQueue newRequestQueue(Context context, HttpStack stack) {
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

		String userAgent = "";

		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			// For example, versionCode 7 gives "<package name>/7"; if the lookup fails, the agent
			// keeps its initial value.
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		HttpStack httpStack = new HttpClientStack(
				AndroidHttpClient.newInstance(userAgent));

		Network network = new BasicNetwork(httpStack);

		RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(cacheDir),
				network);
		requestQueue.start();

		return requestQueue;
	}

	public RequestQueue getRequestQueue() { // 默认使用当前应用的Context入口
		return getRequestQueue(AppContext.getInstance());
	}

	public void stopRequestQueue() {
		queue = createRequestQueue();
		queue.stop();
	}

	public void addRequest(Request<?> request) {
		queue = createRequestQueue();
		queue.add(request);
	}

	@Deprecated
	public RequestQueue getRequestQueue(Context context) {
		queue = createRequestQueue();
		return queue;
	}

	/**
	 * Does not store the new queue itself. addRequest, getRequestQueue and stopRequestQueue assign
	 * the result to the field.
	 */
	public RequestQueue createRequestQueue() {
		return queue == null ? newRequestQueue(AppContext.getInstance(), null)
				: queue;
	}
}
