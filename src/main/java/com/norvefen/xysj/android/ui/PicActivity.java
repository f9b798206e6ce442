/*
 * Shows one picture full screen and lets the user save it to the gallery. The caller passes url
 * and, optionally, width and height. After layout the ImageView is resized to that aspect ratio;
 * when no width is given it fills the width with center-crop instead. Meanwhile the image loader
 * fetches the bitmap, and onLoadingComplete shows it. Tapping the container closes the screen, and
 * saving writes the shown bitmap to the media store and asks the media scanner to index the
 * resulting file.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.utils.ToastUtil;

import java.io.File;

public class PicActivity extends Activity implements ImageLoadingListener {

	private ImageView mPic;

	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic);
		mPic = (ImageView) findViewById(R.id.pic);

		String url = getIntent().getStringExtra("url");
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		// Posted so that getImgParams reads the view's measured size, which is still 0 during
		// onCreate.
		mPic.post(new Runnable() {

			@Override
			public void run() {
				LayoutParams params;
				if (width > 0) {
					params = getImgParams();
				} else {
					params = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					mPic.setScaleType(ScaleType.CENTER_CROP);
				}
				mPic.setLayoutParams(params);
			}
		});
		ImageLoader.getInstance().loadImage(url, this);
		View container = findViewById(R.id.pic_container);
		container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a BitmapDrawable can be written out, so nothing is saved until a bitmap has
				// been set. A picture that the gallery refuses is not saved either.
				if (mPic.getDrawable() != null
						&& mPic.getDrawable() instanceof BitmapDrawable && saveBitmap()) {
					ToastUtil.showText(PicActivity.this, "保存成功");
					finish();
				} else {
					ToastUtil.showText(PicActivity.this, "无法保存");
				}
			}
		});
	}

	// 按图片宽高比计算 ImageView 的布局参数
	public LayoutParams getImgParams() {
		LayoutParams params;
		float scale;
		int newWidth;
		int newHeight;
		// The longer side decides which dimension follows the view. For example, 800x400 gives
		// scale 2.0, so a view 1080 wide gets height 540. For 400x800 the scale is also 2.0, so a
		// view 1600 tall gets width 800. Equal sides take the else branch with scale 1.
		if (width > height) {
			// This is float division, so a height of 0 makes the scale infinite and the computed
			// height 0.
			scale = (float) width / height;
			newHeight = (int) (mPic.getWidth() / scale);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, newHeight);

		} else {
			scale = (float) height / width;
			newWidth = (int) (mPic.getHeight() / scale);
			params = new LayoutParams(newWidth, LayoutParams.MATCH_PARENT);
		}
		params.weight = 1;
		// FIT_XY stretches the bitmap to the box, which already has the picture's ratio, so
		// nothing is distorted.
		mPic.setScaleType(ScaleType.FIT_XY);
		return params;
	}

	/** False when the gallery refuses the picture. */
	private boolean saveBitmap() {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mPic.getDrawable();
		Bitmap bitmap = bitmapDrawable.getBitmap();
		long currentTime = System.currentTimeMillis();
		// The current time in milliseconds serves as the picture's title.
		String fileName = currentTime + "";
		String url = MediaStore.Images.Media.insertImage(getContentResolver(),
				bitmap, fileName, "");
		if (url == null) {
			return false;
		}
		// insertImage returns the new content URI as a string. That URI is turned into a file path
		// for the scan broadcast.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.parse(url);
		Uri uri = Uri
				.fromFile(new File(getFilePathByContentResolver(this,
						contentUri)));
		intent.setData(uri);
		sendBroadcast(intent);
		return true;
	}

	private String getFilePathByContentResolver(Context context, Uri uri) {
		// Returns the path from the DATA column only when the query yields exactly one row. The
		// cursor is closed in every case, and a null cursor raises IllegalArgumentException.
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		String filePath = null;
		if (c == null) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			if (c.getCount() == 1 && c.moveToFirst()) {
				int columnIndex = c
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				filePath = c.getString(columnIndex);
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		mPic.setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
