/*
 * Shows a web page inside this screen, with the header text taken from the "title" extra or, when
 * that is empty, from each loaded page's own title; the back key walks the page history before
 * closing the screen.
 */
package com.welsatix.hotel.pcheck.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsatix.hotel.R;

/**
 * 网页（协议、帮助、关于等）：参数 url；title 为标题（没有时用网页标题）；isNeedTile 为 false 时不显示标题栏
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Bundle extras = getIntent().getExtras();
        final String title = extras.getString("title");
        // The header stays visible unless the extra is present and false, since a missing key
        // reads as true.
        if (!extras.getBoolean("isNeedTile", true)) {
            fl_common_head.setVisibility(View.GONE);
        }
        tv_common_title.setText(title);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain client keeps followed links loading in this view instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    tv_common_title.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(extras.getString("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
