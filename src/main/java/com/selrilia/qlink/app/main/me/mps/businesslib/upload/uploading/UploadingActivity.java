package com.selrilia.qlink.app.main.me.mps.businesslib.upload.uploading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.mps.main.MPSMainActivity;

/**
 * Uploads of the MPS service. The screen that opened it closed itself and names itself in the
 * extra "from"; going back reopens the MPS main screen when that was it.
 */
public class UploadingActivity extends BaseActivity {

    private String mFrom;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mps_uploading);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.mps_uploading);
        mFrom = getIntent().getStringExtra("from");
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if ("MPSMainActivity".equals(mFrom)) {
            startActivity(new Intent(this, MPSMainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
