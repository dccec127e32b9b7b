/*
 * Parcelable bean of four strings and a selection flag. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, with the flag stored as one byte, 1 or 0.
 */
package com.torsarel.view.catalogrecyclerview;

import android.os.Parcel;
import android.os.Parcelable;

public class RightBean implements Parcelable {
    private String title;
    private String subtitle;
    private String imageUrl;
    private boolean selected;
    private String description;

    protected RightBean(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        imageUrl = in.readString();
        // Any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        description = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android finds this field by name to rebuild beans; both callbacks delegate to createBean and
     * createBeanArray, the latter returning an array of nulls.
     */
    public static final Parcelable.Creator<RightBean> CREATOR = new Creator() {

        @Override
        public RightBean createFromParcel(Parcel in) {
            return createBean(in);
        }

        @Override
        public RightBean[] newArray(int size) {
            return createBeanArray(size);
        }


        public RightBean createBean(Parcel in) {
            return new RightBean(in);
        }


        public RightBean[] createBeanArray(int size) {
            return new RightBean[size];
        }
    };

}
