package com.ls.dailysteals.core.rest.resource.element;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card's expiry as month and two-digit year, written "month/year" by toString.
 */
public class ExpirationDate implements Parcelable {
    private String month;
    private String year;

    public ExpirationDate() {}

    private ExpirationDate(Parcel parcel) {
        month = parcel.readString();
        year = parcel.readString();
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    /**
     * Keeps the year in two digits, as the server sends it, so a four-digit "2027" is held as
     * "27".
     */
    public void setYear(String year) {
        if (year != null && year.length() > 2) {
            year = year.substring(year.length() - 2);
        }
        this.year = year;
    }

    /**
     * "month/year", e.g. "04/27"; this is the form stored with the card and split on '/' when
     * read back.
     */
    @Override
    public String toString() {
        return month + "/" + year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(month);
        parcel.writeString(year);
    }

    public static final Parcelable.Creator<ExpirationDate> CREATOR = new Parcelable.Creator<ExpirationDate>() {
        public ExpirationDate createFromParcel(Parcel in) {
            return new ExpirationDate(in);
        }

        public ExpirationDate[] newArray(int size) {
            return new ExpirationDate[size];
        }
    };
}
