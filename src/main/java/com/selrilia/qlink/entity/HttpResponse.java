package com.selrilia.qlink.entity;

/**
 * Reply of the zhiyin server: result 0 = ok, with its data.
 */
public class HttpResponse<T> {
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
