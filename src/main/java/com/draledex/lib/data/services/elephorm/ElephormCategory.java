/*
 * Holds one category read from JSON through Gson's SerializedName keys, with a nested list of
 * subcategories of the same type, and carries it between Android components as a Parcelable. The
 * Parcel constructor reads fields in the order writeToParcel writes them (id, title, description,
 * then the typed list), so the two methods must change together.
 */
package com.draledex.lib.data.services.elephorm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ElephormCategory implements Parcelable {

    @SerializedName("_id")
    @Expose
    public String mId;
    @SerializedName("title")
    @Expose
    public String mTitle;
    @SerializedName("description")
    @Expose
    public String mDescription;
    @SerializedName("subcategories")
    @Expose
    public ArrayList<ElephormCategory> mSubCategories;

    protected ElephormCategory(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        // Each subcategory is rebuilt through this same CREATOR, so a tree of any depth is
        // restored level by level.
        mSubCategories = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeTypedList(mSubCategories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ElephormCategory> CREATOR = new Creator<ElephormCategory>() {
        @Override
        public ElephormCategory createFromParcel(Parcel in) {
            return new ElephormCategory(in);
        }

        @Override
        public ElephormCategory[] newArray(int size) {
            return new ElephormCategory[size];
        }
    };
}
