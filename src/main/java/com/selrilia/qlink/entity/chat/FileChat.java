/*
 * Describes a file sent in a chat: its name, server id, size, local path and checksum sit beside
 * the shared BaseChat data. The fields are plain values read and written through getters and
 * setters, with no checks.
 */
package com.selrilia.qlink.entity.chat;

/**
 * A file message. JSON keys: name, file_id, size, path, md5.
 */
public class FileChat extends BaseChat {
    /**
     * Filled from the JSON key name.
     */
    private String fileName;
    /**
     * Filled from the JSON key file_id; 0 until set.
     */
    private long fileId;
    /**
     * Filled from the JSON key size; no unit is fixed here.
     */
    private long fileSize;
    private String path;
    private String md5;

    public FileChat() {
    }

    public FileChat(BaseChat chat) {
        super(chat);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
