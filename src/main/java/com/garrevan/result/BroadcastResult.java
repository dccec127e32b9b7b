package com.garrevan.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device found on the LAN in set-up state, as LanBroadcastMessage reads it from the device's
 * answer to the discovery broadcast.
 */
public class BroadcastResult extends Result {

    private String deviceId;

    private String deviceName;

    private String deviceModel;

    private String extra;

    public BroadcastResult(String deviceId, String deviceName, String deviceModel, String extra) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.extra = extra;
    }

    private BroadcastResult(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(deviceId);
        out.writeString(deviceName);
        out.writeString(deviceModel);
        out.writeString(extra);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        deviceId = in.readString();
        deviceName = in.readString();
        deviceModel = in.readString();
        extra = in.readString();
    }

    public static final Parcelable.Creator<BroadcastResult> CREATOR = new Parcelable.Creator<BroadcastResult>() {

        @Override
        public BroadcastResult[] newArray(int size) {
            return new BroadcastResult[size];
        }

        @Override
        public BroadcastResult createFromParcel(Parcel in) {
            return new BroadcastResult(in);
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getExtra() {
        return extra;
    }
}
