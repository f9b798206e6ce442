package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Sina Weibo SDK (not served by any registry); only the members the app calls.
 * The picture travels as JPEG bytes.
 */
public class ImageObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = toJpeg(bitmap);
	}

	/** null for no bitmap. */
	static byte[] toJpeg(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
