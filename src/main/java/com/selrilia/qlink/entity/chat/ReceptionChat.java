package com.selrilia.qlink.entity.chat;

import android.os.Parcel;

/**
 * A visitor at a robot. JSON keys: custom_name (the text), file_id (the visitor picture).
 * It is handed to the reception screen, so it has a Parcel form of its own.
 */
public class ReceptionChat extends BaseChat {
    private String text;
    private long fileId;

    public ReceptionChat() {
    }

    public ReceptionChat(BaseChat chat) {
        super(chat);
    }

    protected ReceptionChat(Parcel in) {
        super(in);
        text = in.readString();
        fileId = in.readLong();
    }

    public static final Creator<ReceptionChat> CREATOR = new Creator<ReceptionChat>() {
        @Override
        public ReceptionChat createFromParcel(Parcel in) {
            return new ReceptionChat(in);
        }

        @Override
        public ReceptionChat[] newArray(int size) {
            return new ReceptionChat[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeLong(fileId);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }
}
