package com.garrevan.base.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrevan.base.define.Constant;

/**
 * 用户
 */
public class User implements Parcelable {

    private String uid;
    private String loginName;
    private String username;
    private String password;
    private String nickname;
    private String telephone;
    private String email;
    private String avatar;
    private String sex;
    private String birthday;
    private String extend;
    private String subscribe;
    private String APIkey;
    private String headPhoto;
    private String photoName;
    private String weiXinOpenId;
    private String weiXinNickName;
    private boolean hasPassword = true;
    private Constant.USER_LOGIN_TYPE userType = Constant.USER_LOGIN_TYPE.NORMAL;
    private int platformId = -1;

    public User() {

    }

    public User(String loginName, String password) {
        this.loginName = loginName;
        this.password = password;
    }

    /** The cloud service gets the user through its binder (ICloudService.login, updateUser). */
    protected User(Parcel in) {
        uid = in.readString();
        loginName = in.readString();
        username = in.readString();
        password = in.readString();
        nickname = in.readString();
        telephone = in.readString();
        email = in.readString();
        APIkey = in.readString();
        hasPassword = in.readInt() == 1;
        userType = Constant.USER_LOGIN_TYPE.valueOf(in.readInt());
        platformId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uid);
        out.writeString(loginName);
        out.writeString(username);
        out.writeString(password);
        out.writeString(nickname);
        out.writeString(telephone);
        out.writeString(email);
        out.writeString(APIkey);
        out.writeInt(hasPassword ? 1 : 0);
        out.writeInt(userType.getType());
        out.writeInt(platformId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /** A user can log in once it holds a login name and a password. */
    public boolean canLogin() {
        return !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password);
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public Constant.USER_LOGIN_TYPE getUserType() {
        return userType;
    }

    public void setUserType(Constant.USER_LOGIN_TYPE userType) {
        this.userType = userType;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getAPIkey() {
        return APIkey;
    }

    public void setAPIkey(String APIkey) {
        this.APIkey = APIkey;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getWeiXinOpenId() {
        return weiXinOpenId;
    }

    public void setWeiXinOpenId(String weiXinOpenId) {
        this.weiXinOpenId = weiXinOpenId;
    }

    public String getWeiXinNickName() {
        return weiXinNickName;
    }

    public void setWeiXinNickName(String weiXinNickName) {
        this.weiXinNickName = weiXinNickName;
    }
}
