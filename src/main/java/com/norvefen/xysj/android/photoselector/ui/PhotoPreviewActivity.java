/*
 * Shows photos full screen in a ViewPager with a "current/total" label. A "photos" extra is shown
 * at once from the first page. Otherwise the photos of the "album" extra, or the recent photos
 * when it is null or the recent-photo name, load in the background and arrive later through
 * onPhotoLoaded, which then jumps to the "position" extra.
 */
package com.norvefen.xysj.android.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.DisplayImageOptionsFactory;
import com.norvefen.xysj.android.photoselector.domain.PhotoModel;
import com.norvefen.xysj.android.photoselector.domain.PhotoSelectorDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览: pages through the selected photos ("photos"), or through the photos of an album
 * ("album") starting at "position".
 */
public class PhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener,
		PhotoSelectorActivity.OnLocalReccentListener {

	private ViewPager mPager;
	private TextView tvIndex;
	private List<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
	/**
	 * Page to open once photos arrive; it stays 0 for the "photos" extra.
	 */
	private int mStart;
	private final DisplayImageOptions options = DisplayImageOptionsFactory.createBuilder(true, false)
			.cacheOnDisk(false).showImageOnFail(R.drawable.ic_picture_loadfailed).build();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photopreview);
		mPager = (ViewPager) findViewById(R.id.vp_preview_pp);
		tvIndex = (TextView) findViewById(R.id.tv_index_pp);
		findViewById(R.id.btn_back_pp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPager.setOnPageChangeListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("photos")) {
			// A null value under "photos" leaves the pager empty through the null check in
			// onPhotoLoaded.
			onPhotoLoaded((List<PhotoModel>) extras.getSerializable("photos"));
		} else if (extras != null) {
			mStart = extras.getInt("position");
			String album = extras.getString("album");
			PhotoSelectorDomain domain = new PhotoSelectorDomain(getApplicationContext());
			if (album == null || album.equals(PhotoSelectorActivity.RECCENT_PHOTO)) {
				domain.getReccent(this);
			} else {
				domain.getAlbum(album, this);
			}
		}
	}

	@Override
	public void onPhotoLoaded(List<PhotoModel> photos) {
		// Album loads finish asynchronously, so the activity may already be closing; null input
		// leaves the pager without an adapter.
		if (isFinishing() || photos == null) {
			return;
		}
		mPhotos = photos;
		mPager.setAdapter(new PreviewAdapter());
		// ViewPager clamps an out-of-range start, so getCurrentItem is read back to label the page
		// actually shown; onPageSelected is called directly for the first label.
		mPager.setCurrentItem(mStart);
		onPageSelected(mPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 2 of 10 photos shows "3/10"; an empty list shows nothing.
		tvIndex.setText(mPhotos.isEmpty() ? "" : (position + 1) + "/" + mPhotos.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is the
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(container.getContext());
			// Each page gets a new ImageView that loads its file asynchronously; destroyItem
			// removes it once the pager lets the page go.
			ImageLoader.getInstance().displayImage("file://" + mPhotos.get(position).getOriginalPath(),
					image, options);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
