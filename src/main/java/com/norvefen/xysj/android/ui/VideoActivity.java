/*
 * Builds its view in code, a black full-screen FrameLayout with one centred VideoView, so it needs
 * no layout resource; playback begins from onCreate itself, and an intent without a path closes
 * the screen before any view is set.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "path" extra (a URL or a file path) with the standard controls.
 */
public class VideoActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it precedes the path check and the view
		// building.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String path = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(path)) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(this);
		root.addView(mVideoView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoPath(path);
		mVideoView.requestFocus();
		mVideoView.start();
	}
}
