package com.garrevan.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result that the cloud service process hands back to the app (in a Message's "message" extra):
 * the event id the app reports it under, a result code (0 is success) and an optional message.
 */
public class Result implements Parcelable {

    private int eventId;

    private int resultCode;

    private String errorMessage;

    public Result() {
    }

    public Result(int type, int result) {
        this.eventId = type;
        this.resultCode = result;
    }

    /** A result that carries only a message is a failure. */
    public Result(int type, String cmd) {
        this.eventId = type;
        this.resultCode = -1;
        this.errorMessage = cmd;
    }

    protected Result(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(eventId);
        out.writeInt(resultCode);
        out.writeString(errorMessage);
    }

    public void readFromParcel(Parcel in) {
        eventId = in.readInt();
        resultCode = in.readInt();
        errorMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }

        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }
    };

    public int getEventId() {
        return eventId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
