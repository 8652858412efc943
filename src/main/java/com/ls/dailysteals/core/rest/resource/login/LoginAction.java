/*
 * Login action result: it holds the submitted credentials and the server's answer, which covers
 * success, email needed, wrong password, user id and auth token. LoginParser fills it from an
 * action element, and RegisterAction extends it with validation.
 */
package com.ls.dailysteals.core.rest.resource.login;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

public class LoginAction extends Action {
    private String email;
    private String password;
    private boolean emailNeeded;
    private boolean success;
    private boolean wrongPassword;

    private String userId;
    private String authToken;

    public boolean isWrongPassword() {
        return wrongPassword;
    }

    public void setWrongPassword(boolean wrongPassword) {
        this.wrongPassword = wrongPassword;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Note the argument order: password comes first, then email.
     */
    public void setCredentials(String password, String email) {
        this.password = password;
        this.email = email;
    }

    /**
     * Keeps success in this class's own field, and isSuccess reads that field back.
     */
    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setEmailNeeded(boolean emailNeeded) {
        this.emailNeeded = emailNeeded;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isEmailNeeded() {
        return emailNeeded;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public ResourceType getResourceType() {
        // Lets consumers tell a login result from a registration result, since RegisterAction
        // overrides this.
        return ResourceType.LoginAction;
    }
}
