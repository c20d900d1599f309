/*
 * Connects Glide to the banner's image-loader hook: each path is loaded asynchronously into the
 * given ImageView, with the request tied to the lifecycle of the context passed in.
 */
package com.selrilia.qlink.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selrilia.qlink.view.BannerLayout;

/**
 * 轮播图的图片加载器，用Glide加载网络图片
 */
public class GlideImageLoader implements BannerLayout.ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
