package com.selrilia.qlink.entity;

/**
 * One row of the robotsms_info table: a quick message for a robot.
 */
public class RobotSmsBean {
    /**
     * column_id, the key of the row.
     */
    private long id;
    /**
     * sms_id, the index of the message.
     */
    private int dataId;
    private String title;
    private String content;

    public RobotSmsBean() {
    }

    public RobotSmsBean(int dataId, String title, String content) {
        this.dataId = dataId;
        this.title = title;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
