/*
 * List adapter that shows each ArticleInfo's title, author and publication time as day, English
 * month name and year.
 */
package com.norvefen.xysj.android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.model.ArticleInfo;
import com.norvefen.xysj.android.utils.TimeUtil;

import java.util.List;

public class WenzhangAdapter extends CommonAdapter<ArticleInfo> {

	public WenzhangAdapter(Context context, List<ArticleInfo> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, ArticleInfo item, int position) {
    	TextView content = holder.getView(R.id.content);
    	TextView author = holder.getView(R.id.author);
    	TextView date = holder.getView(R.id.date);
    	
    	content.setText(item.title);
    	author.setText(item.author);
    	String ptimed = TimeUtil.formatTime(item.pubtime, "dd");
    	// The month is formatted as "MM" and parsed to an int, so "03" becomes 3, which is used
    	// directly as the index into EN_MONTHS.
    	String ptimem = TimeUtil.EN_MONTHS[Integer.valueOf(TimeUtil.formatTime(item.pubtime, "MM"))];
    	String ptimey = TimeUtil.formatTime(item.pubtime, "yyyy");
    	
    	// Joins the parts as day, space, month, comma and year, with no space after the comma.
    	date.setText(ptimed + " " + ptimem + "," + ptimey);
	}

}
