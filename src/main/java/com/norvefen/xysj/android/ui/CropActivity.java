/*
 * Loads the image given by the "url" extra into a ClipImageLayout and lets the user crop it. The
 * save action clips the bitmap and writes it to a JPEG file in the background. It then returns the
 * file path to the caller as "photo_path" with RESULT_OK and closes. The image loader calls back
 * into this activity, and only a completed load puts a bitmap into the crop view.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.clipper.ClipImageLayout;
import com.norvefen.xysj.android.common.DisplayImageOptionsFactory;
import com.norvefen.xysj.android.common.SaveBitmapTask;
import com.norvefen.xysj.android.utils.FileUtil;

public class CropActivity extends BaseActivity implements ImageLoadingListener, View.OnClickListener {
	private ClipImageLayout mClipImageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		String url = getIntent().getStringExtra("url");
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		rightAction.setText("保存");
		rightAction.setOnClickListener(this);
		// Loading starts only after mClipImageLayout is found, because onLoadingComplete writes
		// into it.
		loadBitmap(url);
	}

	private void loadBitmap(String url) {
		// Disk caching is off and EXIF orientation is applied, so a rotated photo shows upright in
		// the crop view.
		DisplayImageOptions options = DisplayImageOptionsFactory.createBuilder().cacheOnDisk(false)
				.considerExifParams(true).build();
		// Target size is half the screen in each direction; a 1080×1920 screen asks for 540×960.
		int width = AppContext.getInstance().getScreenWidth() / 2;
		int height = AppContext.getInstance().getScreenHeight() / 2;
		ImageLoader.getInstance().loadImage(url, new ImageSize(width, height), options, this);
	}

	private void saveBitmap(Bitmap photo) {
		// A null clip does nothing, so no progress dialog is shown and the screen stays open.
		if (photo == null) {
			return;
		}
		showProgressDialog();
		// The current time in milliseconds names the file, so each save writes a new JPEG.
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		final String path = FileUtil.getImgSavePath(AppContext.getInstance(), fileName);
		SaveBitmapTask task = new SaveBitmapTask(path);
		task.setOnSaveBitmapListener(new SaveBitmapTask.OnSaveBitmapListener() {

			@Override
			public void onSuccess(String path) {
				closeProgressDialog();
				Intent data = new Intent();
				data.putExtra("photo_path", path);
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			@Override
			public void onFail() {
				// On failure the dialog closes but no result is set, so the user stays on this
				// screen and can try again.
				closeProgressDialog();
			}
		});
		task.execute(photo);
	};

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		mClipImageLayout.setImageBitmap(loadedImage, null);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onClick(View v) {
		// Clips whatever the layout currently holds; if no image has loaded yet, saveBitmap
		// receives whatever clip() returns.
		Bitmap photo = mClipImageLayout.clip();
		saveBitmap(photo);
	}

}
