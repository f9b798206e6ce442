/*
 * Builds Universal Image Loader display options with fixed defaults: disk caching on, exact
 * scaling, and EXIF orientation honoured. Callers choose memory caching and whether a fade-in is
 * used. The createOptions overloads add placeholder drawables for loading, empty URIs and
 * failures.
 */
package com.norvefen.xysj.android.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.MyFadeInBitmapDisplayer;
import com.norvefen.xysj.android.AppContext;

public class DisplayImageOptionsFactory {

	public static DisplayImageOptions.Builder createBuilder() {
		return createBuilder(true, true);
	}
	
	public static DisplayImageOptions.Builder createBuilder(boolean cacheInMemory, boolean isFade) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInMemory).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY);
		
		builder.considerExifParams(true) ;
		if (isFade) {
			// Fades in over 300 ms. AppContext.getInstance() supplies the resources, so a fading
			// builder needs the application to have been created first.
			builder.displayer(new MyFadeInBitmapDisplayer(AppContext.getInstance(), 300));
		}
		return builder;
	}
	
	public static DisplayImageOptions createOptions(int emptyUrlId, int loadingBitmapId, int loadFailedId, boolean cacheInMemory, boolean isFade) {
		 return createBuilder(cacheInMemory, isFade).showImageForEmptyUri(emptyUrlId).showImageOnLoading(loadingBitmapId).showImageOnFail(loadFailedId).build();
	}
	
	public static DisplayImageOptions createOptions(int loadingBitmapId, boolean cacheInMemory, boolean isFade) {
		 // The same drawable id serves as the loading, empty-URI and failure placeholder.
		 return createBuilder(cacheInMemory, isFade).showImageOnLoading(loadingBitmapId).showImageForEmptyUri(loadingBitmapId).showImageOnFail(loadingBitmapId).build();
	}
	
}
