package com.norvefen.xysj.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.AppTestCase;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.data.core.DataCore;
import com.norvefen.xysj.android.photoselector.domain.PhotoModel;
import com.norvefen.xysj.android.photoselector.ui.PhotoSelectorActivity;
import com.norvefen.xysj.android.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The photo selector over the media store, picking the profile's avatar through the crop screen. */
public class PhotoSelectorTest extends AppTestCase {

	/** The platform's media store, as the host gives it: one table of images. */
	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
					+ " _size INTEGER, date_added INTEGER, title TEXT, picasa_id TEXT, _display_name TEXT, description TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getLastPathSegment().matches("\\d+")) { // one row
				selection = "_id = ?";
				args = new String[] { uri.getLastPathSegment() };
			}
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (!values.containsKey(Media.DATA)) { // a new row gets its file's place
				values.put(Media.DATA, getContext().getFilesDir() + "/" + values.getAsString(Media.TITLE) + ".jpg");
			}
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void photo(String name, String bucket, long added) throws Exception {
		File file = new File(AppContext.getInstance().getFilesDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366aa);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues v = new ContentValues();
		v.put(Media.DATA, file.getPath());
		v.put(Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(Media.SIZE, added == 0 ? 0 : file.length());
		v.put(Media.DATE_ADDED, added);
		AppContext.getInstance().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void pickAvatarFromAlbumAndSaveIt() throws Exception {
		AppContext.getInstance().initImageLoader();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		photo("a.png", "Camera", 100);
		photo("b.png", "Screenshots", 300);
		photo("c.png", "Camera", 200);
		photo("empty.png", "Camera", 0);
		signIn();
		final EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		edit.findViewById(R.id.avatar).performClick();
		final PhotoSelectorActivity selector = next(edit);
		final GridView grid = (GridView) selector.findViewById(R.id.gv_photos_ar);
		final ListView albums = (ListView) selector.findViewById(R.id.lv_ablum_ar);
		waitFor(() -> grid.getCount() == 4 && albums.getCount() == 3);
		assertEquals("drawable://" + R.drawable.ic_camera, path(grid, 0));
		assertTrue(path(grid, 1).endsWith("b.png"));
		final ImageView tile = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_photo_lpsi);
		waitFor(() -> shadowOf(tile.getDrawable()).getCreatedFromResId() != R.drawable.ic_picture_loading);
		assertNotEquals(R.drawable.ic_picture_loadfailed, shadowOf(tile.getDrawable()).getCreatedFromResId());

		// The camera tile: the prepared media row outlives a re-creation and serves a camera that answers without a Uri.
		ActivityController<PhotoSelectorActivity> cam = Robolectric.buildActivity(PhotoSelectorActivity.class,
				selector.getIntent()).setup();
		((GridView) cam.get().findViewById(R.id.gv_photos_ar)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult shot = shadowOf(cam.get()).getNextStartedActivityForResult();
		Uri row = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		cam.recreate();
		shadowOf(cam.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
		String taken = CommonUtil.query(edit, row);
		assertTrue(taken.endsWith(".jpg"));
		assertEquals("file://" + taken, shadowOf(cam.get()).getNextStartedActivity().getStringExtra("url"));

		selector.findViewById(R.id.tv_album_ar).performClick();
		idleFor(0);
		assertEquals("(3)", ((TextView) albums.getChildAt(0).findViewById(R.id.tv_count_la)).getText());
		assertEquals("Camera", ((TextView) albums.getChildAt(2).findViewById(R.id.tv_name_la)).getText());
		albums.performItemClick(albums.getChildAt(2), 2, 2);
		waitFor(() -> grid.getCount() == 3);
		assertTrue(path(grid, 1).endsWith("c.png"));
		assertEquals("Camera", ((TextView) selector.findViewById(R.id.tv_album_ar)).getText());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(selector.isFinishing());
		final CropActivity crop = next(selector);
		assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, crop.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		final ViewGroup clipper = (ViewGroup) crop.findViewById(R.id.id_clipImageLayout);
		waitFor(() -> ((ImageView) clipper.getChildAt(0)).getDrawable() != null);
		crop.findViewById(R.id.right_action).performClick();
		waitFor(() -> crop.isFinishing());
		Intent result = shadowOf(crop).getResultIntent();
		Bitmap clipped = BitmapFactory.decodeFile(result.getStringExtra("photo_path"));
		assertEquals(clipped.getWidth(), clipped.getHeight());
		shadowOf(edit).receiveResult(selector.getIntent(), shadowOf(crop).getResultCode(), result);

		edit.findViewById(R.id.btn_save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(EditUserInfoActivity.class).setup();
		waitFor(() -> DataCore.getUserInfoFromSharedPref().avatar.startsWith("http://app.example/upload/"));
	}

	@Test
	public void multiPickKeepsItsSelectionAcrossRecreation() throws Exception {
		AppContext.getInstance().initImageLoader();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		photo("a.png", "Camera", 100);
		photo("b.png", "Camera", 200);
		ActivityController<PhotoSelectorActivity> c = Robolectric.buildActivity(PhotoSelectorActivity.class).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.gv_photos_ar);
		waitFor(() -> grid.getCount() == 3);
		grid.getChildAt(1).findViewById(R.id.cb_photo_lpsi).performClick();
		grid.getChildAt(2).findViewById(R.id.cb_photo_lpsi).performClick();
		c.recreate();
		assertEquals("(2)", ((TextView) c.get().findViewById(R.id.tv_number)).getText());
		c.get().findViewById(R.id.btn_right_lh).performClick();
		assertEquals(2, shadowOf(c.get()).getResultIntent().getParcelableArrayExtra("photos").length);
	}

	private static String path(GridView grid, int i) {
		return ((PhotoModel) grid.getItemAtPosition(i)).getOriginalPath();
	}
}
