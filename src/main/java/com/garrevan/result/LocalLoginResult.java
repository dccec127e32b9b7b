/*
 * Parcelable Result holding a local account name and an enabled byte; both are written after the
 * base fields, and CREATOR reads them back in the same order through readFromParcel.
 */
package com.garrevan.result;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalLoginResult extends Result {

    private String account;

    private byte enabled = 0;

    private LocalLoginResult(Parcel in) {
        readFromParcel(in);
    }

    public LocalLoginResult(String account, byte enabled) {
        this.account = account;
        this.enabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        super.writeToParcel(out, arg1);
        out.writeString(this.account);
        out.writeByte((byte) this.enabled);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.account = in.readString();
        this.enabled = in.readByte();
    }

    public static final Parcelable.Creator<LocalLoginResult> CREATOR = new Parcelable.Creator<LocalLoginResult>() {

        @Override
        public LocalLoginResult[] newArray(int size) {
            return new LocalLoginResult[size];
        }

        @Override
        public LocalLoginResult createFromParcel(Parcel in) {
            return new LocalLoginResult(in);
        }

    };

    public String getAccount() {
        return account;
    }

    /**
     * Only a byte of exactly 1 counts as enabled; 0 and every other value give false.
     */
    public boolean isEnabled() {
        return enabled == 1;
    }

}
