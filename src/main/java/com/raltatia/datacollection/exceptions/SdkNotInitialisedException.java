package com.raltatia.datacollection.exceptions;

/**
 * Thrown when the collector SDK is used before initialiseSdk() stored its API key.
 */
public class SdkNotInitialisedException extends Exception {
    /**
     * Carries the message unchanged.
     */
    public SdkNotInitialisedException(String message) {
        super(message);
    }
}
