package com.selrilia.qlink.entity.chat;

import com.selrilia.qlink.entity.Zhiyin;

/**
 * An answer of the zhiyin robot; data is the Gson form of the Zhiyin.
 */
public class ZhiyinChat extends BaseChat {
    private Zhiyin zhiyin;

    public ZhiyinChat() {
    }

    public ZhiyinChat(BaseChat chat) {
        super(chat);
    }

    public Zhiyin getZhiyin() {
        return zhiyin;
    }

    public void setZhiyin(Zhiyin zhiyin) {
        this.zhiyin = zhiyin;
    }
}
