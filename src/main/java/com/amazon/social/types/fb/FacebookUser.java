/*
 * Builds a Facebook user profile from a JSON response in either of two key layouts, holds contact
 * and work fields on top of the inherited identity and name fields, and compares two profiles
 * field by field. valueOf reads each field, applies fallbacks for the phone and the picture URL,
 * then passes every value through the setters, which turn null into an empty string.
 * compareBasicProfile checks the names first, then the contact fields in a fixed order, and stops
 * at the first mismatch after logging which field failed. toString dumps every field for those log
 * messages.
 */
package com.amazon.social.types.fb;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.snds.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a Facebook user data object.
 */
public class FacebookUser extends BaseFacebookUser {
    private static final String TAG = FacebookUser.class.getName();
    private static final String METRIC_SOURCE = FacebookUser.class.getSimpleName();

    /**
     * The string fields start as empty strings, and their setters map null to "", so the getters
     * in this class hand back "" rather than null for missing values.
     */
    private String mMiddleName = "";
    private String mPhone = "";
    private String mEmail = "";
    private String mBirthday = "";
    private String mWebsite = "";
    private String mLocation = "";
    private long mUpdatedTime = 0;
    private String mWorkEmployer = "";
    private String mWorkPosition = "";
    private String mWorkLocation = "";
    /**
     * valueOf never sets this flag, so a parsed user is always not deleted until setIsDeleted is
     * called.
     */
    private boolean mIsDeleted = false;

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getLocation() {
        return mLocation;
    }

    public long getUpdatedTime() {
        return mUpdatedTime;
    }

    /**
     * @return the first company listed in the user's employment background
     */
    public String getWorkEmployer() {
        return mWorkEmployer;
    }

    /**
     * @return the job title from the first entry in the user's employment background
     */
    public String getWorkPosition() {
        return mWorkPosition;
    }

    /**
     * @return the location from the first entry in the user's employment background
     */
    public String getWorkLocation() {
        return mWorkLocation;
    }

    public boolean getIsDeleted() {
        return mIsDeleted;
    }

    public void setMiddleName(String middleName) {
        // The same null-to-empty rule appears in each string setter below; keep it when adding
        // fields so comparisons and getters stay consistent.
        mMiddleName = middleName == null? "" : middleName;
    }

    public void setEmail(String email) {
        mEmail = email == null? "" : email;
    }

    public void setPhone(String phone) {
        mPhone = phone == null? "" : phone;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday == null? "" : birthday;
    }

    public void setWebsite(String website) {
        mWebsite = website == null? "" : website;
    }

    public void setLocation(String location) {
        mLocation = location == null? "" : location;
    }

    /**
     * No normalisation happens here, so whatever optLongWrapper returned for the update time is
     * stored as is.
     */
    public void setUpdatedTime(long updatedTime) {
        mUpdatedTime = updatedTime;
    }

    public void setWorkEmployer(String workEmployer) {
        mWorkEmployer = workEmployer == null? "" : workEmployer;
    }

    public void setWorkPosition(String workPosition) {
        mWorkPosition = workPosition == null? "" : workPosition;
    }

    public void setWorkLocation(String workLocation) {
        mWorkLocation = workLocation == null? "" : workLocation;
    }

    public void setIsDeleted(boolean deleted) {
        mIsDeleted = deleted;
    }

