/*
 * Holds one feed item's text fields and lets Android pass it between components as a Parcelable.
 * writeToParcel and the private constructor move seven strings in the same order. thumb, parser
 * and rate_parser are not written, so they are null in any copy rebuilt from a parcel.
 */
package com.calronix.walmart;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class WalmartDataSet implements Parcelable {
    String desc;
    String thumbImageUrl;
    String rate;
    String title;
    String pubDate;
    String dcCreator;
    String url;
    String rate_parser;
    Bitmap thumb;
    String parser;

    public WalmartDataSet() {

    }

    /**
     * Reads must follow the exact order of writeToParcel: url, title, desc, thumbImageUrl,
     * pubDate, rate, dcCreator.
     */
    private WalmartDataSet(Parcel parcel) {
        url = parcel.readString();
        title = parcel.readString();
        desc = parcel.readString();
        thumbImageUrl = parcel.readString();
        pubDate = parcel.readString();
        rate = parcel.readString();
        dcCreator = parcel.readString();
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(thumbImageUrl);
        dest.writeString(pubDate);
        dest.writeString(rate);
        dest.writeString(dcCreator);
    }

    /**
     * Android reads this static field by name to rebuild instances; newArray allocates the typed
     * array used for parcelled arrays.
     */
    public static final Parcelable.Creator<WalmartDataSet> CREATOR = new Parcelable.Creator<WalmartDataSet>() {
        public WalmartDataSet createFromParcel(Parcel in) {
            return new WalmartDataSet(in);
        }

        public WalmartDataSet[] newArray(int size) {
            return new WalmartDataSet[size];
        }
    };
}
