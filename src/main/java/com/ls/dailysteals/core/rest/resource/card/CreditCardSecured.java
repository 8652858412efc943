/*
 * Extends the card model with the full data entered for a card: holder first and last name, the
 * number as a long, the ccv and the save options, and makes it Parcelable. The Parcel constructor
 * and writeToParcel must handle the same fields in the same order: first the fields declared here,
 * then the inherited id, name, last digits, type, expiration date and address. A mismatch shifts
 * every later read. getLastDigits falls back to the number when no last digits were set.
 */
package com.ls.dailysteals.core.rest.resource.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.element.ExpirationDate;

public class CreditCardSecured extends CreditCard implements Parcelable{
    private String firstName;
    private String lastName;
    /**
     * Zero is the default when no number is set, and getLastDigits treats it as no number.
     */
    private long number;
    private String ccv;
    private CreditCardOptions creditCardOptions;

    public CreditCardSecured() {}

    public CreditCardSecured(Parcel parcel) {
        firstName = parcel.readString();
        lastName = parcel.readString();
        number = parcel.readLong();
        ccv = parcel.readString();
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
        creditCardOptions = parcel.readParcelable(CreditCardOptions.class.getClassLoader());

        setId(parcel.readString());
        setName(parcel.readString());
        setLastDigits(parcel.readString());

        setType(parcel.readString());

        setExpirationDate(parcel.readParcelable(ExpirationDate.class.getClassLoader()));

        setAddress(parcel.readParcelable(Address.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeLong(number);
        parcel.writeString(ccv);
        parcel.writeParcelable(creditCardOptions, flags);

        parcel.writeString(getId());
        parcel.writeString(getName());
        // This calls the override, so digits derived from the number are written and come back as
        // the stored last digits of the restored copy.
        parcel.writeString(getLastDigits());
        parcel.writeString(getType());
        parcel.writeParcelable(getExpirationDate(), flags);
        parcel.writeParcelable(getAddress(), flags);
    }

    public String getFirstName(){
        return firstName;
    }
    
    public void setFirstName(final String firstName){
        this.firstName = firstName;
    }

    public String getLastName(){
        return lastName;
    }
    
    public void setLastName(final String lastName){
        this.lastName = lastName;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(final long number){
        this.number = number;
    }

    public String getCcv() {
        return ccv;
    }

    public void setCcv(final String ccv) {
        this.ccv = ccv;
    }
    
    @Override
    public String getLastDigits(){
        // The stored value wins; the number is used only when the stored value is null or empty.
        String lastDigits = super.getLastDigits();
        
        // The check is on the numeric value: 1000 is the least number with four digits, so
        // substring has them; 4111111111111111 gives "1111".
        if(TextUtils.isEmpty(lastDigits) && number>=1000){
            // derive the last four digits from the full card number
            final String strNumber = String.valueOf(number);
            lastDigits = strNumber.substring(strNumber.length()-4);
        }
        return lastDigits;
    }
    
    public CreditCardOptions getCreditCardOptions() {
        return creditCardOptions;
    }
    
    public void setOptions(final CreditCardOptions creditCardOptions){
        this.creditCardOptions = creditCardOptions;
    }

    public static final Parcelable.Creator<CreditCardSecured> CREATOR = new Parcelable.Creator<CreditCardSecured>() {
        public CreditCardSecured createFromParcel(Parcel in) {
            return new CreditCardSecured(in);
        }

        public CreditCardSecured[] newArray(int size) {
            return new CreditCardSecured[size];
        }
    };
}
