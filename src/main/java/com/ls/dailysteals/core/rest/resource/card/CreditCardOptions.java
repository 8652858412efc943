/*
 * Holds two flags for a card, whether it should be saved on the server and whether it has been,
 * and makes the object Parcelable.
 */
package com.ls.dailysteals.core.rest.resource.card;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardOptions implements Parcelable{
    private boolean isSaveRequired;
    private boolean isSaved;
    
    public CreditCardOptions(){
        
    }

    /**
     * Reads the one int that writeToParcel writes, so the two must stay in step.
     */
    public CreditCardOptions(final Parcel parcel) {
        isSaveRequired = intToBoolean(parcel.readInt());
    }
   
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The flag is written as 1 for true and 0 for false.
        parcel.writeInt(booleanToInt(isSaveRequired));
    }
    
    public boolean isSaveOnServerRequired(){
        return isSaveRequired;
    }
    
    public boolean isSavedOnServer(){
        return isSaved;
    }
    
    public void setIsSavedOnServer(boolean saved){
        isSaved = saved;
    }

    public void setSaveOnServerRequired(boolean forServerSaving){
        this.isSaveRequired = forServerSaving;
    }
    
    private int booleanToInt(boolean b){
        return b ? 1 : 0;
    }

    /**
     * Only 1 maps to true; any other int, such as 2 or -1, gives false.
     */
    private boolean intToBoolean(int i){
        return i == 1;
    }

    public static final Parcelable.Creator<CreditCardOptions> CREATOR = new Parcelable.Creator<CreditCardOptions>() {
        public CreditCardOptions createFromParcel(Parcel in) {
            return new CreditCardOptions(in);
        }

        public CreditCardOptions[] newArray(int size) {
            return new CreditCardOptions[size];
        }
    };
}
