package com.norvefen.xysj.android.photoselector.domain;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.norvefen.xysj.android.photoselector.ui.PhotoSelectorActivity;
import com.norvefen.xysj.android.photoselector.ui.PhotoSelectorActivity.OnLocalAlbumListener;
import com.norvefen.xysj.android.photoselector.ui.PhotoSelectorActivity.OnLocalReccentListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the photos of the media store, newest first, on a background thread; the listeners are
 * called on the main thread.
 */
public class PhotoSelectorDomain {

	private static final int RECENT_MAX = 100;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public PhotoSelectorDomain(Context context) {
		mContext = context;
	}

	/** Loads the newest photos. */
	public void getReccent(OnLocalReccentListener listener) {
		getAlbum(null, listener);
	}

	/** Loads the photos of the album (bucket) with this name, or the newest ones when name is null. */
	public void getAlbum(final String name, final OnLocalReccentListener listener) {
		new Thread() {
			@Override
			public void run() {
				final List<PhotoModel> photos = new ArrayList<PhotoModel>();
				Cursor cursor = query(name);
				while (cursor != null && (name != null || photos.size() < RECENT_MAX) && cursor.moveToNext()) {
					photos.add(new PhotoModel(cursor.getString(0)));
				}
				if (cursor != null) {
					cursor.close();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPhotoLoaded(photos);
					}
				});
			}
		}.start();
	}

	/** Loads the album list: the recent photos first (checked), then every bucket with its count and cover. */
	public void updateAlbum(final OnLocalAlbumListener listener) {
		new Thread() {
			@Override
			public void run() {
				Map<String, AlbumModel> buckets = new LinkedHashMap<String, AlbumModel>();
				String newest = null;
				int total = 0;
				Cursor cursor = query(null);
				while (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(0), bucket = cursor.getString(1);
					if (total++ == 0) {
						newest = path;
					}
					if (bucket != null && !buckets.containsKey(bucket)) {
						buckets.put(bucket, new AlbumModel(bucket, 0, path, false));
					}
					if (bucket != null) {
						buckets.get(bucket).increaseCount();
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				final List<AlbumModel> albums = new ArrayList<AlbumModel>(buckets.values());
				albums.add(0, new AlbumModel(PhotoSelectorActivity.RECCENT_PHOTO, Math.min(total, RECENT_MAX), newest, true));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onAlbumLoaded(albums);
					}
				});
			}
		}.start();
	}

	/** Non-empty images (a cancelled camera shot leaves an empty row), newest first; null when unreadable. */
	private Cursor query(String bucket) {
		String selection = MediaStore.Images.Media.SIZE + ">?";
		String[] args = {"0"};
		if (bucket != null) {
			selection += " AND " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
			args = new String[] {"0", bucket};
		}
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		try {
			return mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
		} catch (SecurityException e) {
			// without the storage permission there is nothing to show
			return null;
		}
	}
}
