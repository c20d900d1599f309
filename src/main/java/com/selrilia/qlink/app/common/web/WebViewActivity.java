/*
 * Shows the page at the "url" extra under the "title" extra. Navigation stays inside the view, and
 * Back steps through the page history before leaving the screen.
 */
package com.selrilia.qlink.app.common.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

/**
 * desc   :网页浏览
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_view);
        mWebView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initListener() {
        // A plain WebViewClient makes clicked links load in this WebView instead of being handed
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getIntent().getStringExtra("title"));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the activity closes only when there is no earlier
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
