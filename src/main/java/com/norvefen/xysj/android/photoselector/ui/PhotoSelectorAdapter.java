/*
 * Grid adapter that shows local photos and the camera tile as square tiles three to a row, loading
 * each image with Universal Image Loader. Checkbox taps are not applied here: CbOnClicklistener
 * reads the position stored in the checkbox tag and reports the toggled state to the
 * onPhotoItemCheckedListener, which in PhotoSelectorActivity updates the selection and the tile.
 */
package com.norvefen.xysj.android.photoselector.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.adapter.CommonAdapter;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.photoselector.domain.PhotoModel;

import java.util.ArrayList;

/**
 * 图片适配器
 *
 */
public class PhotoSelectorAdapter extends CommonAdapter<PhotoModel> {

    /**
     * Columns per row, used only to compute itemWidth.
     */
    private int horizentalNum = 3;// 每行显示item数量默认为3
    private int itemWidth;// item自适应宽
    private int showType;// 显示类型
    private RelativeLayout.LayoutParams itemLayoutParams;// 自适应布局
    private onPhotoItemCheckedListener listener;// 多选接口

    private CbOnClicklistener onClickListener;// 多选监听器

    /**
     * The item width is computed from screenWidth here, and one click listener instance is shared
     * by every checkbox.
     */
    public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> datas, int itemLayoutId, int screenWidth, int showType, onPhotoItemCheckedListener listener) {
        super(context, datas, itemLayoutId);
        setItemWidth(screenWidth);
        this.showType = showType;
        this.listener = listener;
        this.onClickListener = new CbOnClicklistener();

        // Images are decoded to the exact view size, rotated by their EXIF data, and kept in
        // neither the memory nor the disk cache.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

    }


    /**
     * 多选接口
     */
    public interface onPhotoItemCheckedListener {
        public void onCheckedChanged(PhotoModel photo, int position, boolean isCheched);
    }

    /**
     * 设置item宽度自适应填充屏幕
     *
     * @param screenWidth
     */
    public void setItemWidth(int screenWidth) {
        int horizentalSpace = mContext.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
        // Screen width minus the gaps between the three columns, split evenly: a 1080-pixel screen
        // with 12-pixel spacing gives (1080 - 2 * 12) / 3 = 352 pixels. Integer division drops any
        // remainder.
        itemWidth = (screenWidth - (horizentalNum - 1) * horizentalSpace) / horizentalNum;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
    }

    @Override
    protected void prepareConvert(ViewHolder viewHolder, final PhotoModel item, final int position) {
        ImageView ivPhoto = viewHolder.getView(R.id.iv_photo_lpsi);
        // Every tile gets the same square layout params.
        ivPhoto.setLayoutParams(itemLayoutParams);

        final ImageView cbPhoto = viewHolder.getView(R.id.cb_photo_lpsi);

        // 选择头像时不需要显示选择按钮
        if (showType == PhotoSelectorActivity.SHOW_TYPE_EDIT_USER) {
            cbPhoto.setVisibility(View.GONE);
        } else {
            cbPhoto.setVisibility(View.VISIBLE);
        }
    }

    public DisplayImageOptions imageOptions;

    @Override
    public void convert(ViewHolder viewHolder, PhotoModel item, final int position) {
        ImageView ivPhoto = viewHolder.getView(R.id.iv_photo_lpsi);
        final ImageView cbPhoto = viewHolder.getView(R.id.cb_photo_lpsi);
        PhotoModel model = getItem(position);
        String imagUrl = model.getOriginalPath();
        switch (model.getShowMode()) {
            case 0: // 本地图片
                if (!imagUrl.startsWith("file://")) {
                    imagUrl = "file://" + imagUrl;
                }
                break;
            case 1: // 资源图片
                if (!imagUrl.startsWith("drawable://")) {
                    imagUrl = "drawable://" + imagUrl;
                }
                break;
        }

        ImageLoader.getInstance().displayImage(imagUrl, ivPhoto, imageOptions);
        setSelected(ivPhoto, cbPhoto, model.isChecked());
        // Only local photos in the multi-select mode get a checkbox; the camera tile never shows
        // one.
        if (model.getShowMode() == 0
                && showType == PhotoSelectorActivity.SHOW_TYPE_PUB_WEIBO) {
            cbPhoto.setVisibility(View.VISIBLE);
        } else {
            cbPhoto.setVisibility(View.GONE);
        }
        // The position travels in the tag so the shared click listener knows which item was
        // tapped.
        cbPhoto.setTag(position);
        cbPhoto.setOnClickListener(onClickListener);
    }


    /**
     * 设置选择效果
     *
     * @param ivPhoto
     * @param cbPhotot
     * @param isChecked
     */
    public void setSelected(ImageView ivPhoto, ImageView cbPhotot, boolean isChecked) {
        if (isChecked) {
            setDrawingable(ivPhoto);
            ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            ivPhoto.clearColorFilter();
        }
        cbPhotot.setSelected(isChecked);
    }

    /**
     * 多选按钮监听
     */
    private class CbOnClicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int positon = (Integer) v.getTag();
            PhotoModel photo = getItem(positon);
            // The new state is the opposite of the checkbox's current selected state; the view
            // itself is not changed here, since the listener does that.
            boolean isChecked = !v.isSelected();
            listener.onCheckedChanged(photo, positon, isChecked);
        }
    }

    /**
     * 开启图片的绘制缓存
     */
    private void setDrawingable(ImageView ivPhoto) {
        ivPhoto.setDrawingCacheEnabled(true);
        ivPhoto.buildDrawingCache();
    }
}