    /**
     * Convert a JSON representation of a FacebookUser to a FacebookUser object
     */
    public static FacebookUser valueOf(JSONObject userAsJSON, boolean isFqlResult) {
        // isFqlResult switches the key names between the two response shapes: "uid" or "id" here,
        // "current_location" or "location" for the location, and "profile_update_time" or
        // "updated_time" for the update time.
        String id;
        // Only the key lookup differs between the two layouts; the value is stored through the
        // inherited setId like the other inherited fields.
        if (isFqlResult)
            id = JSONUtils.optStringWrapper(userAsJSON, "uid");
        else
            id = JSONUtils.optStringWrapper(userAsJSON, "id");
        String name = JSONUtils.optStringWrapper(userAsJSON, "name");
        String firstName  = JSONUtils.optStringWrapper(userAsJSON, "first_name");
        String lastName = JSONUtils.optStringWrapper(userAsJSON, "last_name");
        String middleName = JSONUtils.optStringWrapper(userAsJSON, "middle_name");
        String email = JSONUtils.optStringWrapper(userAsJSON, "email");

        // The first non-empty value wins among "mobile_phone", "cell" and "other_phone"; for
        // example, an empty "mobile_phone" with a non-empty "cell" stores the "cell" value, and
        // "other_phone" is never read.
        String phone = JSONUtils.optStringWrapper(userAsJSON, "mobile_phone");
        if (TextUtils.isEmpty(phone)) {
            phone = JSONUtils.optStringWrapper(userAsJSON, "cell");
        }
        if (TextUtils.isEmpty(phone)) {
            phone = JSONUtils.optStringWrapper(userAsJSON, "other_phone");
        }

        String birthday = JSONUtils.optStringWrapper(userAsJSON, "birthday");
        String website = JSONUtils.optStringWrapper(userAsJSON, "website");
        // Location stays "" when the location object is absent or not a JSON object, because only
        // its "name" member is read.
        String location = "";
        {
            JSONObject locationObj;
            if (isFqlResult) {
                locationObj = userAsJSON.optJSONObject("current_location");
            } else {
                locationObj = userAsJSON.optJSONObject("location");
            }
            if (locationObj != null) {
                location = JSONUtils.optStringWrapper(locationObj, "name");
            }
        }
        // Now the work arry
        JSONArray workArray = userAsJSON.optJSONArray("work");
        String workEmployer = "";
        String workLocation = "";
        String workPosition = "";
        // Only the first entry of the "work" array is used; later jobs are ignored, and an empty
        // or missing array leaves all three work fields as "".
        if (workArray != null && workArray.length() > 0) {
            JSONObject work = workArray.optJSONObject(0);
            // Each of employer, location and position is a nested object whose "name" is read, and
            // each one is checked on its own, so a missing employer still lets the position be
            // filled.
            if (work != null) {
                JSONObject employerObj = work.optJSONObject("employer");
                if (employerObj != null) {
                    workEmployer = JSONUtils.optStringWrapper(employerObj, "name");
                }
                JSONObject workLocationObj = work.optJSONObject("location");
                if (workLocationObj != null) {
                    workLocation = JSONUtils.optStringWrapper(workLocationObj, "name");
                }
                JSONObject positionObj = work.optJSONObject("position");
                if (positionObj != null) {
                    workPosition = JSONUtils.optStringWrapper(positionObj, "name");
                }
            }
        }
        // First try the url nested in the picture data object
        String pictureUrl = "";
        // optJSONObject yields null when "picture" is a plain string, so that case skips this
        // block and is picked up by the fallback below.
        JSONObject pictureObj = userAsJSON.optJSONObject("picture");
        if (pictureObj != null && !pictureObj.equals(JSONObject.NULL)) {
            JSONObject pictureData = pictureObj.optJSONObject("data");
            if (pictureData != null) {
                pictureUrl = JSONUtils.optStringWrapper(pictureData, "url");
            }
        }
        // If we can't find it, go to the simpler URL
        if (TextUtils.isEmpty(pictureUrl)) {
            // This covers responses where "picture" holds the URL directly instead of a nested
            // data object; for example, {"picture":"u"} reaches this line and stores "u".
            pictureUrl = JSONUtils.optStringWrapper(userAsJSON, "picture");
        }
        long updatedTime;
        if (isFqlResult)
            updatedTime = JSONUtils.optLongWrapper(userAsJSON, "profile_update_time");
        else
            updatedTime = JSONUtils.optLongWrapper(userAsJSON, "updated_time");

        // Everything is read first and only then applied through the setters, so each string field
        // gets the setters' null-to-empty handling.
        FacebookUser result = new FacebookUser();
        result.setId(id);
        result.setName(name);
        result.setFirstName(firstName);
        result.setMiddleName(middleName);
        result.setLastName(lastName);
        result.setEmail(email);
        result.setPhone(phone);
        result.setLocation(location);
        result.setBirthday(birthday);
        result.setWebsite(website);
        result.setPictureUrl(pictureUrl);
        result.setUpdatedTime(updatedTime);
        result.setWorkEmployer(workEmployer);
        result.setWorkPosition(workPosition);
        result.setWorkLocation(workLocation);
        Log.d(TAG, "valueOf input=" + userAsJSON + ", output=" + result);
        return result;
    }

