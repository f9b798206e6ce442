/*
 * Renders one article inside a fragment-hosted view: refreshView stores an ArticleInfo and
 * setValue picks one of two modes. In banner mode only a large picture shows; it is loaded by
 * ImageLoader with this class as listener, whose callbacks toggle a progress bar and resize the
 * picture, and tapping it asks whether to open the article's outlink in a browser. Otherwise the
 * title, author, pub time and styled summaries show, with either HTML content in a WebView or a
 * list of images scaled to screen width, where tapping an image opens PicActivity with its url and
 * size.
 */
package com.norvefen.xysj.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.adapter.CommonAdapter;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.dialog.AlertDialogFragment2;
import com.norvefen.xysj.android.model.ArticleInfo;
import com.norvefen.xysj.android.model.ImgInfo;
import com.norvefen.xysj.android.model.WHBase;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.utils.CommonUtil;

import java.util.List;

public class ArticleChildView extends BaseHaiWenView<ArticleInfo> implements View.OnClickListener, AdapterView.OnItemClickListener,ImageLoadingListener{
	static final String TAG = "ArticleChildView";

	private ListView listview;
    private TextView title;
	private TextView zhengying;
	private TextView pubtime;
	private TextView shortContent;
	private TextView shortTitle;
	private View  mContainer;
	private ImageView mBigPic;
	private ProgressBar mBar;
	private View mPicContainer;

	private WebView webView;
	private ArticleInfo info;

	public ArticleChildView(BasicFragment fragment) {
		super(fragment);
	}


	@Override
	protected void initView(View rootView) {
		setView(rootView);
		DLog.d(TAG, "ArticleChildView create");
	}


	@SuppressLint("NewApi")
	protected void setView(View rootView) {
		mContainer = rootView.findViewById(R.id.container);
		mBigPic = (ImageView) rootView.findViewById(R.id.big_pic);
		// The picture's parent is kept so the whole picture area can be shown or hidden in one
		// step.
		mPicContainer = (View) mBigPic.getParent();

		listview = (ListView) rootView.findViewById(R.id.listview);
		title= (TextView) rootView.findViewById(R.id.article_name);
		zhengying = (TextView) rootView.findViewById(R.id.article_author);
		pubtime = (TextView) rootView.findViewById(R.id.pubtime);
		shortContent = (TextView) rootView.findViewById(R.id.tv_desc);
		shortTitle = (TextView) rootView.findViewById(R.id.tv_author_desc);
		mBar = (ProgressBar) findViewById(R.id.progressbar);

		webView = (WebView) rootView.findViewById(R.id.webview);
		// A wide viewport with overview mode lets the page load zoomed out to fit its content
		// width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}

		mBigPic.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}
	
	private void setValue(ArticleInfo info) {
		if(info.isBanner){
			mContainer.setVisibility(View.GONE);
			mPicContainer.setVisibility(View.VISIBLE);
			// Results arrive in the onLoading callbacks below, which set the bitmap and its size
			// on mBigPic.
			ImageLoader.getInstance().loadImage(info.thumb ,this);
		}else{
			mContainer.setVisibility(View.VISIBLE);
			mPicContainer.setVisibility(View.GONE);
			title.setText(info.title);
			zhengying.setText("文/" + info.author);
			setFontStyle(shortContent, info.shortContent);
			setFontStyle(shortTitle, info.shortTitle);

			// linkShow 0 shows the HTML content; any other value shows the image list instead.
			if (info.linkShow == 0) {
				webView.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}else{
				listview.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				listview.setAdapter(new ListAdapter(context,info.imgs,R.layout.article_img_item));
				// Runs after setAdapter because it measures rows through the list's adapter.
				setListViewHeightBasedOnChildren(listview);
			}
			pubtime.setText(getShowTime(info.pubtime));
			// Content is loaded into the WebView in both branches, even when it is hidden.
			webView.loadDataWithBaseURL(null, getHtmlData(info.content), "text/html", "utf-8", null);
		}
	}


