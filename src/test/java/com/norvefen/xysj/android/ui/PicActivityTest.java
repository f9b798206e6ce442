package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The picture viewer loads, sizes, closes on a tap and saves into the gallery. */
public class PicActivityTest extends AppTestCase {

	/**
	 * Stands in for the platform's media provider (the host's part): a row is a file in the cache folder, which the
	 * host's resolver opens for writing (registered per row, as Robolectric's file descriptors cannot be closed here).
	 */
	public static class Media extends ContentProvider {
		File dir;
		int rows;
		boolean refuse;

		public boolean onCreate() {
			dir = new File(getContext().getCacheDir(), "media");
			return dir.mkdirs() || dir.isDirectory();
		}

		public Uri insert(Uri uri, ContentValues values) {
			return refuse ? null : ContentUris.withAppendedId(uri, ++rows);
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 1;
		}

		public int delete(Uri uri, String s, String[] a) {
			return file(uri).delete() ? 1 : 0;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		File file(Uri uri) {
			return new File(dir, uri.getLastPathSegment() + ".jpg");
		}
	}

	@Test
	public void savesTheShownPictureIntoTheGallery() throws Exception {
		Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		AppContext.getInstance().initImageLoader();
		Intent intent = new Intent().putExtra("url", "http://app.example/img/a1.png").putExtra("width", 600)
				.putExtra("height", 400);
		PicActivity pic = Robolectric.buildActivity(PicActivity.class, intent).setup().get();

		ImageView view = (ImageView) pic.findViewById(R.id.pic);
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
		assertTrue(view.getWidth() > 0);
		assertEquals(view.getWidth() * 400 / 600, view.getLayoutParams().height, 1);

		Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		shadowOf(pic.getContentResolver()).registerOutputStream(row, new FileOutputStream(media.file(row)));
		pic.findViewById(R.id.save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pic.isFinishing());
		assertTrue(media.file(row).length() > 0);
		assertEquals(Uri.fromFile(media.file(row)), shadowOf(pic).getBroadcastIntents().get(0).getData());

		// A picture that the gallery refuses is not reported saved.
		media.refuse = true;
		PicActivity refused = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
		waitFor(() -> ((ImageView) refused.findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);
		refused.findViewById(R.id.save).performClick();
		assertEquals("无法保存", ShadowToast.getTextOfLatestToast());
		assertFalse(refused.isFinishing());

		// Without a size it fills the width; with no picture shown nothing is saved; a tap anywhere closes it.
		PicActivity plain = Robolectric.buildActivity(PicActivity.class,
				new Intent().putExtra("url", "http://app.example/img/missing.png")).setup().get();
		assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) plain.findViewById(R.id.pic)).getScaleType());
		plain.findViewById(R.id.save).performClick();
		assertEquals("无法保存", ShadowToast.getTextOfLatestToast());
		assertFalse(plain.isFinishing());
		plain.findViewById(R.id.pic_container).performClick();
		assertTrue(plain.isFinishing());
	}
}