    /**
     * Compares the basic profile/contact data between this user and another. Doesn't
     * include identifiers.
     *
     * @param other the FacebookUser to compare this one to.
     */
    public boolean compareBasicProfile(FacebookUser other) {
        // Stays false unless every check below passes; other must not be null, because its getters
        // are called without a check.
        boolean result = false;
        // An exact full-name match skips the part checks entirely; for example, equal names "Ann
        // Lee" pass even when the middle names differ, while "A. Lee" against "Ann Lee" passes
        // only if first, middle and last names all match.
        boolean exactNameMatch = TextUtils.equals(mName, other.getName());
        if (!exactNameMatch) {
            // Without an exact full name match, all the name parts must match.
            boolean firstNameMatch = TextUtils.equals(mFirstName, other.getFirstName());
            boolean middleNameMatch = TextUtils.equals(mMiddleName, other.getMiddleName());
            boolean lastNameMatch = TextUtils.equals(mLastName, other.getLastName());
            if (!firstNameMatch || !middleNameMatch || !lastNameMatch) {
                Log.d(TAG, "Failed named comparison; this: " + this
                        + ", other: "+ other);
                return result;
            }
        }
        // The fields are tested in this order and only the first mismatch is logged; id, raw
        // contact id, update time and the deleted flag are never compared, so two profiles can
        // match while those differ.
        if (!TextUtils.equals(mPhone, other.getPhone())) {
            Log.d(TAG, "Failed phone comparison");
        } else if (!TextUtils.equals(mEmail, other.getEmail())) {
            Log.d(TAG, "Failed email comparison");
        } else if (!TextUtils.equals(mBirthday, other.getBirthday())) {
            Log.d(TAG, "Failed birthday comparison");
        } else if (!TextUtils.equals(mWebsite, other.getWebsite())) {
            Log.d(TAG, "Failed website comparison");
        } else if (!TextUtils.equals(mLocation, other.getLocation())) {
            Log.d(TAG, "Failed location comparison");
        } else if (!TextUtils.equals(mWorkEmployer, other.getWorkEmployer())) {
            Log.d(TAG, "Failed employer comparison");
        } else if (!TextUtils.equals(mWorkPosition, other.getWorkPosition())) {
            Log.d(TAG, "Failed work position comparison");
        } else if (!TextUtils.equals(mWorkLocation, other.getWorkLocation())) {
            Log.d(TAG, "Failed work location comparison");
        } else if (!TextUtils.equals(mPictureUrl, other.getPictureUrl())) {
            Log.d(TAG, "Failed photo comparison: " + mPictureUrl + " vs: " + other.getPictureUrl());
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Prints all the data fields of this object as a string, for dumping to logs
     */
    @Override
    public String toString() {
        // Includes the raw contact id and the deleted flag, which compareBasicProfile ignores, so
        // the failed-name log shows the full state of both users.
        StringBuilder sb = new StringBuilder();
        sb.append("RawContactId:").append(mRawContactId).append(", ");
        sb.append("Id:").append(mId).append(", ");
        sb.append("Name:").append(mName).append(", ");
        sb.append("FirstName:").append(mFirstName).append(", ");
        sb.append("MiddleName:").append(mMiddleName).append(", ");
        sb.append("LastName:").append(mLastName).append(", ");
        sb.append("Phone:").append(mPhone).append(", ");
        sb.append("Email:").append(mEmail).append(", ");
        sb.append("Birthday:").append(mBirthday).append(", ");
        sb.append("Website:").append(mWebsite).append(", ");
        sb.append("Location:").append(mLocation).append(", ");
        sb.append("WorkEmployer:").append(mWorkEmployer).append(", ");
        sb.append("WorkPosition:").append(mWorkPosition).append(", ");
        sb.append("WorkLocation:").append(mWorkLocation).append(", ");
        sb.append("PictureUrl:").append(mPictureUrl).append(", ");
        sb.append("UpdatedTime:").append(mUpdatedTime).append(", ");
        sb.append("isDeleted:").append(mIsDeleted).append(", ");
        return sb.toString();
    }
}
