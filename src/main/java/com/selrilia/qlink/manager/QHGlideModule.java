package com.selrilia.qlink.manager;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide配置，编译时据此生成GlideApp/GlideRequests
 */
@GlideModule
public final class QHGlideModule extends AppGlideModule {
}
