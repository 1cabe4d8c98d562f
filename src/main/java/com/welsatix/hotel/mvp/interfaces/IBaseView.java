package com.welsatix.hotel.mvp.interfaces;

import com.android.volley.VolleyError;

/**
 * 接收 BasePresenter 请求结果的界面；requestUrl 为请求的标记（通常即地址）
 */
public interface IBaseView {

    /** 请求成功（HTTP 2xx），response 为应答原文 */
    void returnData(String requestUrl, String response);

    /** 网络错误、超时或 HTTP 错误 */
    void onError(String requestUrl, VolleyError error);
}
