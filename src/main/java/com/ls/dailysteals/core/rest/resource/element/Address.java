/*
 * Holds the twelve string fields of an address. It moves them between components as a Parcelable
 * and into storage through Java serialization. The Parcel constructor and writeToParcel must list
 * the fields in the same order, because a parcel carries values without names. CREATOR is what
 * Android calls to rebuild an instance from a parcel.
 */
package com.ls.dailysteals.core.rest.resource.element;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A postal address of a card, an order or a profile. It is parcelled with a secured card and
 * stored as a Java-serialized blob with cards and orders.
 */
public class Address implements Parcelable, Serializable {
    /**
     * A new field must be written and read at the same position in writeToParcel and the Parcel
     * constructor. With no serialVersionUID declared, it also changes the derived serialization
     * id, so existing blobs stop deserializing.
     */
    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private String phone;
    private String mobilePhone;

    /**
     * Empty constructor for parsers, which then fill the fields through setters; every field
     * starts as null.
     */
    public Address() {}

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    private Address(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        firstName = parcel.readString();
        lastName = parcel.readString();
        line1 = parcel.readString();
        line2 = parcel.readString();
        city = parcel.readString();
        state = parcel.readString();
        zipCode = parcel.readString();
        country = parcel.readString();
        phone = parcel.readString();
        mobilePhone = parcel.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Callers set it as "Zipcode" and read it as "ZipCode"; both go to the same field.
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     * The only way to set zipCode; it is written and read with the other fields in parcels.
     */
    public void setZipcode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * country and mobilePhone have setters but no getters here. They still travel through parcels
     * and serialization.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Override
    public int describeContents() {
        // Nothing written carries file descriptors, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null string is written as a null marker and comes back as null, so unset fields
        // survive a round trip.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(line1);
        parcel.writeString(line2);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(zipCode);
        parcel.writeString(country);
        parcel.writeString(phone);
        parcel.writeString(mobilePhone);
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        // Android calls this to size the array when it unparcels several addresses at once.
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
