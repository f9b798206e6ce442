/*
 * Base JSON callback that drops results once its activity is gone or finishing. It holds the
 * activity only weakly and forwards live successes to onSuccessResponse. For live errors it lets
 * onFailResponse handle them first, falling back to a toast with the error's message.
 */
package com.norvefen.xysj.android.lib.net;

import android.app.Activity;

import com.norvefen.xysj.android.AppContext;
import com.norvefen.xysj.android.common.PCErrorHelper;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.net.PCError;
import com.norvefen.xysj.android.net.Response;
import com.norvefen.xysj.android.utils.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class SimpleJSOResponse implements Response.Listener<JSONObject>,Response.ErrorListener {

    static final String TAG = "SimpleJSOResponse";

    /**
     * A weak reference does not stop the activity from being garbage collected while a request is
     * pending.
     */
    private WeakReference<Activity> mReference;

    public SimpleJSOResponse(Activity a) {
        mReference = new WeakReference<Activity>(a);
    }

    @Override
    public void onResponse(JSONObject response) {
        if( !isCanceled() ){
            onSuccessResponse(response);
        }
    }

    @Override
    public void onErrorResponse(PCError error) {
        if( isCanceled() ){
            DLog.d(TAG,"数据返回需要设置 request 否则无法正常工作");
            return;
        }
        // Returning true from onFailResponse suppresses the default toast; returning false shows
        // it through the application context.
        if( !onFailResponse(error) ){
            ToastUtil.showText(AppContext.getInstance(), PCErrorHelper.getMessage(error));
        }
    }

    private boolean isCanceled(){
        Activity a = mReference.get();
        if( a == null || a.isFinishing() ){
            return true;
        }
        return false;
    }

    /**
     * May return null once the activity has been collected.
     */
    protected Activity getActivity(){
        return mReference.get();
    }

    public abstract void onSuccessResponse(JSONObject response);
    public abstract boolean onFailResponse(Exception error);
}
