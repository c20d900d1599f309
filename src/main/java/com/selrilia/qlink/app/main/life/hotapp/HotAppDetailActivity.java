/*
 * Fills a read-only detail screen for one app from the "mydata" Bundle of the starting intent. It
 * shows the name as title and text; version, size, download count and average through formatted
 * strings; the brief text; and a logo loaded with Glide. The back image finishes the screen.
 * Nothing is registered or saved, so a recreated screen reads the intent again.
 */
package com.selrilia.qlink.app.main.life.hotapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.manager.GlideApp;

/**
 * Detail of a market app handed over in the "mydata" Bundle (package, name, appLogoUrl, size,
 * type, version, brief, downloadCount, average).
 */
public class HotAppDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private ImageView mLogo;
    private TextView mName;
    private TextView mVersion;
    private TextView mSize;
    private TextView mDownloads;
    private TextView mAverage;
    private TextView mBrief;

    @Override
    protected void initView() {
        // initData uses the views found here, so this must run before it.
        setContentView(R.layout.activity_hot_app_detail);
        mBackImg = (ImageView) findViewById(R.id.header_back_iv);
        mLogo = (ImageView) findViewById(R.id.iv_app_logo);
        mName = (TextView) findViewById(R.id.tv_app_title);
        mVersion = (TextView) findViewById(R.id.tv_app_version);
        mSize = (TextView) findViewById(R.id.tv_app_size);
        mDownloads = (TextView) findViewById(R.id.tv_app_download_count);
        mAverage = (TextView) findViewById(R.id.tv_app_average);
        mBrief = (TextView) findViewById(R.id.tv_app_brief);
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle data = getIntent().getBundleExtra("mydata");
        // Without the Bundle, the layout stays as inflated.
        if (data == null) {
            return;
        }
        setTitleText(data.getString("name"));
        mName.setText(data.getString("name"));
        // Each value is read as a String and placed into its format resource.
        mVersion.setText(getString(R.string.app_detail_version, data.getString("version")));
        mSize.setText(getString(R.string.app_detail_size, data.getString("size")));
        mDownloads.setText(getString(R.string.app_detail_download_count, data.getString("downloadCount")));
        mAverage.setText(getString(R.string.app_detail_average, data.getString("average")));
        mBrief.setText(data.getString("brief"));
        String logo = data.getString("appLogoUrl");
        // An empty or missing URL keeps the layout's image; otherwise the placeholder shows until
        // Glide has loaded the logo.
        if (!TextUtils.isEmpty(logo)) {
            GlideApp.with(this).load(logo).placeholder(R.mipmap.default_icon).into(mLogo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_iv) {
            finish();
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
