package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (the 1.x artifact is not served; the served 2.x kernel
 * uses other package names).
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
