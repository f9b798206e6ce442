package com.norvefen.xysj.android.data.core;

/**
 * These paths sit under "Consumer", while most of AppConfig's sit under "PetCity"; the two classes
 * are not linked.
 */
public class Constants {
	// 默认存放图片的路径
	public static final String FILE_PATH_CACHE_PIC = "Consumer/cache/pic";
	// 默认存放服务器数据的路径
	public static final String FILE_PATH_CACHE_SERVER_DATA = "Consumer/cache/data";
	// 默认存放文件下载的路径
	public static final String FILE_PATH_APK = "Consumer/apk";
	// 默认的分页大小
	public static final int DEFAULT_PAGE_SIZE = 10;
}
