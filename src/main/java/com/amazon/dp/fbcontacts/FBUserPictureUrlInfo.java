package com.amazon.dp.fbcontacts;

/**
 * Simple wrapper class to package up 3 pieces of information: the facebook id,
 * rawContactId and the picture URL.
 */
public class FBUserPictureUrlInfo {
	/** For an individual friend_id, FacebookID. */
    private  String mFacebookId;
    /** The URL of the picture */
    private  String mPictureUrl;
    /** The rawContactId of the contact for which sync is being done */
    private Long mRawContactId;

    /**
     * The raw contact id may be null.
     */
    public FBUserPictureUrlInfo(String facebookId, Long rawContactId, String pictureUrl) {
        this.mFacebookId = facebookId;
        this.mRawContactId = rawContactId;
        this.mPictureUrl = pictureUrl;
    }

    public String getPictureUrl() {
        return this.mPictureUrl;
    }

    public String getFacebookId() {
        return this.mFacebookId;
    }

    public Long getRawContactId() {
    	return this.mRawContactId;
    }

    public void setRawContactId(final long rawContactId) {
    	this.mRawContactId = rawContactId;
    }

    @Override
    public String toString() {
        // Only the raw contact id and the URL are printed; the Facebook id is left out.
        return "RawContactId=" + this.mRawContactId + ", URL=" + this.mPictureUrl;
    }
}
