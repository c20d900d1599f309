package com.veldevel.net;

/**
 * One chat face (emoticon): its name, drawable id and the text that stands for it in a message.
 */
public class Face {

    private String name;
    private int resId;
    private String text;

    public Face(String name, int resId, String text) {
        this.name = name;
        this.resId = resId;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }
}
