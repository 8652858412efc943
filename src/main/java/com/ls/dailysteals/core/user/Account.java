package com.ls.dailysteals.core.user;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;

/**
 * An account of the user, with the profile the server returned for it.
 */
public class Account {

    /**
     * Deleting this URI clears the cached data of the signed-in session.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals/accounts");

    private String email;
    private String password;
    private AccountType type;
    private AccountProfile profile;

    public Account(String email, String password, AccountType type) {
        this.email = email;
        this.password = password;
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    AccountType getType() {
        return type;
    }

    public AccountProfile getProfile() {
        return profile;
    }

    public void setProfile(AccountProfile profile) {
        this.profile = profile;
    }
}
