/*
 * Checked exception signalling that syncing a page of contacts failed; its three constructors take
 * a message, a message with a cause, or only a cause.
 */
package com.amazon.dp.fbcontacts.exceptions;

/**
 * An exception thrown when syncing a page of contacts.
 *
 */
public class SyncPageFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public SyncPageFailedException(final String message) {
        super(message);
    }

    public SyncPageFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public SyncPageFailedException(final Throwable cause) {
        super(cause);
    }
}
