/*
 * Fills BasicFragment's hooks for HaiYouInfo pages: parsing responses, caching the loaded pages,
 * sharing and building banner items. Pages sit in mAllData as a list of lists, and the current
 * page is chosen by the vertical view pager's position. A refresh deletes the cache file and then
 * saves the new page as the only one, while a load-more appends to the existing cache until it
 * holds 10 pages.
 */
package com.norvefen.xysj.android.ui;

import android.os.Bundle;
import android.view.View;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.DeleteFileTask;
import com.norvefen.xysj.android.common.UmengEventWraper;
import com.norvefen.xysj.android.data.parse.HaiYouParse;
import com.norvefen.xysj.android.dialog.ShareDialogFragment;
import com.norvefen.xysj.android.model.HaiYouInfo;
import com.norvefen.xysj.android.share.SinaWeiboHelper;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.StreamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HaiyouFragment extends BasicFragment<HaiYouInfo> {

    /**
     * File name of the page cache inside AppContext.CACHE_PAGE_2; updateView also deletes the file
     * by this name.
     */
    public static final String CACHE_NAME_HY = "haiyou";

    public static HaiyouFragment newInstance(String url) {
        HaiyouFragment fragment = new HaiyouFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns the current page's item at index 1 when MainActivity.mAuthorId equals
     * SelAuthorActivity.OID_DDZ, otherwise the item at index 0; returns null when there is no data
     * or no pager.
     */
    private HaiYouInfo getHaiYouInfo() {
        HaiYouInfo info = null;
        if (mAllData != null && !mAllData.isEmpty() && getCurVerticalViewPager() != null) {
            List<HaiYouInfo> data = mAllData.get(getCurVerticalViewPager().getCurrentItem());
            if (MainActivity.mAuthorId == SelAuthorActivity.OID_DDZ) {
                info = data.get(1);
            } else {
                info = data.get(0);
            }
        }
        return info;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the pager item each time the fragment is shown again.
        if (!hidden) {
            updateViewPagerItem();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fx:
                // 分享
                UmengEventWraper.onEvent(getActivity(), "share_haiyou_btn");
                HaiYouInfo info = getHaiYouInfo();
                if (info != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("m", "wap");
                    params.put("a", "share");
                    params.put("id", info.id);
                    // ktype 1 is sent as "3" and any other ktype as "2", while type is always "3";
                    // the parameters are joined onto SinaWeiboHelper.SHARE_URL.
                    params.put("ktype", info.ktype == 1 ? "3" : "2");
                    params.put("type", "3");
                    params.put("oid", info.oid + "");
                    String link = CommonUtil.convertReqParamToGetMethodUrl(SinaWeiboHelper.SHARE_URL, params);
                    ShareDialogFragment fragment = ShareDialogFragment.getInstance(link, info.title, " ");
                    fragment.show(getChildFragmentManager(), "share_dialog");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected List<HaiYouInfo> parseData(JSONObject response) {
        HaiYouParse parse = new HaiYouParse(response);
        // Returns null on a failed parse instead of an empty list.
        return parse.isSuccess() ? parse.getHaiYouInfo() : null;
    }

    @Override
    protected void saveNewData(List<List<HaiYouInfo>> savedata) {
        StreamUtil.saveObject(savedata, AppContext.CACHE_PAGE_2, CACHE_NAME_HY);
    }

    @Override
    protected List<List<HaiYouInfo>> hasCacheData() {
        return (List<List<HaiYouInfo>>) StreamUtil.readObject(AppContext.CACHE_PAGE_2, CACHE_NAME_HY);
    }

    @Override
    protected void updateView(final List<HaiYouInfo> data, boolean isRefresh) {
        // A load-more appends the page only when a cache already exists and has fewer than 10
        // pages; with 9 pages cached the tenth is saved, and pages after that are not cached.
        if (!isRefresh) {
            List<List<HaiYouInfo>> savedata = (List<List<HaiYouInfo>>) StreamUtil.readObject(AppContext.CACHE_PAGE_2, CACHE_NAME_HY);
            if (savedata != null && savedata.size() < 10) {
                savedata.add(data);
                saveNewData(savedata);
            }
        } else {
            // 保存到缓存.
            DeleteFileTask task = new DeleteFileTask(new DeleteFileTask.OnTaskCallback() {

                @Override
                public void preExecute() {
                }

                @Override
                public void onSuccess(boolean result) {
                    List<List<HaiYouInfo>> savedata = new ArrayList<List<HaiYouInfo>>();
                    savedata.add(data);
                    saveNewData(savedata);
                }

                @Override
                public void onFail() {
                }
            });
            task.execute(AppContext.CACHE_PAGE_2 + "/" + CACHE_NAME_HY);
        }
        // The base update runs right away, without waiting for the asynchronous cache write.
        super.updateView(data, isRefresh);
    }

    @Override
    protected boolean isBanner() {
        HaiYouInfo info = getHaiYouInfo();
        return info != null && info.isBanner;
    }

    /**
     * Copies every item of the current page as a banner item, with pretime and pretitle taken from
     * pubtime and title. Calling super.updateView with isRefresh false skips this class's
     * override, so banner items are never written to the cache.
     */
    @Override
    protected void setBannerView() {
        List<HaiYouInfo> bannerData = new ArrayList<HaiYouInfo>();
        List<HaiYouInfo> data = mAllData.get(getCurVerticalViewPager().getCurrentItem());
        for (HaiYouInfo haiyouInfo : data) {
            HaiYouInfo clone = (HaiYouInfo) haiyouInfo.clone();
            haiyouInfo.thumb = null;
            clone.isBanner = true;
            clone.pretime = haiyouInfo.pubtime;
            clone.pretitle = haiyouInfo.title;
            bannerData.add(clone);
        }
        super.updateView(bannerData, false);
    }

    @Override
    protected View createItemView(Object data, int position) {
        HaiYouInfo info = (HaiYouInfo) data;
        // Each page item gets its own child view, and the favourite and like controls are
        // refreshed from the item the pager currently selects.
        HaiyouChildView childView = new HaiyouChildView(this);
        childView.bindData(info);
        refreshDzAndScView(getHaiYouInfo());
        // Clearing hasCache means only the first item built at position 0 after loading from cache
        // sends its own request.
        if (position == 0 && hasCache) {
            hasCache = false;
            childView.executeRequest();
        }

        return childView;
    }

}
