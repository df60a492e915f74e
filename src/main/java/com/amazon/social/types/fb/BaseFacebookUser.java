/*
 * Models a user with a raw contact id, id, names and picture URL. A user can be built from JSON by
 * valueOf and passed between Android components as a Parcelable. Users sort by first name and then
 * last name, and are matched by id and name. The setters turn null into an empty string, which
 * together with the empty-string field defaults keeps compareTo and the string join in hashCode
 * working. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.amazon.social.types.fb;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.snds.util.JSONUtils;

import org.json.JSONObject;

public class BaseFacebookUser extends BaseFacebookObject implements Comparable<BaseFacebookUser>, Parcelable {

    /** Standard Log Tag */
    private static final String LOG_TAG = BaseFacebookUser.class.getName();

    /**
     * Stays 0 unless setRawContactId is called; valueOf does not set it, but the parcel carries
     * it.
     */
    protected long mRawContactId = 0;
    protected String mName = "";
    protected String mFirstName = "";
    protected String mLastName = "";
    protected String mPictureUrl = "";

    /**
     * Used by Android to rebuild instances from a Parcel; the private constructor does the actual
     * reading.
     */
    public static final Parcelable.Creator<BaseFacebookUser> CREATOR = new Parcelable.Creator<BaseFacebookUser>() {
        private final String CREATOR_LOG_TAG = Parcelable.Creator.class.getName();

        public BaseFacebookUser createFromParcel(Parcel in) {
            Log.d(CREATOR_LOG_TAG, "Creating BaseFacebookUser from parcel");
            return new BaseFacebookUser(in);
        }

        public BaseFacebookUser[] newArray(int size) {
            return new BaseFacebookUser[size];
        }
    };

    public BaseFacebookUser() {
        this.mId = "";
    }

    /**
     * Constructor reading from a parcel.
     *
     * @param in Parcel to read from.
     */
    private BaseFacebookUser(Parcel in) {
        Log.d(LOG_TAG, "Creating from Parcel");
        // Reads in exactly the order writeToParcel writes: the long raw contact id, then id, name,
        // first name, last name and picture URL. A change to either side must be mirrored in the
        // other.
        mRawContactId = in.readLong();
        mId = in.readString();
        mName = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mPictureUrl = in.readString();
    }

    public long getRawContactId() {
        return mRawContactId;
    }

    public String getName() {
        return mName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }


    public void setRawContactId(long rawContactId) {
        this.mRawContactId = rawContactId;
    }

    /**
     * Overridden so that null becomes an empty string, matching the default constructor.
     */
    @Override
    public void setId(String id) {
        this.mId = id != null ? id : "";
    }

    public void setName(String name) {
        this.mName = name != null ? name : "";
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName != null ? firstName : "";
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName != null ? lastName : "";
    }

    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl != null ? pictureUrl : "";
    }

    /**
     * Compare By First Name & Last Name
     */
    @Override
    public int compareTo(BaseFacebookUser another) {
        // Orders by first name and breaks ties with last name, using case-sensitive
        // String.compareTo. Id and name are not consulted, so two users both named Ann Lee compare
        // as 0 even with different ids.
        int comparison = mFirstName.compareTo(another.getFirstName());
        if ( comparison == 0) {
            comparison = mLastName.compareTo(another.getLastName());
        }
        return comparison;
    }

    @Override
    public int hashCode() {
        // Hashes the joined id and name, so id 12 and name Ann hash as the string 12Ann, and
        // objects equal under equals share a hash.
        return (mId + mName).hashCode();
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if (other != null && other instanceof BaseFacebookUser) {
            if(other == this) {
                result = true;
            } else  {
                final BaseFacebookUser otherFbContact = (BaseFacebookUser) other;
                // Compares id and name with a null check on each side; first name, last name and
                // picture do not count.
                result = (mId == null ? otherFbContact.getId() == null : mId.equals(otherFbContact.getId()))
                        && (mName == null ? otherFbContact.getName() == null : mName.equals(otherFbContact.getName()));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        output.append("Id:").append(mId).append(", ");
        output.append("Name:").append(mName).append(", ");
        output.append("FirstName:").append(mFirstName).append(", ");
        output.append("LastName:").append(mLastName).append(", ");
        return output.toString();
    }

    public static BaseFacebookUser valueOf(JSONObject userAsJSON) {
        Log.d(LOG_TAG, "Creating from JSON");
        final String id = JSONUtils.optStringWrapper(userAsJSON, "id");
        final String name = JSONUtils.optStringWrapper(userAsJSON, "name");
        final String firstName = JSONUtils.optStringWrapper(userAsJSON, "first_name");
        final String lastName = JSONUtils.optStringWrapper(userAsJSON, "last_name");
        String pictureUrl = "";

        // Get picture url from a nested picture.data object.
        final JSONObject pictureObj = userAsJSON.optJSONObject("picture");
        // Takes the URL from picture.data.url when picture is an object holding a data object.
        if (pictureObj != null && !pictureObj.equals(JSONObject.NULL)) {
            final JSONObject pictureData = pictureObj.optJSONObject("data");
            if (pictureData != null) {
                pictureUrl = JSONUtils.optStringWrapper(pictureData, "url");
            }
        }

        // If picture is still empty, fall back to a plain picture field.
        if (TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = JSONUtils.optStringWrapper(userAsJSON, "picture");
        }

        // Setters are used rather than direct field writes so that null values from the JSON
        // become empty strings.
        final BaseFacebookUser output = new BaseFacebookUser();
        output.setId(id);
        output.setName(name);
        output.setFirstName(firstName);
        output.setLastName(lastName);
        output.setPictureUrl(pictureUrl);
        return output;
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mRawContactId);
        out.writeString(mId);
        out.writeString(mName);
        out.writeString(mFirstName);
        out.writeString(mLastName);
        out.writeString(mPictureUrl);
    }
}
