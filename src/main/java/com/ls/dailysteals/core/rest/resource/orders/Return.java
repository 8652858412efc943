package com.ls.dailysteals.core.rest.resource.orders;

import java.io.Serializable;

/**
 * A return request on an order, with its status ("pending", "approved" or "rejected") and the
 * user's message. Java-serialized into the order's row.
 */
public class Return implements Serializable {
    private String id;
    private String url;
    private String status;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
