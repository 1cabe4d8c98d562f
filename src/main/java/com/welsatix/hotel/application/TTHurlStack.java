package com.welsatix.hotel.application;

import com.android.volley.toolbox.HurlStack;

/**
 * 应用的 Volley HTTP 栈（HttpURLConnection），由 App.getRequestQueue() 使用
 */
public class TTHurlStack extends HurlStack {
}
