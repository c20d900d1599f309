/*
 * Holds the fields of an assistant card on top of the shared BaseChat data, all as plain strings
 * with one getter and setter each. It has no parsing of its own, so callers fill it through the
 * setters.
 */
package com.selrilia.qlink.entity.chat;

/**
 * A card of the xiaodu assistant. JSON keys: origin, image, describ, title, link.
 */
public class DumiChat extends BaseChat {
    private String origin;
    /**
     * Filled from the JSON key image.
     */
    private String imageUrl;
    /**
     * Filled from the JSON key describ.
     */
    private String desc;
    private String title;
    private String link;

    public DumiChat() {
    }

    /**
     * Builds on the given BaseChat through the superclass constructor; the card fields stay null
     * until their setters are called.
     */
    public DumiChat(BaseChat chat) {
        super(chat);
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
