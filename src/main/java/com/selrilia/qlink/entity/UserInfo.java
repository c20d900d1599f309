/*
 * Data holder with profile fields, two version counters and group membership fields, plus four
 * in-memory fields for list display and sync. It travels between Android components as a
 * Parcelable. writeToParcel writes all twenty-two fields in one fixed order and the Parcel
 * constructor reads them back in that same order, so the two must change together. Getters and
 * setters do no checking, and a new instance starts with numbers at 0 and strings null.
 */
package com.selrilia.qlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the app, a friend, a robot or a group member. The stored fields are the columns of
 * the friend and group_chat_member tables; letter, position, compareState and needUpdateAvatar
 * live only in memory.
 */
public class UserInfo implements Parcelable {
    private int uid;
    private String account;
    private String tel;
    private String nickname;
    private String remark;
    private int sex;
    private String birthday;
    private int height;
    private int weight;
    private String email;
    /**
     * avatarId is a long and goes through writeLong and readLong; changing its type means changing
     * both Parcel methods.
     */
    private long avatarId;
    /**
     * type is a String and accountType an int; they are separate fields, and setting one does not
     * change the other.
     */
    private String type;
    private int accountType;
    private int permission;
    /**
     * remarkVersion and baseVersion are separate numbers, so a change to the remark and a change
     * to the base profile are each counted on their own.
     */
    private int remarkVersion;
    private int baseVersion;
    /**
     * groupId and state are filled for group members; in an instance built for any other use they
     * stay 0 unless set.
     */
    private int groupId;
    /**
     * State in a group, 9 = left it.
     */
    private int state;
    /**
     * Section letter of the contact lists, filled when the row is read.
     */
    private String letter;
    /**
     * position has a setter but no getter here, yet it is still written to and read from the
     * Parcel.
     */
    private int position;
    /**
     * 0 not compared, 1 changed, 2 same as the local row.
     */
    private int compareState;
    /**
     * 1 when the avatar must be loaded again.
     */
    private int needUpdateAvatar;

    public UserInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel has no field names,
     * so a swapped pair such as height and weight would silently exchange values rather than fail.
     * A string written as null comes back null.
     */
    protected UserInfo(Parcel in) {
        uid = in.readInt();
        account = in.readString();
        tel = in.readString();
        nickname = in.readString();
        remark = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        height = in.readInt();
        weight = in.readInt();
        email = in.readString();
        avatarId = in.readLong();
        type = in.readString();
        accountType = in.readInt();
        permission = in.readInt();
        remarkVersion = in.readInt();
        baseVersion = in.readInt();
        groupId = in.readInt();
        state = in.readInt();
        letter = in.readString();
        position = in.readInt();
        compareState = in.readInt();
        needUpdateAvatar = in.readInt();
    }

    /**
     * Android looks up the public static final field CREATOR by name to rebuild a UserInfo from a
     * Parcel, for example one passed in an Intent extra or a Bundle.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Only allocates the array; its slots are null until filled.
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them, uid first and
        // needUpdateAvatar last. The in-memory fields letter, position, compareState and
        // needUpdateAvatar are included, so a copy rebuilt from the Parcel keeps its list and sync
        // state.
        dest.writeInt(uid);
        dest.writeString(account);
        dest.writeString(tel);
        dest.writeString(nickname);
        dest.writeString(remark);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(email);
        dest.writeLong(avatarId);
        dest.writeString(type);
        dest.writeInt(accountType);
        dest.writeInt(permission);
        dest.writeInt(remarkVersion);
        dest.writeInt(baseVersion);
        dest.writeInt(groupId);
        dest.writeInt(state);
        dest.writeString(letter);
        dest.writeInt(position);
        dest.writeInt(compareState);
        dest.writeInt(needUpdateAvatar);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getRemarkVersion() {
        return remarkVersion;
    }

    public void setRemarkVersion(int remarkVersion) {
        this.remarkVersion = remarkVersion;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the stored int as set; nothing here limits it to the three values the field comment
     * lists.
     */
    public int getCompareState() {
        return compareState;
    }

    public void setCompareState(int compareState) {
        this.compareState = compareState;
    }

    /**
     * Named like a boolean getter but returns the int flag, so callers compare it with 1 rather
     * than test it directly.
     */
    public int isNeedUpdateAvatar() {
        return needUpdateAvatar;
    }

    public void setNeedUpdateAvatar(int needUpdateAvatar) {
        this.needUpdateAvatar = needUpdateAvatar;
    }

    @Override
    public String toString() {
        // Prints only the identity, names, type, avatar and the two version numbers; tel, email,
        // the group fields and the in-memory fields are left out of the text.
        return "UserInfo{uid=" + uid + ", account=" + account + ", nickname=" + nickname + ", remark=" + remark
                + ", type=" + type + ", avatarId=" + avatarId + ", baseVersion=" + baseVersion
                + ", remarkVersion=" + remarkVersion + "}";
    }
}
