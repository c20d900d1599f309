/*
 * Shows the one local image whose path arrives in the "path" extra, in the view that initView
 * binds.
 */
package com.selrilia.qlink.app.common.picture.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.manager.NewBitmapManager;

/**
 * desc   :显示一张本地图片
 */
public class PictureDetailActivity extends BaseActivity {

    private ImageView mImageView;

    public static void startActivity(Context context, String filePath) {
        Intent intent = new Intent(context, PictureDetailActivity.class);
        intent.putExtra("path", filePath);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_picture_detail);
        mImageView = (ImageView) findViewById(R.id.picture_detail_iv);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initView having already set mImageView. A missing extra makes getStringExtra
        // return null, which is handed to the loader with the chat default image as placeholder.
        NewBitmapManager.loadBitmap(this, getIntent().getStringExtra("path"), R.mipmap.icon_chat_default_image, 0, mImageView);
    }

    @Override
    protected void saveData(Bundle outState) {

    }
}
