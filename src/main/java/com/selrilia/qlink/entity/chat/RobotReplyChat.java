/*
 * Carries a robot's reply as text, title, link and image strings, plus optional structured parts:
 * a XunfeiWeather, a DuerMsg and a list of RobotReplyItems. Each part is null until its setter is
 * called. Nothing here checks that the parts that are filled match replyType, so a reader must
 * handle null for any part of any type.
 */
package com.selrilia.qlink.entity.chat;

import com.selrilia.qlink.app.main.message.chat.DuerMsg;
import com.selrilia.qlink.entity.RobotReplyItems;

import java.util.ArrayList;

/**
 * What a robot answered to a voice request. replyType tells how to show it: "xunfei_weather",
 * "xunfei_text", "xunfei_unsupport", "aries_general", "duer_weather", "audio_news" or
 * "movie_satisfy".
 */
public class RobotReplyChat extends BaseChat {
    /**
     * Set through setReplytype, spelled with a lower-case t.
     */
    private String replyType;
    private String text;
    private String title;
    private String url;
    private String imgUrl;
    private XunfeiWeather xunfeiWeather;
    private DuerMsg duerMsg;
    /**
     * Holds the very list passed to setList, so later changes the caller makes to that list show
     * here too.
     */
    private ArrayList<RobotReplyItems> list;

    public RobotReplyChat() {
    }

    public RobotReplyChat(BaseChat chat) {
        super(chat);
    }

    public String getReplyType() {
        return replyType;
    }

    /**
     * Stores the string as given, with no check against the known type names, so an unknown type
     * passes through unchanged.
     */
    public void setReplytype(String replyType) {
        this.replyType = replyType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public XunfeiWeather getXunfeiWeather() {
        return xunfeiWeather;
    }

    public void setXunfeiWeather(XunfeiWeather xunfeiWeather) {
        this.xunfeiWeather = xunfeiWeather;
    }

    public DuerMsg getDuerMsg() {
        return duerMsg;
    }

    public void setDuerMsg(DuerMsg duerMsg) {
        this.duerMsg = duerMsg;
    }

    public void setList(ArrayList<RobotReplyItems> list) {
        this.list = list;
    }
}
