/*
 * Adds negative app-level codes to the HTTP status constants, so they cannot collide with a real
 * HTTP code.
 */
package com.ls.dailysteals.core.rest;

import org.apache.http.HttpStatus;

public interface RestStatusCode extends HttpStatus {
    int ERROR = -1;
    int SERVER_COMMUNITATION_ERROR = -2;
    int UNKNOWN_ERROR = -3;
    int INVALID_DATA = -4;
    int NOT_SUCCESSFULLY = -5;
}
