package com.selrilia.qlink.entity.chat;

/**
 * A face (sticker) message: its key, the text shown for it and its picture.
 */
public class FaceChat extends BaseChat {
    private String text;
    private String showText;
    private int resId;

    public FaceChat() {
    }

    public FaceChat(BaseChat chat) {
        super(chat);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
