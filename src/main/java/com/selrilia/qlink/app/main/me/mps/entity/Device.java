/*
 * Plain data holder for one robot, carried between screens as a Parcelable. writeToParcel flattens
 * the nine fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. MPSMainActivity lists these objects, and MpsDeviceDetailActivity
 * reads one back from the extra "device".
 */
package com.selrilia.qlink.app.main.me.mps.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A robot of an MPS robot group. online is 3 for a robot that is online.
 */
public class Device implements Parcelable {
    private String name;
    /**
     * Both the list row and the detail screen compare this with 3; any other value shows as
     * offline.
     */
    private int online;
    private String devId;
    private int did;
    private String owner;
    private String remark;
    private String role;
    private String devType;
    /**
     * Travels through the parcel like every other field, but only a setter is offered for it.
     */
    private int pushStatus;

    public Device() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added on one side
     * must take the same place on the other, or every later value shifts into the wrong field.
     */
    protected Device(Parcel in) {
        name = in.readString();
        online = in.readInt();
        devId = in.readString();
        did = in.readInt();
        owner = in.readString();
        remark = in.readString();
        role = in.readString();
        devType = in.readString();
        pushStatus = in.readInt();
    }

    /**
     * Android uses this to rebuild a Device from a parcel and to size arrays of them.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android that none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(online);
        dest.writeString(devId);
        dest.writeInt(did);
        dest.writeString(owner);
        dest.writeString(remark);
        dest.writeString(role);
        dest.writeString(devType);
        dest.writeInt(pushStatus);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }
}
