package com.selrilia.qlink.entity;

import java.util.List;

/**
 * Answer of the zhiyin robot: a title and its questions. Stored in the chat data with Gson, so
 * the field names are the JSON keys.
 */
public class Zhiyin {
    private String title;
    private List<ZhiyinResult> list;

    public Zhiyin() {
    }

    public Zhiyin(String title, List<ZhiyinResult> list) {
        this.title = title;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public List<ZhiyinResult> getList() {
        return list;
    }
}
