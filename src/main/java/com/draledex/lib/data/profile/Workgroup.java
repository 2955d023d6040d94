/*
 * Work group model that Gson fills from JSON and that can also travel in Android parcels or
 * through Java serialization.
 */
package com.draledex.lib.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A work group of the user, where wall posts can be published.
 */
public class Workgroup implements Parcelable, Serializable {
    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("name")
    public String name = "";

    public Workgroup() {
    }

    /**
     * Reads in the order writeToParcel writes: the int id, then the name. Changing one order
     * without the other mixes up the fields.
     */
    protected Workgroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Workgroup> CREATOR = new Creator<Workgroup>() {
        @Override
        public Workgroup createFromParcel(Parcel in) {
            return new Workgroup(in);
        }

        @Override
        public Workgroup[] newArray(int size) {
            return new Workgroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }
}
