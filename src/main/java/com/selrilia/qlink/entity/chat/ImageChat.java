/*
 * Describes a picture sent in a chat: its size in pixels, server id, byte size, local path, name
 * and checksum, kept beside the shared BaseChat data. The values are stored as given, with no
 * checks on range or on how they relate to each other.
 */
package com.selrilia.qlink.entity.chat;

/**
 * A picture message. JSON keys: width, height, file_id, size, path, name, md5.
 */
public class ImageChat extends BaseChat {
    /**
     * Width and height are stored as received and both are 0 until set, so code that computes an
     * aspect ratio from them must handle 0.
     */
    private int width;
    private int height;
    /**
     * Filled from the JSON key file_id.
     */
    private long fileId;
    /**
     * Filled from the JSON key size.
     */
    private long fileSize;
    private String path;
    private String name;
    private String md5;
    /**
     * True when the picture is made smaller before it is uploaded.
     */
    private boolean thumbnail;

    public ImageChat() {
    }

    public ImageChat(BaseChat chat) {
        super(chat);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Not among the JSON keys listed for this class, so it stays false unless setThumbnail is
     * called.
     */
    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }
}
