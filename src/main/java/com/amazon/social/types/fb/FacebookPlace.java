/*
 * Builds a place value from a JSON object through valueOf, which alone fills the fields, after
 * which callers read them through the getters. The name, category and id are read from the top
 * level, while street, city, state, country, zip and coordinates come only from a nested location
 * object. toString renders every field so valueOf can log both its input and its result at debug
 * level.
 */
package com.amazon.social.types.fb;

import android.util.Log;

import com.amazon.social.snds.Constants;
import com.amazon.social.snds.util.JSONUtils;

import org.json.JSONObject;

/**
 * A Facebook place: its id, name, category and location.
 */
public class FacebookPlace extends BaseFacebookObject {

    /**
     * Tag for the debug line that valueOf writes for each place it parses.
     */
    private static final String TAG = FacebookPlace.class.getName();

    /**
     * Text fields start as "", so a place whose JSON has no location object still returns non-null
     * street, city, state, country and zip.
     */
    private String mName = "";
    private String mCategory = "";
    private String mStreet = "";
    private String mCity = "";
    private String mState = "";
    private String mCountry = "";
    private String mZip = "";
    /**
     * Coordinates stay 0 when there is no location object, and valueOf also falls back to 0 when
     * the location object lacks either key.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;

    /**
     * Sets the inherited id to "" so a newly built place has an empty id rather than an unset one
     * until valueOf calls setId.
     */
    public FacebookPlace() {
        mId = "";
    }

    public String getName() {
        return mName;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getZip() {
        return mZip;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Convert a JSON representation of a place to a FacebookPlace. Missing fields stay "" or 0.
     *
     * @return the place, or null when placeAsJSON is null (a post without a place)
     */
    public static FacebookPlace valueOf(JSONObject placeAsJSON) {
        // A null input is passed through as null rather than as an empty place, so callers must
        // check the result before using it.
        if (placeAsJSON == null) {
            return null;
        }
        final FacebookPlace result = new FacebookPlace();
        // The id goes through the base class's setter, while the other fields are assigned
        // directly because valueOf is inside this class.
        result.setId(JSONUtils.optStringWrapper(placeAsJSON, Constants.FACEBOOK_PLACE_ID));
        result.mName = JSONUtils.optStringWrapper(placeAsJSON, Constants.FACEBOOK_PLACE_NAME);
        result.mCategory = JSONUtils.optStringWrapper(placeAsJSON,
                Constants.FACEBOOK_PLACE_CATEGORY);
        // optJSONObject gives null when the key is absent or its value is not an object; the whole
        // address block is then skipped and keeps its defaults.
        final JSONObject location = placeAsJSON.optJSONObject(Constants.FACEBOOK_PLACE_LOCATION);
        if (location != null) {
            result.mStreet = JSONUtils.optStringWrapper(location, Constants.FACEBOOK_LOCATION_STREET);
            result.mCity = JSONUtils.optStringWrapper(location, Constants.FACEBOOK_LOCATION_CITY);
            result.mState = JSONUtils.optStringWrapper(location, Constants.FACEBOOK_LOCATION_STATE);
            result.mCountry = JSONUtils.optStringWrapper(location,
                    Constants.FACEBOOK_LOCATION_COUNTRY);
            result.mZip = JSONUtils.optStringWrapper(location, Constants.FACEBOOK_LOCATION_ZIP);
            // optDouble is given 0 as its fallback, so a missing or non-numeric latitude or
            // longitude reads as 0 instead of NaN.
            result.mLatitude = location.optDouble(Constants.FACEBOOK_LOCATION_LATITUDE, 0);
            result.mLongitude = location.optDouble(Constants.FACEBOOK_LOCATION_LONGITUDE, 0);
        }
        // Logs the raw JSON beside the parsed place, and the place is rendered through toString
        // below.
        Log.d(TAG, "valueOf input=" + placeAsJSON + ", output=" + result);
        return result;
    }

    @Override
    public String toString() {
        // Joins the fields as "Key:value" pairs separated by ", " with no trailing separator; a
        // place with only an id of 7 renders as "Id:7, Name:, … Latitude:0.0, Longitude:0.0",
        // because doubles print with a decimal point.
        StringBuilder sb = new StringBuilder();
        sb.append("Id:").append(mId).append(", ");
        sb.append("Name:").append(mName).append(", ");
        sb.append("Category:").append(mCategory).append(", ");
        sb.append("Street:").append(mStreet).append(", ");
        sb.append("City:").append(mCity).append(", ");
        sb.append("State:").append(mState).append(", ");
        sb.append("Country:").append(mCountry).append(", ");
        sb.append("Zip:").append(mZip).append(", ");
        sb.append("Latitude:").append(mLatitude).append(", ");
        sb.append("Longitude:").append(mLongitude);
        return sb.toString();
    }
}
