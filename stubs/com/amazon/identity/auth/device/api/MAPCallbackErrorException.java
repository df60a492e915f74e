// Stand-in for the sign-in platform's callback error.
package com.amazon.identity.auth.device.api;

public class MAPCallbackErrorException extends Exception {
    public MAPCallbackErrorException(String message) {
        super(message);
    }
}
