/*
 * Holds a country's name and numeric dialling code and can be passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order, name then code,
 * or the values are read back into the wrong fields.
 */
package com.selrilia.qlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the country list: its name and its dialling code.
 */
public class Country implements Parcelable {
    private String name;
    private int code;

    public Country() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: string first, then int.
     */
    protected Country(Parcel in) {
        name = in.readString();
        code = in.readInt();
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(code);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
