/*
 * Feeds BasicFragment's article pager. It parses article lists from replies, caches the pages it
 * loads and builds each page's view. Each page is a list of ArticleInfo. getArticleInfo picks the
 * current page's entry for the selected author, and the share button, the banner check and the
 * praise/favourite refresh all use that entry. A refresh deletes the cache file and restarts it
 * with the new page, while later pages are appended to it up to ten. setBannerView recasts the
 * current page as banner entries carrying each article's pubtime and title.
 */
package com.norvefen.xysj.android.ui;

import android.os.Bundle;
import android.view.View;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.DeleteFileTask;
import com.norvefen.xysj.android.common.UmengEventWraper;
import com.norvefen.xysj.android.data.parse.WenzhangParse;
import com.norvefen.xysj.android.dialog.ShareDialogFragment;
import com.norvefen.xysj.android.model.ArticleInfo;
import com.norvefen.xysj.android.share.SinaWeiboHelper;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.StreamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticleFragment extends BasicFragment<ArticleInfo> {
    public static final String CACHE_NAME_WZ = "wenzhang";

    public static ArticleFragment newInstance(String url) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns null while no data is loaded or no vertical pager exists. For the page under the
     * pager's current item, it takes the second entry when MainActivity.mAuthorId equals
     * SelAuthorActivity.OID_DDZ and the first entry otherwise.
     */
    private ArticleInfo getArticleInfo() {
        ArticleInfo info = null;
        if (mAllData == null || mAllData.isEmpty() || getCurVerticalViewPager() == null) {
            return info;
        }
        List<ArticleInfo> data = mAllData.get(getCurVerticalViewPager().getCurrentItem());
        if (MainActivity.mAuthorId == SelAuthorActivity.OID_DDZ) {
            info = data.get(1);
        } else {
            info = data.get(0);
        }
        return info;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible calls updateViewPagerItem; hiding adds nothing beyond the base
        // handling.
        if (!hidden) {
            updateViewPagerItem();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base click handling runs first. Sharing does nothing when there is no current
        // article.
        ArticleInfo info = getArticleInfo();
        switch (v.getId()) {
            case R.id.fx:
                UmengEventWraper.onEvent(getActivity(), "share_articel_btn");
                if (info != null) {
                    // The share link is built from fixed query values plus the article's id and
                    // oid, added to SinaWeiboHelper.SHARE_URL. The dialog text joins title and
                    // shortTitle with "--".
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("m", "wap");
                    params.put("a", "share");
                    params.put("id", info.id);
                    params.put("ktype", "0");
                    params.put("type", "2");
                    params.put("oid", info.oid + "");
                    String link = CommonUtil.convertReqParamToGetMethodUrl(
                            SinaWeiboHelper.SHARE_URL, params);
                    ShareDialogFragment fragment = ShareDialogFragment.getInstance(
                            link, info.title + "--" + info.shortTitle, " ");
                    fragment.show(getChildFragmentManager(), "share_dialog");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected List<ArticleInfo> parseData(JSONObject response) {
        WenzhangParse parse = new WenzhangParse(response);
        // A failed parse yields null rather than an empty list, and BasicFragment handles that
        // case.
        return parse.isSuccess() ? parse.getWenZhangInfo() : null;
    }

    @Override
    protected View createItemView(Object obj, int position) {
        ArticleInfo info = (ArticleInfo) obj;
        // Each page view is an ArticleChildView bound to its own article. The praise and favourite
        // views, however, are refreshed for the article current in the pager, which need not be
        // this one.
        ArticleChildView childView = new ArticleChildView(this);
        childView.bindData(info);
        refreshDzAndScView(getArticleInfo());
        // 缓存数据的第一项需要主动请求
        if (position == 0 && hasCache) {
            hasCache = false;
            childView.executeRequest();
        }
        return childView;
    }

    @Override
    protected void saveNewData(List<List<ArticleInfo>> savedata) {
        // The whole list of pages is written as one object under CACHE_PAGE_2 with the name
        // wenzhang.
        StreamUtil.saveObject(savedata, AppContext.CACHE_PAGE_2, CACHE_NAME_WZ);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<List<ArticleInfo>> hasCacheData() {
        // The stored object is cast back to the list-of-pages type that saveNewData writes.
        return (List<List<ArticleInfo>>) StreamUtil.readObject(
                AppContext.CACHE_PAGE_2, CACHE_NAME_WZ);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateView(final List<ArticleInfo> data, boolean isRefresh) {
        // When loading more, the page is appended only if a cache already exists and holds fewer
        // than 10 pages. For example, with 9 cached pages it becomes 10, and later pages are no
        // longer saved. With no cache, nothing is saved here.
        if (!isRefresh) {
            List<List<ArticleInfo>> savedata = (List<List<ArticleInfo>>) StreamUtil.readObject(
                    AppContext.CACHE_PAGE_2, CACHE_NAME_WZ);
            if (savedata != null && savedata.size() < 10) {
                savedata.add(data);
                saveNewData(savedata);
            }
        } else {
            // On refresh the old cache file is deleted, and only when the task reports success is
            // a new cache written holding just this page. On failure nothing is written.
            DeleteFileTask task = new DeleteFileTask(new DeleteFileTask.OnTaskCallback() {

                @Override
                public void preExecute() {
                }

                @Override
                public void onSuccess(boolean result) {
                    List<List<ArticleInfo>> savedata = new ArrayList<List<ArticleInfo>>();
                    savedata.add(data);
                    saveNewData(savedata);
                }

                @Override
                public void onFail() {
                }
            });
            task.execute(AppContext.CACHE_PAGE_2 + "/" + CACHE_NAME_WZ);
        }
        // The base update runs straight away and does not wait for the cache work above.
        super.updateView(data, isRefresh);
    }

    /**
     * 根据当前作者对应的文章判断
     */
    @Override
    protected boolean isBanner() {
        ArticleInfo info = getArticleInfo();
        return info != null && info.isBanner;
    }

    /**
     * 设置文章banner
     */
    @Override
    protected void setBannerView() {
        // Each article is cloned, marked isBanner, and given pretime and pretitle copied from
        // pubtime and title. The clones are then shown through the base updateView as a
        // non-refresh.
        List<ArticleInfo> bannerData = new ArrayList<ArticleInfo>();
        List<ArticleInfo> data = mAllData.get(getCurVerticalViewPager().getCurrentItem());
        for (ArticleInfo info : data) {
            ArticleInfo clone = (ArticleInfo) info.clone();
            info.thumb = null;
            clone.isBanner = true;
            // banner直接取发布时间和标题即可。
            clone.pretime = info.pubtime;
            clone.pretitle = info.title;
            bannerData.add(clone);
        }
        super.updateView(bannerData, false);
    }
}
