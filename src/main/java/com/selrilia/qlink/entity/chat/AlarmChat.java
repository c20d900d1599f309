/*
 * A chat message that carries an alarm. The copy constructor takes every row field from a parsed
 * BaseChat, and the four alarm fields are then set separately, since the copy leaves them at 0.
 */
package com.selrilia.qlink.entity.chat;

/**
 * An alarm of a robot. JSON keys: type, channel, opt, time.
 */
public class AlarmChat extends BaseChat {
    private int alarmType;
    private int channel;
    private int opt;
    private long alarmTime;

    public AlarmChat() {
    }

    public AlarmChat(BaseChat chat) {
        super(chat);
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }
}
