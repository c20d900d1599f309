/*
 * Plain holder for one event row: id, source page, event name, code and time, all set field by
 * field. Only page, code and time can be read back; id and event have setters only.
 */
package com.selrilia.qlink.app.main.life.util;

/**
 * One app event row of the appevent table.
 */
public class Statistics {
    private int id;
    private int fromPage;
    private String event;
    private int eventCode;
    private long time;

    public void setId(int id) {
        this.id = id;
    }

    public int getFromPage() {
        return fromPage;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
