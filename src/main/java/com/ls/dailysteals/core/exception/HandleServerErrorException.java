package com.ls.dailysteals.core.exception;

/**
 * Thrown while parsing a response whose root is the server's error element; it carries the
 * element's text.
 */
public class HandleServerErrorException extends Exception {

    public HandleServerErrorException(String message) {
        super(message);
    }

    /**
     * The server's error text, null when the error element was empty.
     */
    public String getServerMessage() {
        return getMessage();
    }
}
