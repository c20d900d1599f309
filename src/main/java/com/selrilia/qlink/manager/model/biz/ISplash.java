package com.selrilia.qlink.manager.model.biz;

/**
 * Work done when the app starts; implemented by SplashImp.
 */
public interface ISplash {

    boolean oldToNewForChat();
}
