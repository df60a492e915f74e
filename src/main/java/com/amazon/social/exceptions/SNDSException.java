package com.amazon.social.exceptions;

/**
 * This exception signifies that an error occurred during the SNDS processing.
 *
 */
public class SNDSException extends SocialNetworkException {
    private String mType;
    
    /**
     * Argument order differs from the superclass constructor, so message and social network code
     * swap places when forwarded.
     */
    public SNDSException(final String type, final String amazonErrorCode, final String message, final String socialNetworkErrorCode) {
        super(amazonErrorCode, socialNetworkErrorCode, message);
        this.mType = type;
    }
    
    public SNDSException() {
        this("", "", "", "");
    }
    
    public String getType() {
        return mType;
    }
}
