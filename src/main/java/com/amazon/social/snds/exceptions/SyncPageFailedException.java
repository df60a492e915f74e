package com.amazon.social.snds.exceptions;

/***
 * An exception thrown by a sync'er if one or more fetch page call failed during sync.
 */
public class SyncPageFailedException extends Exception {
    /**
     * Checked, so any method that lets it escape must declare it; the serial version is pinned so
     * serialized instances keep matching.
     */
    private static final long serialVersionUID = 1L;

    // No default constructor
    /**
     * Creates an instance.
     * @param msg The error message
     */
    public SyncPageFailedException(String msg) { super(msg); }

    /**
     * Creates an instance.
     * @param msg The error message
     * @param cause The root cause
     */
    public SyncPageFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Creates an instance.
     * @param cause The root cause
     */
    public SyncPageFailedException(Throwable cause) {
        super(cause);
    }
}
