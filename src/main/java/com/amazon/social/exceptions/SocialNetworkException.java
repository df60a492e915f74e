/*
 * Defines an exception that carries an Amazon error code, a social network error code and a
 * message, each replaced by an empty string when null. The getters and toString therefore never
 * return or print null.
 */
package com.amazon.social.exceptions;

/**
 * This exception signifies that an error occurred during the SNDS processing.
 *
 */
public class SocialNetworkException extends Exception {

    protected String mAmazonErrorCode;
    
    protected String mMessage;
    
    protected String mSocialNetworkErrorCode;
    
    /**
     * Parameter order is Amazon code, social network code, then message, which differs from the
     * order of the subclass constructor that delegates here.
     */
    public SocialNetworkException(final String amazonErrorCode, 
            final String socialNetworkErrorCode, 
            final String message) {
        this.mAmazonErrorCode = (amazonErrorCode == null) ? "" : amazonErrorCode;
        this.mMessage = (message == null) ? "" : message;
        this.mSocialNetworkErrorCode = (socialNetworkErrorCode == null) ? "" : socialNetworkErrorCode;
    }
    
    public String getAmazonErrorCode() {
        return mAmazonErrorCode;
    }
    
    public String getSocialNetworkErrorCode() {
        return mSocialNetworkErrorCode;
    }
    
    /**
     * The implicit super() stores no detail message, so this override is what makes the message
     * reach callers.
     */
    @Override
	public String getMessage() {
        return mMessage;
    }
    
    @Override
	public String toString() {
        final StringBuffer sb = new StringBuffer();
        return sb.append("SocialNetworkException")
            .append(" SocialNetworkErrorCode=[").append(mSocialNetworkErrorCode).append("]")
            .append(" Message=[").append(mMessage).append("]")
            .append(" AmazonErrorCode=[").append(mAmazonErrorCode).append("]")
            .toString();
    }
}
