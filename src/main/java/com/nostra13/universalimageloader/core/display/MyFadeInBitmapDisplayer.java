package com.nostra13.universalimageloader.core.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays bitmap with "fade-in" animation for
 * {@link com.nostra13.universalimageloader.core.imageaware.ImageViewAware}
 * 
 */
public class MyFadeInBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Fade length in milliseconds, passed straight to startTransition.
	 */
	private final int durationMillis;

	private final boolean animateFromNetwork;
	private final boolean animateFromDisk;
	private final boolean animateFromMemory;
	/**
	 * Used only to get Resources for the BitmapDrawable, so the bitmap is scaled for the app's
	 * screen density.
	 */
	private Context mContext;
	
	/**
	 * @param durationMillis Duration of "fade-in" animation
	 */
	public MyFadeInBitmapDisplayer(Context context, int durationMillis) {
		// Animates whatever the image source: network, disk cache or memory cache.
		this(durationMillis, true, true, true, context);
	}

	/**
	 * @param durationMillis Duration of "fade-in" animation
	 * @param animateFromNetwork Whether animation should be played if image is loaded from network
	 * @param animateFromDisk Whether animation should be played if image is loaded from disk cache
	 * @param animateFromMemory Whether animation should be played if image is loaded from memory cache
	 */
	public MyFadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisk, boolean animateFromMemory, Context context ) {
		this.durationMillis = durationMillis;
		this.animateFromNetwork = animateFromNetwork;
		this.animateFromDisk = animateFromDisk;
		this.animateFromMemory = animateFromMemory;
		this.mContext = context;
	}
	
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The fade plays only when the flag for the image's actual source is set. A cleared flag
		// or any other source takes the plain setImageBitmap branch.
		if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) || (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)|| (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
			
			Drawable bit = new BitmapDrawable(mContext.getResources(), bitmap) ;
			
			// Layer order matters: TransitionDrawable fades from the first layer to the second, so
			// the bitmap must come last.
			TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), bit});
			
			imageAware.setImageDrawable(td);
			
			// Started after the drawable is attached, so the fade runs on the drawable the view is
			// showing.
			td.startTransition(durationMillis);
		} else {
			// No animation for this source: show the bitmap directly
			imageAware.setImageBitmap(bitmap);
		}
	}
}
