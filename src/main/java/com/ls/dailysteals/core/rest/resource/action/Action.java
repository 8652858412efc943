package com.ls.dailysteals.core.rest.resource.action;

import com.ls.dailysteals.core.rest.resource.Resource;

/**
 * Result of a request that performs an action on the server: whether it succeeded, and the
 * server's message.
 */
public abstract class Action implements Resource {
    private boolean success;
    private String message;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
