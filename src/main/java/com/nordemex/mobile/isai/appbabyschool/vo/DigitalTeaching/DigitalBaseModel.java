/*
 * Holds an item id and name and moves them through Android Parcels. Subclasses call the Parcel
 * constructor and writeToParcel on this class first, so these two strings sit at the front of the
 * parcel.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.os.Parcel;
import android.os.Parcelable;

public class DigitalBaseModel implements Parcelable {


    public String item_id;
    public String item_name;




    public DigitalBaseModel() {

    }
    /**
     * Reads fields in the same order that writeToParcel writes them. Changing one order without
     * the other shifts every later value in the parcel.
     */
    protected DigitalBaseModel(Parcel in) {
        item_id = in.readString();
        item_name = in.readString();
    }

    public static final Creator<DigitalBaseModel> CREATOR = new Creator<DigitalBaseModel>() {
        @Override
        public DigitalBaseModel createFromParcel(Parcel in) {
            return new DigitalBaseModel(in);
        }

        @Override
        public DigitalBaseModel[] newArray(int size) {
            return new DigitalBaseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Writes only the two base strings. Subclasses append their own fields after calling this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(item_name);
    }
}
