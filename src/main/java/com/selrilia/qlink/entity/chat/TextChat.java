package com.selrilia.qlink.entity.chat;

/**
 * A text message, also used for system notices and for types without a class of their own.
 */
public class TextChat extends BaseChat {
    private String text;

    public TextChat() {
    }

    public TextChat(BaseChat chat) {
        super(chat);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
