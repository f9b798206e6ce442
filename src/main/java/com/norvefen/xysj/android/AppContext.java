/*
 * Application subclass that stores itself as a static instance at startup and caches the screen
 * size. It also sets the page cache path and starts JPush. Other classes reach it through
 * getInstance(), which returns null until onCreate has run. initImageLoader sets up the global
 * ImageLoader from the cached screen size. It is not called from onCreate, so it must be called
 * separately, after onCreate and before any image is displayed.
 */
package com.norvefen.xysj.android;

import android.app.Application;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.norvefen.xysj.android.common.DisplayImageOptionsFactory;
import com.norvefen.xysj.android.constants.AppConfig;
import com.norvefen.xysj.android.net.DLog;

import java.io.File;

public class AppContext extends Application {
	
	static final int MAX_IMG_MEMORY_PERCENTAGE = 60;
	private static AppContext instance;
	
	public static String CACHE_PAGE_2;
	
	/*手机的屏幕宽高*/
	private static int mScreenWidth;
	private static int mScreenHeight;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so the steps below and other classes can already reach the application
		// through getInstance().
		instance = this;
		
		// Must run before initImageLoader, which reads the width and height stored here.
		initScreenInfo();

        CACHE_PAGE_2 = getCacheDir().getAbsolutePath() + "/two" ;
		
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
	}
	
	private void initScreenInfo() {
		DisplayMetrics dm = getResources().getDisplayMetrics() ;
		mScreenWidth = dm.widthPixels ;
		mScreenHeight = dm.heightPixels;
	}
	
	public void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, AppConfig.FILE_PATH_CACHE_PIC);
		// The memory cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes and evicts the least
		// recently used bitmaps.
		LruMemoryCache memoryCache = new LruMemoryCache(10 * 1024 * 1024);
				
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
			.threadPoolSize(2)
			.threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
			.memoryCacheExtraOptions((int)(mScreenWidth * getMaxPercentage()), (int)(mScreenHeight * getMaxPercentage()))
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize( 50 * 1024 * 1024)
			.memoryCache(memoryCache)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.diskCache(new UnlimitedDiskCache(cacheDir))
			.defaultDisplayImageOptions(DisplayImageOptionsFactory.createOptions(R.drawable.img_bg, true, true));
		//写日志
		if(DLog.DEBUG){
			builder.writeDebugLogs();
		}
		
	    ImageLoaderConfiguration config = builder.build();
		
	    ImageLoader.getInstance().init(config);
	}
	
	public float getMaxPercentage() {
		return 0.0f ;
	}
	
	public int getScreenWidth() {
		return mScreenWidth ;
	}
	
	public int getScreenHeight() {
		return mScreenHeight ;
	}
	
	public static AppContext getInstance() {
		return instance;
	}
}
