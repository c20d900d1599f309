/*
 * A chat message row shared by all message types. The base class stores the row columns, the
 * sender and the group, and subclasses such as AlarmChat add typed fields after copying a base row
 * through the copy constructor. It can be passed between Android components as a Parcelable, where
 * writeToParcel and the Parcel constructor must keep the same field order, and it can be
 * duplicated in memory with clone.
 */
package com.selrilia.qlink.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.UserInfo;

/**
 * One message of the chat table. data holds the payload as stored: the text, or a JSON object
 * for the other types, which ChatManager.parseChat turns into the subclass of the type.
 * A Parcel carries the row fields and the sender; the group info is looked up again when needed.
 */
public class BaseChat implements Parcelable, Cloneable {
    private long id;
    /**
     * Friend uid for room types 1 and 7, group id for 2, -1 notices, -2 xiaodu, -3 zhiyin, -4
     * nearby session.
     */
    private int roomId;
    private int roomType;
    private int fromId;
    private int toId;
    private String data;
    /**
     * Milliseconds since 1970.
     */
    private long date;
    /**
     * dateText is a display form kept beside date; setting date does not refresh it, so both need
     * setting.
     */
    private String dateText;
    private int type;
    private int seq;
    /**
     * 1 sending, 2 sent, 3 failed, 4 received and not played, 5 played.
     */
    private int state;
    private boolean read;
    private UserInfo userInfo;
    private GroupChatInfo groupChatInfo;
    private int position;

    public BaseChat() {
    }

    /**
     * Copies every field of chat, so that a typed chat can stand for the row it was parsed from.
     */
    public BaseChat(BaseChat chat) {
        // The copy is shallow: userInfo and groupChatInfo are the same objects as in chat, so a
        // change made through the copy shows in the original. Passing a null chat throws a
        // NullPointerException on the first field read.
        id = chat.id;
        roomId = chat.roomId;
        roomType = chat.roomType;
        fromId = chat.fromId;
        toId = chat.toId;
        data = chat.data;
        date = chat.date;
        dateText = chat.dateText;
        type = chat.type;
        seq = chat.seq;
        state = chat.state;
        read = chat.read;
        userInfo = chat.userInfo;
        groupChatInfo = chat.groupChatInfo;
        position = chat.position;
    }

    /**
     * Reads in the order writeToParcel wrote. groupChatInfo is not read, so it is null in the
     * rebuilt chat. CREATOR builds a plain BaseChat, so a parcelled subclass comes back with only
     * its base fields.
     */
    protected BaseChat(Parcel in) {
        id = in.readLong();
        roomId = in.readInt();
        roomType = in.readInt();
        fromId = in.readInt();
        toId = in.readInt();
        data = in.readString();
        date = in.readLong();
        dateText = in.readString();
        type = in.readInt();
        seq = in.readInt();
        state = in.readInt();
        // Any byte other than 0 means true, matching the 1 or 0 written below.
        read = in.readByte() != 0;
        // UserInfo's class loader is passed so the nested Parcelable class can be found; a
        // userInfo written as null comes back null.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        position = in.readInt();
    }

    public static final Creator<BaseChat> CREATOR = new Creator<BaseChat>() {
        @Override
        public BaseChat createFromParcel(Parcel in) {
            return new BaseChat(in);
        }

        @Override
        public BaseChat[] newArray(int size) {
            return new BaseChat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(roomId);
        dest.writeInt(roomType);
        dest.writeInt(fromId);
        dest.writeInt(toId);
        dest.writeString(data);
        dest.writeLong(date);
        dest.writeString(dateText);
        dest.writeInt(type);
        dest.writeInt(seq);
        dest.writeInt(state);
        dest.writeByte((byte) (read ? 1 : 0));
        // The sender is written through its own writeToParcel, so its field order is nested inside
        // this one.
        dest.writeParcelable(userInfo, flags);
        dest.writeInt(position);
    }

    /**
     * A shallow copy of the same class.
     */
    @Override
    public BaseChat clone() {
        // super.clone keeps the runtime class and copies every field, so an AlarmChat clones to an
        // AlarmChat with its alarm fields. The clone shares data, userInfo and groupChatInfo with
        // the original.
        try {
            return (BaseChat) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable; wrapping the exception in
            // AssertionError keeps clone free of a checked exception.
            throw new AssertionError(e);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * groupChatInfo is set here and carried by the copy constructor and by clone, but it is left
     * out of the Parcel.
     */
    public void setGroupChatInfo(GroupChatInfo groupChatInfo) {
        this.groupChatInfo = groupChatInfo;
    }

    public int getPosition() {
        return position;
    }

    /**
     * position is carried by the copy constructor, by clone and by the Parcel, just like the row
     * fields.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
