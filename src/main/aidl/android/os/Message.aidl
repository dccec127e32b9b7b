package android.os;
parcelable Message;
