/*
 * Parcelable data beans for a sort entry and three nested levels of categories. Each class writes
 * its fields in declaration order in writeToParcel and reads them back in the same order in its
 * Parcel constructor, so adding or reordering a field means changing both together. The top-level
 * bean's categories list is written with writeTypedList and rebuilt through
 * CategoryOneArrayBean.CREATOR. Each class exposes a CREATOR whose two callbacks delegate to
 * createBean and createBeanArray.
 */
package com.torsarel.view.catalogrecyclerview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SortBean implements Parcelable {
    private String name;
    private String code;
    private boolean selected;
    private String iconUrl;
    private String imageUrl;
    private String desc;
    /**
     * The only list field; its elements must be CategoryOneArrayBean so that CREATOR can rebuild
     * them.
     */
    private List<CategoryOneArrayBean> categories;

    protected SortBean(Parcel in) {
        name = in.readString();
        code = in.readString();
        // A single byte carries the flag: writeToParcel stores 1 or 0, and any nonzero byte reads
        // back as true.
        selected = in.readByte() != 0;
        iconUrl = in.readString();
        imageUrl = in.readString();
        desc = in.readString();
        // Must stay last, matching writeTypedList in writeToParcel; a null list is written as a -1
        // count and reads back as null, and an empty list reads back as an empty list.
        categories = in.createTypedArrayList(CategoryOneArrayBean.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeString(desc);
        // Each element writes itself through its own writeToParcel.
        dest.writeTypedList(categories);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried in the parcel.
        return 0;
    }


    /**
     * Android reads this static field by name to rebuild beans; newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<SortBean> CREATOR = new Creator() {

        @Override
        public SortBean createFromParcel(Parcel in) {
            return createBean(in);
        }

        @Override
        public SortBean[] newArray(int size) {
            return createBeanArray(size);
        }


        public SortBean createBean(Parcel in) {
            return new SortBean(in);
        }


        public SortBean[] createBeanArray(int size) {
            return new SortBean[size];
        }
    };

    /**
     * First-level category with just name and code, written and read in that order.
     */
    public static class CategoryOneArrayBean implements Parcelable {
        private String name;
        private String code;

        /**
         * Leaves both fields null.
         */
        public CategoryOneArrayBean() {
        }

        protected CategoryOneArrayBean(Parcel in) {
            name = in.readString();
            code = in.readString();
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(code);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * SortBean's constructor uses this through createTypedArrayList to rebuild each list
         * element.
         */
        public static final Parcelable.Creator<CategoryOneArrayBean> CREATOR = new Creator() {

            @Override
            public CategoryOneArrayBean createFromParcel(Parcel in) {
                return createBean(in);
            }

            @Override
            public CategoryOneArrayBean[] newArray(int size) {
                return createBeanArray(size);
            }


            public CategoryOneArrayBean createBean(Parcel in) {
                return new CategoryOneArrayBean(in);
            }


            public CategoryOneArrayBean[] createBeanArray(int size) {
                return new CategoryOneArrayBean[size];
            }
        };


        /**
         * Second-level category with name, code and iconUrl, parceled in that order.
         */
        public static class CategoryTwoArrayBean implements Parcelable {
            private String name;
            private String code;
            private String iconUrl;

            public CategoryTwoArrayBean() {
            }

            protected CategoryTwoArrayBean(Parcel in) {
                name = in.readString();
                code = in.readString();
                iconUrl = in.readString();
            }


            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(code);
                dest.writeString(iconUrl);
            }

            @Override
            public int describeContents() {
                return 0;
            }


            public static final Parcelable.Creator<CategoryTwoArrayBean> CREATOR = new Creator() {

                @Override
                public CategoryTwoArrayBean createFromParcel(Parcel in) {
                    return createBean(in);
                }

                @Override
                public CategoryTwoArrayBean[] newArray(int size) {
                    return createBeanArray(size);
                }


                public CategoryTwoArrayBean createBean(Parcel in) {
                    return new CategoryTwoArrayBean(in);
                }


                public CategoryTwoArrayBean[] createBeanArray(int size) {
                    return new CategoryTwoArrayBean[size];
                }
            };


            /**
             * Third-level category, laid out and parceled the same way as the second level.
             */
            public static class CategoryThreeArrayBean implements Parcelable {
                private String name;
                private String code;
                private String iconUrl;

                public CategoryThreeArrayBean() {
                }

                /**
                 * Reads the three strings in the order writeToParcel wrote them; a mismatch would
                 * shift values between fields.
                 */
                protected CategoryThreeArrayBean(Parcel in) {
                    name = in.readString();
                    code = in.readString();
                    iconUrl = in.readString();
                }


                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(name);
                    dest.writeString(code);
                    dest.writeString(iconUrl);
                }

                @Override
                public int describeContents() {
                    return 0;
                }


                public static final Parcelable.Creator<CategoryThreeArrayBean> CREATOR = new Creator() {

                    @Override
                    public CategoryThreeArrayBean createFromParcel(Parcel in) {
                        return createBean(in);
                    }

                    @Override
                    public CategoryThreeArrayBean[] newArray(int size) {
                        return createBeanArray(size);
                    }


                    public CategoryThreeArrayBean createBean(Parcel in) {
                        return new CategoryThreeArrayBean(in);
                    }


                    public CategoryThreeArrayBean[] createBeanArray(int size) {
                        return new CategoryThreeArrayBean[size];
                    }
                };
            }
        }
    }
}
