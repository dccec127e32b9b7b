/*
 * Carries the outcome of a device connection as a parcelable Result. The constructors set code
 * together with either a flag or the base type plus a result or command, and CREATOR rebuilds
 * instances from a Parcel through readFromParcel.
 */
package com.garrevan.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备连接结果
 */
public class ConnectResult extends Result {

    /**
     * Zero unless the two-argument constructor sets it; it is written as one byte after the base
     * fields, and readFromParcel reads it back at that same position.
     */
    private byte flag = 0;

    private int code;

    public ConnectResult(int code, byte flag) {
        this.code = code;
        this.flag = flag;
    }

    public ConnectResult(int code, int type, int result) {
        super(type, result);
        this.code = code;
    }

    public ConnectResult(int code, int type, String cmd) {
        super(type, cmd);
        this.code = code;
    }

    /**
     * Used only by CREATOR; every value comes from readFromParcel, so its read order must match
     * writeToParcel.
     */
    private ConnectResult(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        super.writeToParcel(out, arg1);
        out.writeByte((byte) this.flag);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.flag = in.readByte();
    }

    public static final Parcelable.Creator<ConnectResult> CREATOR = new Parcelable.Creator<ConnectResult>() {

        @Override
        public ConnectResult[] newArray(int size) {
            return new ConnectResult[size];
        }

        @Override
        public ConnectResult createFromParcel(Parcel in) {
            return new ConnectResult(in);
        }

    };

    public byte getFlag() {
        return flag;
    }

}
