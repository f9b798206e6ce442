package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.norvefen.xysj.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** The video screen plays its "path" extra; with none it closes. */
public class VideoActivityTest extends AppTestCase {

	@Test
	public void playsThePathExtra() {
		String path = "http://app.example/video/h1.mp4";
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("path", path))
				.setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ShadowVideoView video = shadowOf((VideoView) root.getChildAt(0));
		assertEquals(path, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(Robolectric.buildActivity(VideoActivity.class).setup().get().isFinishing());
	}
}
