/*
 * Adds bottom-of-list paging to BaseListFragment. createListView wraps common_listview in a
 * DoMoreListViewWrapper that calls onMore at the bottom. onMore fetches the next page while
 * hasMore holds, and the response hooks end the wrapper's loading state. The layout must contain a
 * list view with that id, or createListView throws.
 */
package com.norvefen.xysj.android.ui;

import android.view.View;
import android.widget.ListView;

import com.norvefen.xysj.android.R;
import com.norvefen.xysj.android.common.DoMoreListViewWrapper;

import org.json.JSONObject;

public abstract class AutoLoadMoreListViewFragment extends
        BaseListFragment<JSONObject> implements DoMoreListViewWrapper.OnLoadMoreListener {
    private DoMoreListViewWrapper listViewWrapper;
    private boolean mMoreEnable = true; // 是否允许加载更多

    @Override
    public ListView createListView(View rootView) {
        ListView listView = (ListView) rootView
                .findViewById(R.id.common_listview);
        if (listView == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is "
                            + "'R.id.common_listview'");
        }
        listViewWrapper = new DoMoreListViewWrapper(getActivity(), listView);
        listViewWrapper.setDoMoreWhenBottom(mMoreEnable);
        listViewWrapper.setOnMoreListener(this);
        return listView;
    }

    @Override
    public void onMore(DoMoreListViewWrapper wrapper) {
        // The wrapper's loading state is started before fetchData(false), so the response hooks
        // later find it refreshing.
        if (hasMore()) {
            listViewWrapper.doMore();
            fetchData(false);
        } else {
            listViewWrapper.noMore();
        }
    }

    @Override
    protected void onListViewSucessResponse(JSONObject response) {
        // Only a load-more in progress is finished here; replies to a refresh leave the wrapper
        // untouched.
        if (!isRefresh && listViewWrapper != null
                && listViewWrapper.isRefreshing()) {
            listViewWrapper.doneMore();
        }
    }

    @Override
    protected void onListViewFailResponse(Exception ex) {
        // A failed load-more ends the wrapper's loading state the same way, so its loading state
        // is not left on.
        if (!isRefresh && listViewWrapper != null
                && listViewWrapper.isRefreshing()) {
            listViewWrapper.doneMore();
        }
    }

}