	public void setFontStyle(TextView tv ,String value){
		// The font is read from assets again on each call.
		Typeface tf = Typeface.createFromAsset(mFragment.getActivity().getAssets(), "fonts/DroidSansFallbackFull.ttf");
		tv.setText(value);
		tv.setTypeface(tf, Typeface.BOLD_ITALIC);
	}
   /**
    * Gives the list a fixed height equal to all its rows measured unconstrained, plus a divider
    * between each pair, so the whole list shows at once. Three rows of 200 px with a 2 px divider
    * give 600 + 2×2 = 604.
    */
   public static void setListViewHeightBasedOnChildren(ListView listView) {
        if(listView == null) return;  
          
        // The cast is to the inner ListAdapter class, the type setValue installs; a null adapter
        // leaves the height unchanged.
        ListAdapter listAdapter = (ListAdapter) listView.getAdapter();  
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }  
          
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    }  

	@Override
	public void refreshView(WHBase data) {
		// The article is kept so the picture's click handler can later read its outlink.
		info = (ArticleInfo)data;
		setValue(info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.big_pic:
			     // Confirming opens the outlink in a browser; declining does nothing.
			     AlertDialogFragment2 outlinkDialog = AlertDialogFragment2.newInstance("跳转到相关页面");
			     outlinkDialog.show(mFragment.getChildFragmentManager(), "dialog");
			     outlinkDialog.setOnButtonClickListener(new AlertDialogFragment2.OnButtonClickListener() {

					@Override
					public void onDialogPositiveClick(DialogFragment dialog) {
						openBrowser(info.outlink);
					}

					@Override
					public void onDialogNegativeClick(DialogFragment dialog) {
					}
				});
				break;
		}

	}
	

	class ListAdapter extends CommonAdapter<ImgInfo> {

		public ListAdapter(Context context, List<ImgInfo> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder holder, ImgInfo item, int position) {
			ImageView iv = holder.getView(R.id.img);

			
			// Each row is as wide as the screen with the image's aspect kept: a 600×900 image on a
			// 1080 px screen gets 1080 × 1.5 = 1620 px.
			float scale = (float) item.height / item.width;
			int newHeight = (int)(AppContext.getInstance().getScreenWidth()*scale);
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight);
			iv.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(item.url, iv);
		}
	}

	@Override
	public View getRootView() {
		return LayoutInflater.from(context).inflate(R.layout.article_item_layout2, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    	// The image's url, width and height travel to PicActivity in a Bundle.
	    	ImgInfo item = (ImgInfo)parent.getAdapter().getItem(position);
	       Bundle bundle = new Bundle();
	       bundle.putString("url", item.url);
	       bundle.putInt("width", item.width);
	       bundle.putInt("height", item.height);
		   CommonUtil.startActivity(context, PicActivity.class, bundle);

	}


	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// The bar stays visible until the load completes, fails or is cancelled.
		mBar.setVisibility(View.VISIBLE);
	}


	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		 // On failure, as on cancel, a placeholder image replaces the picture.
		 mBigPic.setImageResource(R.drawable.img_bg);
		 mBar.setVisibility(View.GONE);
	}


	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The view is resized to full width, with height taken from the bitmap's aspect and the
		// screen width (the view may not be laid out yet).
		mBigPic.setImageBitmap(loadedImage);
		mBar.setVisibility(View.GONE);
		if(loadedImage !=null){
	    // The height comes from the bitmap's aspect and the screen width; FIT_XY then stretches
	    // the bitmap to that box.
	    FrameLayout.LayoutParams params =getImgParams(loadedImage.getWidth(),loadedImage.getHeight(),AppContext.getInstance().getScreenWidth(),mBigPic.getHeight());
		mBigPic.setLayoutParams(params);
		mBigPic.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}


	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		mBigPic.setImageResource(R.drawable.img_bg);
		mBar.setVisibility(View.GONE);
	}

	/**
	 * screenw is the screen width the caller passes in. An 800×400 bitmap with a width of 1080 gives
	 * a height of 540.
	 */
	public FrameLayout.LayoutParams getImgParams(int bitmapw,int bitmaph,int screenw,int screenh){
		//图片宽 高
		float scale = (float) bitmaph / bitmapw;
		// The int cast truncates: a 700×300 bitmap at width 1080 gives 1080 × 0.42857 = 462.86, so
		// 462.
		int newHeight = (int)(screenw*scale);
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newHeight);
	}
}
