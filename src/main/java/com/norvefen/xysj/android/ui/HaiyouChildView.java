/*
 * Renders one HaiYouInfo item in one of two layouts chosen by setValue. A banner shows only a
 * large picture, loaded through this class's ImageLoadingListener callbacks. A regular item shows
 * a date, a title, an HTML summary in a WebView, a thumbnail and an optional action button.
 * refreshView is the entry point and keeps the item for the click handlers, which open a picture
 * or video screen, or a browser link after a confirmation dialog.
 */
package com.norvefen.xysj.android.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.model.HaiYouInfo;
import com.norvefen.xysj.android.model.WHBase;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.TimeUtil;

public class HaiyouChildView extends BaseHaiWenView<HaiYouInfo> implements
		View.OnClickListener,ImageLoadingListener {
	static final String TAG = "HaiyouChildView";
	private HaiYouInfo info;
	private ImageView ivPic;
	private ImageView ivMedia;
	private TextView tvTime, tvName;
	private WebView wvContent;
	private ImageView mBigPic;
	private View mPicContainer;
	private View mContainer;
	private ImageButton ibXQ;
	private ProgressBar mBar;

	public HaiyouChildView(BasicFragment fragment) {
		super(fragment);
	}

	@Override
	protected void initView(View rootView) {
		setView(rootView);
		DLog.d(TAG, "haiyouchildview create");
	}

	@SuppressLint("NewApi")
	protected void setView(View rootView) {
		mContainer = rootView.findViewById(R.id.container);
		mBigPic = (ImageView) rootView.findViewById(R.id.big_pic);
		mPicContainer = (View) mBigPic.getParent();
		tvTime = (TextView) rootView.findViewById(R.id.tv_title);
		ivMedia = (ImageView) rootView.findViewById(R.id.iv_media);
		tvName = (TextView) rootView.findViewById(R.id.tv_name);
		wvContent = (WebView) rootView.findViewById(R.id.tv_content);
		ibXQ = (ImageButton) rootView.findViewById(R.id.ib_action);
		ivPic = (ImageView) rootView.findViewById(R.id.pic);
		mBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		ibXQ.setOnClickListener(this);
		mBigPic.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		// A wide viewport with overview mode fits the HTML to the WebView width. TEXT_AUTOSIZING
		// exists only from KitKat, so older versions fall back to NORMAL.
		wvContent.getSettings().setUseWideViewPort(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wvContent.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
	}

	private void setValue(HaiYouInfo info) {
		// Banner items hide the text container and show the picture's parent view. The thumb goes
		// through loadImage, so the callbacks below drive the progress bar and the sizing.
		if (info.isBanner) {
			mContainer.setVisibility(View.GONE);
			mPicContainer.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(info.thumb, this);
		} else {
			mContainer.setVisibility(View.VISIBLE);
			mPicContainer.setVisibility(View.GONE);
		wvContent.loadDataWithBaseURL(null, getHtmlData(info.shortcontent),
				"text/html", "utf-8", null);
		// ktype 2 marks a picture item: the media icon is hidden, and a click on the thumbnail
		// opens PicActivity instead of VideoActivity.
		if (info.ktype == 2) {
			ivMedia.setVisibility(View.GONE);
		} else {
			ivMedia.setVisibility(View.VISIBLE);
		}
		String ptimed = TimeUtil.formatTime(info.pubtime, "dd");
		// The month is the "MM" text parsed to a number ("03" gives 3) and used as an index into
		// TimeUtil.EN_MONTHS. The text reads day, month name, comma, year.
		String ptimem = TimeUtil.EN_MONTHS[Integer.valueOf(TimeUtil
				.formatTime(info.pubtime, "MM"))];
		String ptimey = TimeUtil.formatTime(info.pubtime, "yyyy");
		tvTime.setText(ptimed + " " + ptimem + "," + ptimey);
		tvName.setText(info.title);
		// typelink 1 and 2 show the button with different icons, and any other value hides it; a
		// click on it asks for confirmation and then opens clink.
		if (info.typelink == 1) {
			ibXQ.setVisibility(View.VISIBLE);
			ibXQ.setImageResource(R.drawable.xq);
		} else if (info.typelink == 2) {
			ibXQ.setVisibility(View.VISIBLE);
			ibXQ.setImageResource(R.drawable.gm);
		} else {
			ibXQ.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(info.vthumb, ivPic);
		}
	}

	@Override
	public void refreshView(WHBase data) {
		// The cast requires a HaiYouInfo; the stored reference is what onClick reads later.
		this.info = (HaiYouInfo) data;
		setValue(info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			if (info != null) {
				if (info.ktype == 2) {
					Bundle bundle = new Bundle();
					bundle.putString("url", info.vthumb);
					CommonUtil.startActivity(context, PicActivity.class, bundle);
				} else {
					Bundle videoB = new Bundle();
					videoB.putString("path", info.videolink);
					
					// A video item opens only when videolink is non-empty.
					if (!TextUtils.isEmpty(info.videolink)) {
						CommonUtil.startActivity(context, VideoActivity.class, videoB);
					}
				}
			}
			break;
		case R.id.big_pic:
			// Both link clicks confirm through an AlertDialogFragment2 on the owning fragment's
			// child fragment manager; only the positive button opens the link.
			AlertDialogFragment2 outlinkDialog = AlertDialogFragment2
					.newInstance("跳转到相关页面");
			outlinkDialog.show(mFragment.getChildFragmentManager(), "dialog");
			outlinkDialog
					.setOnButtonClickListener(new AlertDialogFragment2.OnButtonClickListener() {
						@Override
						public void onDialogPositiveClick(DialogFragment dialog) {
							openBrowser(info.outlink);
						}

						@Override
						public void onDialogNegativeClick(DialogFragment dialog) {
						}
					});
			break;
		case R.id.ib_action:
			AlertDialogFragment2 clinkDialog = AlertDialogFragment2
					.newInstance("跳转到相关页面");
			clinkDialog.show(mFragment.getChildFragmentManager(), "clink_dialog");
			clinkDialog
					.setOnButtonClickListener(new AlertDialogFragment2.OnButtonClickListener() {
						@Override
						public void onDialogPositiveClick(DialogFragment dialog) {
							openBrowser(info.clink);
						}

						@Override
						public void onDialogNegativeClick(DialogFragment dialog) {
						}
					});
			break;
		default:
			break;
		}

	}

	@Override
	public View getRootView() {
		return LayoutInflater.from(context).inflate(
				R.layout.fragment_haiyou_item2, null);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// The progress bar tracks only the banner picture, the only loadImage call that uses this
		// listener.
		mBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		mBigPic.setImageBitmap(loadedImage);
		mBar.setVisibility(View.GONE);
		// The height follows the bitmap's aspect ratio at screen width. An 800×400 bitmap on a
		// 1080-pixel screen gives 1080 × 0.5 = 540 pixels, so FIT_XY fills a box of about the
		// bitmap's proportions.
		if(loadedImage != null){
		FrameLayout.LayoutParams params = getImgParams(loadedImage.getWidth(), loadedImage.getHeight(), 
				AppContext.getInstance().getScreenWidth(), mBigPic.getHeight());
		mBigPic.setLayoutParams(params);
		mBigPic.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		mBar.setVisibility(View.GONE);
	}
	public FrameLayout.LayoutParams getImgParams(int bitmapw, int bitmaph, int screenw, int screenh) {
		// The ratio is height over width, and the int cast truncates the result. The width is
		// MATCH_PARENT rather than screenw.
		float scale = (float) bitmaph / bitmapw;
		int newHeight = (int) (screenw * scale);
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,newHeight);
	}
	
}
