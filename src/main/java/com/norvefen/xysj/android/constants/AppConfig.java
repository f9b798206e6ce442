/*
 * Holds preference file names, storage paths and base URLs, and sets runtime flags from a bundled
 * asset. loadConfig reads agency.txt from the app's assets and may replace URL_BASE and turn on
 * DLog.DEBUG, so it must run before any code that reads either value.
 */
package com.norvefen.xysj.android.constants;

import android.content.Context;

import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.utils.StreamUtil;

import java.io.IOException;
import java.util.ArrayList;

public class AppConfig {
	public static final String PREF_NAME_USER_INFO = "pref_user_info";
	public static final String PREF_NAME_CITY_INFO = "pref_city_info";
	public static final String PREF_NAME_SELECTED_CITY_INFO = "pref_sel_city_info";
	
	public static final String PREF_NAME_GENERAL = "general";

	// 程序根目录
	public static final String BASE_FILE = "PetCity";
	// 默认存放图片的路径
	public static final String FILE_PATH_CACHE_PIC = BASE_FILE + "/cache/pic";
	// 默认存放服务器数据的路径
	public static final String FILE_PATH_CACHE_SERVER_DATA = "data";
	// 默认存放文件下载的路径
	public static final String FILE_PATH_APK = BASE_FILE + "/apk";
	/**
	 * Starts empty and changes only when loadConfig meets test=true; nothing resets it afterwards.
	 */
	public static String URL_BASE = "";
	public static final String URL_TEST_BASE = "http://203.0.113.10/";
	public static final String URL_ON_LINE = "";

	/** 代理设备列表 **/
	public static final String AGENCY_NAME = "agency.txt";

	/**
	 * 加载配置文件
	 * 
	 * @param context
	 * @throws IOException
	 */
	public static final void loadConfig(Context context) throws IOException {
		ArrayList<String> configList = StreamUtil.loadStringLinesFromStream(context
				.getAssets().open(AGENCY_NAME));
		for (String line : configList) {
			// Splits each line at its first '=', so "a=b=c" yields key "a" and value "b=c". Lines
			// with no '=', an empty key or an empty value are skipped. Matching is exact, so "test
			// = true" or "test=True" does nothing.
			int equalIndex = line.indexOf("=");
			if (equalIndex > 0) {
				String key = line.substring(0, equalIndex);
				if (equalIndex + 1 < line.length()) {
					String value = line.substring(equalIndex + 1);
					if (key.equals("test")
							&& value.equals("true")) {
						URL_BASE = URL_TEST_BASE;
						continue;

					}
					if (key.equals("log")
							&& value.equals("true")) {
						DLog.DEBUG = true;
					}
				}
			}
		}
	}
}
