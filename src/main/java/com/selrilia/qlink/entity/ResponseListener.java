package com.selrilia.qlink.entity;

/**
 * Answer of an HTTP request: its reply, or the error that stopped it.
 */
public interface ResponseListener<T> {
    void onSuccess(T t);

    void onFailed(Throwable throwable);
}
