package com.raltatia.datacollection.exceptions;

/**
 * Exception signalling an API key error.
 */
public class ApiKeyErrorException extends Exception {
    /**
     * Carries the message unchanged.
     */
    public ApiKeyErrorException(String message) {
        super(message);
    }
}
