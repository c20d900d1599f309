/*
 * Holds one chat message. The constructor sets every field once, and afterwards only type has a
 * setter. Getters expose sender, receiver, times, sequence number, destination group and the raw
 * payload bytes. toString decodes the payload with the platform default charset for logging.
 */
package com.veldevel.net;

import java.util.Arrays;

/**
 * One chat message as the server hands it out. date is the send time and usec the time it is handed
 * out, both in seconds; seq is the server's message number; evType 0 = a message to process.
 */
public class ChatMessage {

    private int fromId;
    private int usec;
    private int date;
    private int toId;
    private int type;
    private int encrypt;
    private int srcGroupId;
    private int dstGroupId;
    private int evType;
    private int evValue;
    private Object evData;
    private byte[] data;
    /**
     * A long, unlike the int fields, so sequence numbers beyond the int range still fit.
     */
    private long seq;
    private int version;

    /**
     * Takes every field by position. Many neighbouring parameters are ints (usec, date, toId,
     * type, encrypt and others), so swapped arguments still compile without any warning.
     */
    public ChatMessage(int fromId, int usec, int date, int toId, int type, int encrypt, int srcGroupId,
                       int dstGroupId, int evType, int evValue, Object evData, byte[] data, long seq, int version) {
        this.fromId = fromId;
        this.usec = usec;
        this.date = date;
        this.toId = toId;
        this.type = type;
        this.encrypt = encrypt;
        this.srcGroupId = srcGroupId;
        this.dstGroupId = dstGroupId;
        this.evType = evType;
        this.evValue = evValue;
        this.evData = evData;
        // Keeps the caller's array itself without copying, so later changes to it show through
        // getData.
        this.data = data;
        this.seq = seq;
        this.version = version;
    }

    public int getFromId() {
        return fromId;
    }

    public int getToId() {
        return toId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEvType() {
        return evType;
    }

    public int getUsec() {
        return usec;
    }

    public int getDate() {
        return date;
    }

    public byte[] getData() {
        return data;
    }

    public long getSeq() {
        return seq;
    }

    public int getDstGroupId() {
        return dstGroupId;
    }

    @Override
    public String toString() {
        // Checks for a null payload first and prints "null" instead of passing it to new String.
        return "ChatMessage{fromId=" + fromId + ", toId=" + toId + ", type=" + type + ", date=" + date
                + ", usec=" + usec + ", srcGroupId=" + srcGroupId + ", dstGroupId=" + dstGroupId
                + ", evType=" + evType + ", seq=" + seq + ", data=" + (data == null ? "null" : new String(data)) + "}";
    }
}
