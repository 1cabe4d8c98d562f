/*
 * Base for the app's fragments. On attach it takes the host BaseActivity and that activity's
 * request queue. It calls initImmersionBar whenever the fragment becomes both resumed and marked
 * visible, whichever of the two happens last. On destroy it uses the subclass's presenter to
 * cancel every URL registered with setUrlArrs, so subclasses must set presenter and register their
 * URLs for that to happen.
 */
package com.welsatix.hotel.fragment.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welsatix.hotel.mvp.interfaces.IBaseView;
import com.welsatix.hotel.mvp.presenter.BasePresenter;
import com.welsatix.hotel.pcheck.ui.BaseActivity;

/**
 * 页面碎片的基类（与 BaseActivity 对应）：mContext 为所在的 BaseActivity，requestQueue 为其请求队列；
 * 碎片可见时调用 initImmersionBar，销毁时取消 setUrlArrs 记下的请求。
 */
public abstract class BaseFragment extends Fragment implements IBaseView {

    protected BaseActivity mContext;
    protected BasePresenter presenter;
    protected RequestQueue requestQueue;
    private String[] urlArrs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mContext = (BaseActivity) context;
        requestQueue = mContext.requestQueue;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            initImmersionBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            initImmersionBar();
        }
    }

    public void initView() {
    }

    public void initData() {
    }

    /** 碎片对用户可见时设置状态栏（子类用 ImmersionBar.with(this)） */
    public void initImmersionBar() {
    }

    public void setUrlArrs(String... urlArrs) {
        // Null or empty arguments keep the earlier list; a non-empty call replaces the whole list
        // rather than adding to it.
        if (urlArrs != null && urlArrs.length > 0) {
            this.urlArrs = urlArrs;
        }
    }

    @Override
    public void returnData(String requestUrl, String response) {
    }

    @Override
    public void onError(String requestUrl, VolleyError error) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null && urlArrs != null) {
            for (String url : urlArrs) {
                presenter.cancelRequest(url);
            }
        }
    }
}
