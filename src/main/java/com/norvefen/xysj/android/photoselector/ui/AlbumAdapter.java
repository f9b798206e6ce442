/*
 * Fills each row of the album list from an AlbumModel: cover image, name, photo count and a marker
 * for the album currently chosen.
 */
package com.norvefen.xysj.android.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.adapter.CommonAdapter;
import com.norvefen.xysj.android.common.DisplayImageOptionsFactory;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.photoselector.domain.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表适配器: each row shows the cover, name and count, and marks the album shown.
 */
public class AlbumAdapter extends CommonAdapter<AlbumModel> {

	/**
	 * Covers are not cached on disk; the loading placeholder also shows when an album has no cover
	 * path, and a separate image shows when loading fails.
	 */
	private final DisplayImageOptions options = DisplayImageOptionsFactory.createBuilder(true, false)
			.cacheOnDisk(false).showImageOnLoading(R.drawable.ic_picture_loading)
			.showImageForEmptyUri(R.drawable.ic_picture_loading)
			.showImageOnFail(R.drawable.ic_picture_loadfailed).build();

	public AlbumAdapter(Context context, ArrayList<AlbumModel> albums) {
		super(context, albums, R.layout.layout_album_item);
	}

	public void update(List<AlbumModel> albums) {
		refreshData(albums);
	}

	@Override
	public void convert(ViewHolder holder, AlbumModel item, int position) {
		ImageView cover = holder.getView(R.id.iv_album_la);
		ImageLoader.getInstance().displayImage(item.getRecent() == null ? null : "file://" + item.getRecent(),
				cover, options);
		((TextView) holder.getView(R.id.tv_name_la)).setText(item.getName());
		((TextView) holder.getView(R.id.tv_count_la)).setText("(" + item.getCount() + ")");
		// GONE rather than INVISIBLE, so unchosen rows reserve no space for the marker. A count of
		// 12 shows as "(12)".
		holder.getView(R.id.iv_index_la).setVisibility(item.isCheck() ? View.VISIBLE : View.GONE);
	}
}
