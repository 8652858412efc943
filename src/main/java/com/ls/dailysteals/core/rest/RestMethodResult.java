/*
 * Immutable outcome of one API call: a status code, a message and the parsed resource, which
 * AbstractRestMethod leaves null on every failure path.
 */
package com.ls.dailysteals.core.rest;

import com.ls.dailysteals.core.rest.resource.Resource;

public class RestMethodResult<T extends Resource> {

    private final int code;
    private final String msg;
    private final T resource;

    public RestMethodResult(int statusCode, String statusMsg, T resource) {
        this.code = statusCode;
        this.msg = statusMsg;
        this.resource = resource;
    }

    public int getStatusCode() {
        return code;
    }

    public String getStatusMsg() {
        return msg;
    }

    public T getResource() {
        return resource;
    }
}
