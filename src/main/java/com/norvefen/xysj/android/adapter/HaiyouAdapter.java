/*
 * List adapter that fills each row with a HaiYouInfo's title and a media-type label. It also loads
 * a thumbnail asynchronously through the global ImageLoader, which must already be initialised.
 */
package com.norvefen.xysj.android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.model.HaiYouInfo;

import java.util.List;

public class HaiyouAdapter extends CommonAdapter<HaiYouInfo> {

	public HaiyouAdapter(Context context, List<HaiYouInfo> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, HaiYouInfo item, int position) {
		ImageView pic = holder.getView(R.id.pic);
    	TextView content = holder.getView(R.id.content);
    	TextView type = holder.getView(R.id.type);
    	
    	content.setText(item.title);
    	// A ktype of 2 labels the row as a picture; every other value, including 0 or 1, labels it
    	// as video.
    	type.setText(item.ktype == 2 ? "图片" : "视频");
    	
    	ImageLoader.getInstance().displayImage(item.vthumb, pic);
	}

}
