/*
 * Base class holding the string id that the album, audience and user types inherit.
 */
package com.amazon.social.types.fb;

public class BaseFacebookObject {

    protected String mId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }
}
