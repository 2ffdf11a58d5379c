package com.talvodor.sdk.api.exception;

/**
 * Thrown when the tracking server answers with a server fault.
 */
public class APIException extends Exception {

    public APIException(String message) {
        super(message);
    }
}
