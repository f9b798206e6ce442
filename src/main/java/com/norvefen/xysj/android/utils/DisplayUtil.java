package com.norvefen.xysj.android.utils;

import android.content.res.Resources;

public class DisplayUtil {

	/** Converts dip to pixels with the screen density, rounded to the nearest pixel. */
	public static int dipToPixel(float dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dip * density + 0.5F);
	}
}
