/*
 * Describes a voice clip sent in a chat: its length, server id, byte size, local path and
 * checksum, kept beside the shared BaseChat data. All values pass through the setters unchanged.
 */
package com.selrilia.qlink.entity.chat;

/**
 * A voice message. JSON keys: duration (seconds), file_id, size, path, md5.
 */
public class RecordChat extends BaseChat {
    /**
     * Kept in seconds as a long, unlike VideoChat, which keeps its duration as an int.
     */
    private long duration;
    /**
     * Filled from the JSON key file_id.
     */
    private long fileId;
    /**
     * Filled from the JSON key size.
     */
    private long fileSize;
    private String path;
    private String md5;

    public RecordChat() {
    }

    public RecordChat(BaseChat chat) {
        super(chat);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
