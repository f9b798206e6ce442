/*
 * Shows one article fetched by its id and lets the user remove it from favourites. onCreate and
 * onNewIntent both read the id extra and call exectueRequest, which puts up the waiting layout and
 * sends a detail request. GetDetailResponse then parses the reply into updateView, or switches the
 * layout to an error result. Tapping the favourite button sends a cancel request; on success
 * CancelResponse calls cancelSc, which sets scCancelled so that finish reports issc 0 back to the
 * caller. Depending on linkShow, the body is shown either as HTML in the WebView or as an image
 * list whose rows open PicActivity.
 */
package com.norvefen.xysj.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.xysj.android.AppClient;
import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.adapter.CommonAdapter;
import com.norvefen.xysj.android.common.ViewHolder;
import com.norvefen.xysj.android.data.parse.SimpleParse;
import com.norvefen.xysj.android.data.parse.WenzhangParse;
import com.norvefen.xysj.android.lib.net.JsonObjectRequestWrapper;
import com.norvefen.xysj.android.lib.net.SimpleJSOResponse;
import com.norvefen.xysj.android.model.ArticleInfo;
import com.norvefen.xysj.android.model.ImgInfo;
import com.norvefen.xysj.android.utils.CommonUtil;
import com.norvefen.xysj.android.utils.PreferencesUtil;
import com.norvefen.xysj.android.utils.TimeUtil;
import com.norvefen.xysj.android.utils.ToastUtil;
import com.norvefen.xysj.android.widget.WaitingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    String id;
    private TextView title;
    TextView zhengying;
    TextView pubtime;
    TextView shortTitle;
    TextView shortContent;
    WebView webView;
    ListView listview;

    WaitingLayout layout;
    private ImageButton fx;
    private ImageButton sc;
    private View zan;
    protected TextView mPointNum;
    // set once a cancel of the favourite has succeeded on this screen
    private boolean scCancelled;
    // the detail request last sent, cancelled when a new id replaces it
    private JsonObjectRequestWrapper mDetailRequest;

    /**
     * The waiting layout wraps the content before setView runs, because setView finds its views by
     * id in that content. The favourite listener is attached only after setView has assigned sc.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("文章详情");
        rightAction.setVisibility(View.GONE);
        layout = new WaitingLayout(this);
        setContentView(layout.onBindToRoot(R.layout.activity_article_detail));
        setView();
        sc.setOnClickListener(this);
        id = getIntent().getStringExtra("id");
        exectueRequest(id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this instance, so the id is replaced and the article reloaded.
        // exectueRequest first cancels the detail request still held in mDetailRequest.
        id = intent.getStringExtra("id");
        exectueRequest(id);
    }

    @Override
    public void finish() {
        // A result is set only when a cancel succeeded on this screen, so the caller sees
        // RESULT_OK with issc 0 in just that case.
        if (scCancelled) {
            Intent data = new Intent();
            data.putExtra("issc", 0);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private void setView() {
        // Pull-to-refresh is turned off, so the scroll view only scrolls.
        PullToRefreshScrollView pullView = (PullToRefreshScrollView) findViewById(R.id.pullview);
        pullView.setMode(PullToRefreshBase.Mode.DISABLED);

        title = (TextView) findViewById(R.id.article_name);
        zhengying = (TextView) findViewById(R.id.article_author);
        pubtime = (TextView) findViewById(R.id.pubtime);
        shortContent = (TextView) findViewById(R.id.tv_desc);
        shortTitle = (TextView) findViewById(R.id.tv_author_desc);

        webView = (WebView) findViewById(R.id.webview);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);

        fx = (ImageButton) findViewById(R.id.fx);
        // The share button is hidden here, and only the favourite button gets a listener.
        fx.setVisibility(View.GONE);
        sc = (ImageButton) findViewById(R.id.sc);
        zan = findViewById(R.id.zan);
        mPointNum = (TextView) findViewById(R.id.praise);

    }

    private void exectueRequest(String id) {
        // The progress view stays up until GetDetailResponse closes it after a successful parse or
        // replaces it with an error result.
        layout.showProgressView();
        String url = "http://api.example/wz_xx.php";
        String token = PreferencesUtil.getString(AppContext.getInstance(),
                "session_token");
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // The token is added only when one is stored; without it the request carries just the id.
        if (token != null) {
            params.put("session_token", token);
        }

        url = CommonUtil.convertReqParamToGetMethodUrl(url, params);
        GetDetailResponse response = new GetDetailResponse(this);
        // The previous request is cancelled before the field is replaced, so this screen keeps at
        // most one detail request in flight.
        if (mDetailRequest != null) {
            mDetailRequest.cancel();
        }
        mDetailRequest = new JsonObjectRequestWrapper(url,
                response);
        AppClient.getInstance().addRequest(mDetailRequest);

    }

    private void exectueCancelRequest(String id) {
        // CancelResponse dismisses this dialog on both success and failure.
        showProgressDialog();
        String url = "http://api.example/hy_qxsc.php";
        String token = PreferencesUtil.getString(AppContext.getInstance(),
                "session_token");
        Map<String, String> params = new HashMap<String, String>();
        // This endpoint takes the article id under the key sid rather than id.
        params.put("sid", id);
        if (token != null) {
            params.put("session_token", token);
        }

        url = CommonUtil.convertReqParamToGetMethodUrl(url, params);
        CancelResponse response = new CancelResponse(this);
        JsonObjectRequestWrapper request = new JsonObjectRequestWrapper(url,
                response);
        AppClient.getInstance().addRequest(request);

    }

    private void updateView(final ArticleInfo info) {
        // A nonzero issc marks the article as a favourite. The button is enabled only in that
        // state, so from here it can cancel a favourite but cannot add one.
        sc.setSelected(info.issc != 0);

        if (sc.isSelected()) {
            sc.setEnabled(true);
        } else {
            sc.setEnabled(false);
        }
        mPointNum.setText(info.point + "");
        shortTitle.setText(info.shortTitle);
        title.setText(info.title);
        zhengying.setText("文/" + info.author);
        shortContent.setText(info.shortContent);

        // A linkShow of 0 shows the WebView; any other value shows info.imgs in the list instead.
        // The HTML is still loaded into the WebView further down even while it is hidden.
        if (info.linkShow == 0) {
            webView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            listview.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            listview.setAdapter(new ListAdapter(this, info.imgs,
                    R.layout.article_img_item));
        }

        // The date is built as day, English month name and year ("dd name,yyyy") from three
        // separate formatTime calls. The "MM" value (1 to 12) is used directly as the index into
        // TimeUtil.EN_MONTHS.
        String ptimed = TimeUtil.formatTime(info.pubtime, "dd");
        String ptimem = TimeUtil.EN_MONTHS[Integer.valueOf(TimeUtil.formatTime(
                info.pubtime, "MM"))];
        String ptimey = TimeUtil.formatTime(info.pubtime, "yyyy");

        pubtime.setText(ptimed + " " + ptimem + "," + ptimey);

        // The body is wrapped by getHtmlData and loaded with a null base URL as utf-8 HTML.
        webView.loadDataWithBaseURL(null, getHtmlData(info.content),
                "text/html", "utf-8", null);

    }

    /**
     * The viewport meta fits the page to the screen width and disables zooming. The img style caps
     * pictures at the page width, so wide images shrink instead of scrolling sideways.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body bgcolor=\"#f1f1f1\">" + bodyHTML
                + "</body></html>";
    }

    /**
     * Only the selected state is cleared; the button stays enabled, so another tap sends a further
     * cancel request.
     */
    private void cancelSc() {
        scCancelled = true;
        sc.setSelected(false);
        ToastUtil.showText(AppContext.getInstance(), "取消收藏");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc:
                // Any tap on sc sends a cancel, whatever the button's current state.
                exectueCancelRequest(id);
                break;
            default:
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list's adapter is a ListAdapter, so each item is an ImgInfo; its url, width and
        // height go to PicActivity in a Bundle.
        ImgInfo item = (ImgInfo) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("url", item.url);
        bundle.putInt("width", item.width);
        bundle.putInt("height", item.height);
        CommonUtil.startActivity(this, PicActivity.class, bundle);
    }

    /**
     * Handles the reply to the favourite-cancel request through the activity returned by
     * getActivity.
     */
    static class CancelResponse extends SimpleJSOResponse {

        public CancelResponse(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onFailResponse(Exception ex) {
            ArticleDetailActivity activity = (ArticleDetailActivity) getActivity();

            // On failure the dialog is only dismissed; the favourite state is left as it was.
            activity.closeProgressDialog();
            return true;
        }

        @Override
        public void onSuccessResponse(JSONObject response) {
            ArticleDetailActivity activity = (ArticleDetailActivity) getActivity();

            SimpleParse parse = new SimpleParse(response);
            // Only a reply that SimpleParse reports as a success clears the favourite; the dialog
            // is closed either way.
            if (parse.isSuccess()) {
                activity.cancelSc();
            }
            activity.closeProgressDialog();
        }

    }

    /**
     * Drives the waiting layout: it shows an error result on a network failure or an unsuccessful
     * parse, and the article otherwise.
     */
    static class GetDetailResponse extends SimpleJSOResponse {

        public GetDetailResponse(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onFailResponse(Exception ex) {
            ArticleDetailActivity activity = (ArticleDetailActivity) getActivity();

            // A network failure replaces the progress view with an error result carrying -1 and a
            // network-error message.
            activity.layout.showResultView(-1, "网络错误");
            return false;
        }

        @Override
        public void onSuccessResponse(JSONObject response) {
            ArticleDetailActivity activity = (ArticleDetailActivity) getActivity();

            WenzhangParse parse = new WenzhangParse(response);
            if (parse.isSuccess()) {
                // The article is parsed from the reply's data object and drawn before the progress
                // view is closed.
                activity.updateView(parse.getInfo(response
                        .optJSONObject("data")));
                activity.layout.closeProgressView();
            } else {
                activity.layout.showResultView(-1, "服务器错误");
            }
        }

    }

    /**
     * An inner (non-static) class: each row loads its ImgInfo url into the img view through the
     * shared ImageLoader.
     */
    class ListAdapter extends CommonAdapter<ImgInfo> {

        public ListAdapter(Context context, List<ImgInfo> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, ImgInfo item, int position) {
            ImageView iv = holder.getView(R.id.img);
            ImageLoader.getInstance().displayImage(item.url, iv);
        }

    }
}
