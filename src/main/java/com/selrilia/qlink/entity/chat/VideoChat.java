/*
 * Describes a short video: its size in pixels, byte size, paths and server ids for both the
 * thumbnail and the video file, its length, name and checksum. It can also be written to and read
 * back from a Parcel. writeToParcel and the Parcel constructor must stay in step: BaseChat's part
 * comes first, then these ten fields in a fixed order.
 */
package com.selrilia.qlink.entity.chat;

import android.os.Parcel;

/**
 * A short video message. JSON keys: width, height, size, thumb_path, video_path, duration,
 * video_name, file_id (the thumbnail), video_file_id, md5. It is handed to the video player
 * screen, so it has a Parcel form of its own.
 */
public class VideoChat extends BaseChat {
    private int width;
    private int height;
    /**
     * Filled from the JSON key size.
     */
    private long fileSize;
    private String thumbPath;
    private String videoPath;
    /**
     * Kept as an int, unlike the long in RecordChat; no unit is fixed here.
     */
    private int duration;
    private String videoName;
    /**
     * Filled from the JSON key file_id, which identifies the thumbnail and not the video.
     */
    private long thumbId;
    /**
     * Filled from the JSON key video_file_id.
     */
    private long videoId;
    private String md5;

    public VideoChat() {
    }

    public VideoChat(BaseChat chat) {
        super(chat);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, after BaseChat has read its
     * own part. Adding a field means adding it at the same position in both methods; otherwise
     * every later value is read shifted or with the wrong type.
     */
    protected VideoChat(Parcel in) {
        super(in);
        width = in.readInt();
        height = in.readInt();
        fileSize = in.readLong();
        thumbPath = in.readString();
        videoPath = in.readString();
        duration = in.readInt();
        videoName = in.readString();
        thumbId = in.readLong();
        videoId = in.readLong();
        md5 = in.readString();
    }

    /**
     * Android finds this by its name, CREATOR, when it rebuilds a VideoChat from a Parcel, so it
     * must stay a public static field with that name.
     */
    public static final Creator<VideoChat> CREATOR = new Creator<VideoChat>() {
        @Override
        public VideoChat createFromParcel(Parcel in) {
            return new VideoChat(in);
        }

        @Override
        public VideoChat[] newArray(int size) {
            // Lets Android allocate typed arrays when it unparcels; every entry starts null.
            return new VideoChat[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseChat's data is written first because the Parcel constructor calls super(in) before
        // it reads these fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(fileSize);
        dest.writeString(thumbPath);
        dest.writeString(videoPath);
        dest.writeInt(duration);
        dest.writeString(videoName);
        dest.writeLong(thumbId);
        dest.writeLong(videoId);
        dest.writeString(md5);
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

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public long getThumbId() {
        return thumbId;
    }

    public void setThumbId(long thumbId) {
        this.thumbId = thumbId;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
