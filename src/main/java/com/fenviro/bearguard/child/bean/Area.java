package com.fenviro.bearguard.child.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A province or city picked in CityPickerActivity (extras "firstArea", "secondArea").
 */
public class Area implements Parcelable {
    public String name;

    public Area(String name) {
        this.name = name;
    }

    protected Area(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
