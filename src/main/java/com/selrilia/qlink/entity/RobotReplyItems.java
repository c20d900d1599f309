package com.selrilia.qlink.entity;

/**
 * One entry of a robot reply that carries a list (news, films).
 */
public class RobotReplyItems {
    private String url;
    private String title;
    private String summary;
    private String image;

    public RobotReplyItems() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
