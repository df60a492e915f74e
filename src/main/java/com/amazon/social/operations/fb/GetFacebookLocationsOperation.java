/*
 * Searches Facebook places through the Graph API search endpoint, either around a location or by
 * name, and returns them as FacebookPlace objects. The request goes through the SNDS request
 * helper inherited from BaseFacebookOperation. The reply is unwrapped in two layers: data.response
 * is a JSON string whose data array holds the places. A failure flag, set on each early return or
 * JSONException, drives a finally block that records one Success or Failure count per reply, and
 * the search radius is per-instance state changed through setSearchRadius.
 */
package com.amazon.social.operations.fb;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.social.types.fb.FacebookPlace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFacebookLocationsOperation extends BaseFacebookOperation {

    private static final String TAG = GetFacebookLocationsOperation.class.getName();

    private static final String METRIC_SOURCE = GetFacebookLocationsOperation.class
            .getSimpleName();

    /**
     * 1 * 1000 gives 1000, the distance value sent when no place name is given.
     */
    private static final long FACEBOOK_DEFAULT_LOCATION_SEARCH_RADIUS = 1 * 1000L;

    private long mFacebookLocationSearchRadius = FACEBOOK_DEFAULT_LOCATION_SEARCH_RADIUS;

    public GetFacebookLocationsOperation(Context context) {
        super(context);
    }

    /**
     * A null place name makes this a distance-based search.
     */
    public List<FacebookPlace> getPlacesNearLocation(Location location) throws JSONException {
        return getPlacesByName(location, null);
    }

    /**
     * Sends center only for a non-null location, and distance only when placeName is empty. With a
     * query the radius is ignored and the timer is named FbGetPlacesByNameTimer. Returns null on
     * an empty body or a missing envelope part.
     */
    public List<FacebookPlace> getPlacesByName(Location location, String placeName)
            throws JSONException {
        String metricName = "FbGetPlacesNearLocationTimer";
        long now = System.nanoTime();

        JSONObject parametersObj = new JSONObject();
        if (location != null) {
            // Latitude and longitude are joined with a comma, e.g. 47.6 and -122.3 become
            // "47.6,-122.3"; with a null location no center is sent at all.
            String centerValue = String.valueOf(location.getLatitude()) + ","
                    + String.valueOf(location.getLongitude());
            Log.d(TAG, "Location is :" + centerValue);
            parametersObj.put("center", centerValue);
        }
        // A name search sends q and no distance, so the instance radius only affects nearby
        // searches; the timer name switches so the two kinds of search are timed apart.
        if (!TextUtils.isEmpty(placeName)) {
            parametersObj.put("q", placeName);
            metricName = "FbGetPlacesByNameTimer";
        } else {
            parametersObj.put("distance", String.valueOf(mFacebookLocationSearchRadius));
        }
        parametersObj.put("type", "place");
        // Counted before the request; the request itself runs outside the try, so anything it
        // throws leaves this count without a matching Success or Failure count.
        AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FB_GetFacebookLocations_Count");
        String response = makeSNDSFacebookGraphAPIGetRequest("search", parametersObj);
        List<FacebookPlace> facebookPlacesList = new ArrayList<FacebookPlace>();
        // Every early return and rethrow sets this first, so the finally block picks the Failure
        // counter; per-place parse errors do not set it.
        boolean failure = false;
        try {
            if (TextUtils.isEmpty(response)) {
                failure = true;
                Log.e(TAG, "Empty response from SNDS");
                return null;
            }
            JSONObject locationJSONResponse = new JSONObject(response);
            JSONObject dataJSON = locationJSONResponse.optJSONObject("data");
            if (dataJSON == null) {
                failure = true;
                Log.e(TAG, "Empty data JSON from SNDS");
                return null;
            }
            String fbResponseString = dataJSON.optString("response");
            if (TextUtils.isEmpty(fbResponseString)) {
                failure = true;
                Log.e(TAG, "Empty response JSON from SNDS");
                return null;
            }
            JSONObject fbResponseObject = new JSONObject(fbResponseString);
            JSONArray locationListJSON = fbResponseObject.optJSONArray("data");
            if (locationListJSON == null) {
                failure = true;
                throw new JSONException("Missing expected 'data' key");
            }
            Log.d(TAG, "Found " + locationListJSON.length() + " locations");
            for (int i = 0; i < locationListJSON.length(); i++) {
                // We will parse most of them but if anything is wrong, log and
                // continue with the next one
                try {
                    JSONObject locationAsJSON = locationListJSON.getJSONObject(i);
                    FacebookPlace facebookPlace = FacebookPlace.valueOf(locationAsJSON);
                    facebookPlacesList.add(facebookPlace);
                } catch (JSONException e) {
                    // A bad entry records the exception and is skipped, so the call still counts
                    // as Success with a shorter list.
                    AmazonMetricsUtil.recordException(METRIC_SOURCE, e);
                    Log.e(TAG, "Fail to parse one facebook place, continue with the next one", e);
                }
            }
        } catch (JSONException e) {
            failure = true;
            throw e;
        } finally {
            if (failure) {
                AmazonMetricsUtil
                        .recordCountIncrementByOne(METRIC_SOURCE, "FB_GetFacebookLocations_Failure");
            } else {
                AmazonMetricsUtil
                        .recordCountIncrementByOne(METRIC_SOURCE, "FB_GetFacebookLocations_Success");
            }
        }
        // Reached only on the success path, after finally, so null returns and thrown exceptions
        // record no duration.
        AmazonMetricsUtil.recordDuration(METRIC_SOURCE, metricName, now);
        return facebookPlacesList;
    }

    /**
     * Changes the distance for later nearby searches on this instance only; the value is sent as
     * given, with no range check.
     */
    public void setSearchRadius(long radiusInMeters) {
        mFacebookLocationSearchRadius = radiusInMeters;
    }

}
