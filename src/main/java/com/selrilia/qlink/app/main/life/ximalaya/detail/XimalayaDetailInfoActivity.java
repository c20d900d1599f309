/*
 * Fills the title, tag and info text views from the album_title, album_tag and album_info extras
 * under a fixed screen title; the back icon only finishes the screen.
 */
package com.selrilia.qlink.app.main.life.ximalaya.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

/**
 * Title, tags and introduction of an album (extras album_title, album_tag, album_info).
 */
public class XimalayaDetailInfoActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ximalaya_detail_info);
    }

    @Override
    protected void initListener() {
        ((ImageView) findViewById(R.id.header_back_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra comes back as null, which TextView shows as empty text.
        setTitleText(R.string.album_info);
        ((TextView) findViewById(R.id.album_title)).setText(getIntent().getStringExtra("album_title"));
        ((TextView) findViewById(R.id.album_tag)).setText(getIntent().getStringExtra("album_tag"));
        ((TextView) findViewById(R.id.album_info)).setText(getIntent().getStringExtra("album_info"));
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
