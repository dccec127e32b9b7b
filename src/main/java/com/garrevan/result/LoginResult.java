/*
 * Holds the data returned by a login as a parcelable Result. The constructors set code plus the
 * base type and either a result or a command, setters fill in the account details afterwards, and
 * writeToParcel and readFromParcel move every field after the base ones. CREATOR builds instances
 * through the private Parcel constructor, so a received copy takes all its values from the parcel.
 */
package com.garrevan.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录返回结果类
 */
public class LoginResult extends Result {

    /**
     * Each string field starts null and stays null until its setter runs; Parcel.writeString
     * accepts null and readString returns it, so unset details survive the trip as null.
     */
    private String nickname = null;

    private String account = null;

    private String token = null;

    private String secret = null;

    private String mobile = null;

    private String email = null;

    /**
     * Set only by the public constructors or by readFromParcel.
     */
    private int code;
    
    private int status;

    public LoginResult(int code, int type, int result) {
        super(type, result);
        this.code = code;
    }

    public LoginResult(int code, int type, String cmd) {
        super(type, cmd);
        this.code = code;
    }

    private LoginResult(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        super.writeToParcel(out, arg1);
        out.writeString(this.account);
        out.writeString(this.token);
        out.writeString(this.secret);
        out.writeString(this.nickname);
        out.writeInt(this.code);
        out.writeString(this.mobile);
        out.writeString(this.email);
        out.writeInt(this.status);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Base fields first, matching the write side, before the eight login fields.
        super.readFromParcel(in);
        this.account = in.readString();
        this.token = in.readString();
        this.secret = in.readString();
        this.nickname = in.readString();
        this.code = in.readInt();
        this.mobile = in.readString();
        this.email = in.readString();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }

        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

    };

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
    public int getStatus() {
        return status;
    }
}
