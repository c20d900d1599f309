/*
 * Shows a fixed title and a version line, built from the about_version string and the version name
 * AndroidUtil gives for this app. It has no listeners and saves no state.
 */
package com.selrilia.qlink.app.main.me.mysetting.aboutqlink;

import android.os.Bundle;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.veldevel.lib.util.AndroidUtil;

/**
 * About the app: its name and version.
 */
public class AboutQlinkActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_qlink);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The version text is set at runtime, so it follows whichever build is installed.
        setTitleText(R.string.settings_about);
        ((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.about_version, AndroidUtil.getAppVersionName(this)));
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
