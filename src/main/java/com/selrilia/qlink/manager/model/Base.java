/*
 * Gives each model subclass a network API handle, taken from the NetApi singleton when the
 * instance is created.
 */
package com.selrilia.qlink.manager.model;

import com.veldevel.net.NetApi;

public abstract class Base {
    protected NetApi mNetApi = NetApi.getInstance();
}
