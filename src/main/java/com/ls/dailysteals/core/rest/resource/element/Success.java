/*
 * Serializable pair of flags: value reports success, and emailNeeded reports that an email is
 * still required. LoginParser copies both flags onto a LoginAction.
 */
package com.ls.dailysteals.core.rest.resource.element;

import java.io.Serializable;

public class Success implements Serializable {
    private boolean value;
    private boolean emailNeeded;

    public boolean isEmailNeeded() {
        return emailNeeded;
    }

    public void setEmailNeeded(boolean emailNeeded) {
        this.emailNeeded = emailNeeded;
    }

    public boolean value() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
