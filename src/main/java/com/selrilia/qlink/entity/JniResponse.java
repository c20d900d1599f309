package com.selrilia.qlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of the native library: command id, result (0 = success), payload and the sequence
 * number of the request it answers. It is only sent through LocalBroadcastManager, which hands on
 * the object itself; a Parcel carries no payload, as the payload can be of any type.
 */
public class JniResponse implements Parcelable {
    private int cmd;
    private int result;
    private Object obj;
    private long seq;

    public JniResponse(int cmd, int result, Object obj, long seq) {
        this.cmd = cmd;
        this.result = result;
        this.obj = obj;
        this.seq = seq;
    }

    protected JniResponse(Parcel in) {
        cmd = in.readInt();
        result = in.readInt();
        seq = in.readLong();
    }

    public static final Creator<JniResponse> CREATOR = new Creator<JniResponse>() {
        @Override
        public JniResponse createFromParcel(Parcel in) {
            return new JniResponse(in);
        }

        @Override
        public JniResponse[] newArray(int size) {
            return new JniResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd);
        dest.writeInt(result);
        dest.writeLong(seq);
    }

    public int getResult() {
        return result;
    }

    public Object getObj() {
        return obj;
    }

    public long getSeq() {
        return seq;
    }

    @Override
    public String toString() {
        return "JniResponse{cmd=" + cmd + ", result=" + result + ", obj=" + obj + ", seq=" + seq + "}";
    }
}
