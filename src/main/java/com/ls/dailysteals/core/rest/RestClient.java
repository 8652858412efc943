/*
 * Sends a prepared scribe Request synchronously and returns its Response.
 */
package com.ls.dailysteals.core.rest;

import org.scribe.model.Request;
import org.scribe.model.Response;

public class RestClient {
    public Response execute(Request request) {
        return request.send();
    }
}
