/*
 * Loads one URL in a WebView with JavaScript on. The title comes from the "title" extra, or else
 * from each title the page reports. Back steps through the web history before it leaves the
 * screen.
 */
package com.selrilia.qlink.app.main.me.smartforum;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

/**
 * A web page: the forum, or a banner's link. Extras: "url", "title" (else the page's own title),
 * "login" and "account": with login the page is opened for that account, given as its "account"
 * query parameter.
 */
public class MySmartActivity extends BaseActivity {

    private WebView mWebView;
    /**
     * True when a nonempty "title" extra was given; page titles are then ignored.
     */
    private boolean mHasTitle;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mysmart);
        mWebView = (WebView) findViewById(R.id.smart_web_view);
    }

    @Override
    protected void initListener() {
        // With a plain WebViewClient, links open inside this WebView rather than being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!mHasTitle) {
                    setTitleText(title);
                }
            }
        });
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        mHasTitle = !TextUtils.isEmpty(title);
        if (mHasTitle) {
            setTitleText(title);
        }
        String url = getIntent().getStringExtra("url");
        // Without a url nothing is loaded and JavaScript stays off.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (getIntent().getBooleanExtra("login", false)) {
            // appendQueryParameter encodes the value and keeps existing parameters: "a?x=1"
            // becomes "a?x=1&account=" followed by the account.
            url = Uri.parse(url).buildUpon().appendQueryParameter("account", getIntent().getStringExtra("account")).build().toString();
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one, and leaves the screen only from the
        // first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
