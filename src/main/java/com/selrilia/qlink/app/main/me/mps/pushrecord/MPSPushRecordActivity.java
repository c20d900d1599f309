package com.selrilia.qlink.app.main.me.mps.pushrecord;

import android.os.Bundle;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

/**
 * Screen of the MPS service opened from the MPS main screen, which closes itself on the way.
 */
public class MPSPushRecordActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mps_push_record);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.mps_push_record);
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
