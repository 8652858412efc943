/*
 * Holds the account details the server returns: names, email, gender, an address, a birthday and
 * two timestamps. It tags itself as an AccountProfile resource. The address is created with the
 * object and never replaced, so callers fill it through getAddress rather than a setter.
 */
package com.ls.dailysteals.core.rest.resource.profile;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.element.Address;

import java.io.Serializable;
import java.util.Date;

/**
 * The user's account details. It always holds an address, which the parser fills field by field.
 * Serializable, as it is kept with the signed-in account.
 */
public class AccountProfile implements Resource, Serializable {
    private String email;
    private String firstName;
    private String lastName;
    private Gender gender;
    /**
     * Final, so getAddress always returns this same object, and changes made through it show in
     * the profile.
     */
    private final Address address = new Address();
    /**
     * Held as epoch milliseconds rather than a Date, unlike created and lastSession.
     */
    private long birthday;
    private Date created;
    private Date lastSession;

    /**
     * The gender field stays null until setGender runs.
     */
    public enum Gender {
        Male, Female
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Epoch milliseconds; 0 when the birthday is unknown.
     */
    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setLastSession(Date lastSession) {
        this.lastSession = lastSession;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.AccountProfile;
    }
}
