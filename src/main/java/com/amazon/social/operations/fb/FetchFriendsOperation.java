/*
 * Fetches pages of the current user's Facebook friends through SNDS and turns them into
 * FacebookUser objects. Each public method notes a start time and calls fetchGraphFriendsPage (a
 * Graph read of me/friends) or fetchFqlPage (an FQL query). Both build request parameters and pass
 * them to fetchPage, which sends the read through the inherited makeSNDSFacebookGraphAPIGetRequest
 * and unwraps the friends array. toUsers then parses each element, telling FacebookUser whether it
 * carries Graph field names or FQL column names. The duration metric is recorded only when a page
 * succeeds, and the photo methods write into a map the caller supplies.
 */
package com.amazon.social.operations.fb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.snds.Constants;
import com.amazon.social.snds.exceptions.SyncPageFailedException;
import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.social.types.fb.FacebookUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the current user's Facebook friends through SNDS: the full list and the
 * photo urls by Graph reads of me/friends, the friends updated since a time by FQL.
 */
public class FetchFriendsOperation extends BaseFacebookOperation {

    private static final String TAG = FetchFriendsOperation.class.getName();

    /**
     * Source name sent with every duration and failure metric of this class, in both success and
     * failure paths.
     */
    private static final String METRIC_SOURCE = FetchFriendsOperation.class.getSimpleName();

    /** Graph fields of a full friend profile. */
    private static final String GRAPH_FRIEND_FIELDS = "id,name,first_name,middle_name,last_name,"
            + "email,mobile_phone,birthday,website,location,work,updated_time,picture"
            + Constants.FACEBOOK_PICTURE_SIZE_REQUEST;

    /** FQL columns of a full friend profile. */
    private static final String FQL_FRIEND_FIELDS = "uid, name, first_name, middle_name, last_name, "
            + "email, mobile_phone, birthday, website, current_location, work, profile_update_time";

    /** FQL columns kept in cache mode. */
    private static final String FQL_MINIMAL_FRIEND_FIELDS = "uid, name, profile_update_time";

    public FetchFriendsOperation(final Context context) {
        super(context);
    }

    /**
     * Using the Graph API, get one page of the current user's friends.
     */
    public List<FacebookUser> fetchFacebookFriends(final int offset, final int limit)
            throws JSONException, SyncPageFailedException {
        // Passed to recordDuration once the page is parsed. If the fetch or parse throws, no
        // duration is recorded; fetchPage records a failure only for an empty or missing envelope.
        final long start = System.nanoTime();
        final JSONArray friends = fetchGraphFriendsPage(GRAPH_FRIEND_FIELDS, offset, limit,
                AmazonMetricsUtil.GET_FRIENDS_FROM_FACEBOOK_ERROR);
        // false because the Graph read returns Graph field names, such as id rather than FQL's
        // uid.
        final List<FacebookUser> result = toUsers(friends, false);
        AmazonMetricsUtil.recordDuration(METRIC_SOURCE,
                AmazonMetricsUtil.GET_FRIENDS_FROM_FACEBOOK_TIMER, start);
        return result;
    }

    /**
     * Using FQL, get one page of the friends whose profile changed after lastUpdateTime.
     */
    public List<FacebookUser> fetchUpdatedFacebookFriends(final int offset, final int limit,
            final long lastUpdateTime) throws JSONException, SyncPageFailedException {
        final long start = System.nanoTime();
        // Unlike the Graph read, this filters on update time, so an unchanged friend list can
        // yield an empty page.
        final JSONArray friends = fetchFqlPage(FQL_FRIEND_FIELDS, offset, limit, lastUpdateTime,
                AmazonMetricsUtil.UPDATE_FRIENDS_FROM_FACEBOOK_ERROR);
        // true because FQL rows use column names such as uid and profile_update_time.
        final List<FacebookUser> result = toUsers(friends, true);
        AmazonMetricsUtil.recordDuration(METRIC_SOURCE,
                AmazonMetricsUtil.UPDATE_FRIENDS_FROM_FACEBOOK_TIMER, start);
        return result;
    }

    /**
     * Same as fetchUpdatedFacebookFriends, with only the id, name and update time (cache mode).
     */
    public List<FacebookUser> fetchUpdatedFacebookFriendsMinimal(final int offset,
            final int limit, final long lastUpdateTime)
            throws JSONException, SyncPageFailedException {
        final long start = System.nanoTime();
        // Requests only the three cache-mode columns; the other FacebookUser fields stay unset
        // after parsing.
        final JSONArray friends = fetchFqlPage(FQL_MINIMAL_FRIEND_FIELDS, offset, limit,
                lastUpdateTime, AmazonMetricsUtil.GET_MIN_FRIENDS_FACEBOOK_ERROR);
        final List<FacebookUser> result = toUsers(friends, true);
        AmazonMetricsUtil.recordDuration(METRIC_SOURCE,
                AmazonMetricsUtil.GET_MIN_FRIENDS_FACEBOOK_TIMER, start);
        return result;
    }

    /**
     * Puts the large profile photo url of each friend of the page into uidToPhotoUrl.
     *
     * @return true, the page was fetched
     */
    public boolean fetchFacebookFriendsPhoto(final int offset, final int limit,
            final Map<String, String> uidToPhotoUrl)
            throws JSONException, SyncPageFailedException {
        // Same Graph read as the thumbnail variant; only the picture size suffix and the error
        // metric differ.
        return fetchPhotoUrls(Constants.FACEBOOK_PICTURE_SIZE_REQUEST, offset, limit,
                uidToPhotoUrl, AmazonMetricsUtil.GET_FACEBOOK_FRIENDS_PHOTO_URL_ERROR);
    }

    /**
     * Puts the thumbnail profile photo url of each friend of the page into uidToPhotoUrl.
     *
     * @return true, the page was fetched
     */
    public boolean fetchFacebookFriendsThumbnailPhoto(final int offset, final int limit,
            final Map<String, String> uidToPhotoUrl)
            throws JSONException, SyncPageFailedException {
        return fetchPhotoUrls(Constants.FACEBOOK_THUMBNAIL_SIZE_REQUEST, offset, limit,
                uidToPhotoUrl, AmazonMetricsUtil.GET_FRIEND_SMALL_PICTURE_FACEBOOK_ERROR);
    }

    private boolean fetchPhotoUrls(final String sizeRequest, final int offset, final int limit,
            final Map<String, String> uidToPhotoUrl, final String errorMetric)
            throws JSONException, SyncPageFailedException {
        final long start = System.nanoTime();
        // Asks only for the id and the picture with the requested size suffix appended, keeping
        // the page small.
        final JSONArray friends = fetchGraphFriendsPage(
                Constants.FACEBOOK_ID + "," + Constants.FACEBOOK_USER_PICTURE + sizeRequest,
                offset, limit, errorMetric);
        // A friend id already in the map is overwritten, so the latest page wins for a repeated
        // id.
        for (FacebookUser friend : toUsers(friends, false)) {
            uidToPhotoUrl.put(friend.getId(), friend.getPictureUrl());
        }
        AmazonMetricsUtil.recordDuration(METRIC_SOURCE,
                AmazonMetricsUtil.GET_PHOTO_URL_FACEBOOK_TIMER, start);
        // Always true when reached; every failure leaves as an exception instead.
        return true;
    }

    private JSONArray fetchGraphFriendsPage(final String fields, final int offset,
            final int limit, final String errorMetric)
            throws JSONException, SyncPageFailedException {
        final JSONObject parametersObj = new JSONObject();
        parametersObj.put(Constants.FIELDS_KEY, fields);
        // Sent as decimal strings; for example offset 200 and limit 100 skip 200 friends and ask
        // for the next 100.
        parametersObj.put(Constants.OFFSET, Integer.toString(offset));
        parametersObj.put(Constants.LIMIT, Integer.toString(limit));
        return fetchPage(Constants.FACEBOOK_ME + "/" + Constants.FACEBOOK_FRIENDS, parametersObj,
                errorMetric);
    }

    private JSONArray fetchFqlPage(final String fields, final int offset, final int limit,
            final long lastUpdateTime, final String errorMetric)
            throws JSONException, SyncPageFailedException {
        // Example: fields "uid, name, profile_update_time", limit 100, offset 200, lastUpdateTime
        // 0 give "... AND profile_update_time > 0 LIMIT 100 OFFSET 200". The comparison is strict,
        // so a profile updated exactly at lastUpdateTime is left out.
        final String fql = "SELECT " + fields + " FROM user"
                + " WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())"
                + " AND profile_update_time > " + lastUpdateTime
                + " LIMIT " + limit + " OFFSET " + offset;
        final JSONObject parametersObj = new JSONObject();
        parametersObj.put(Constants.FQL_KEY, fql);
        return fetchPage(Constants.FQL_PATH, parametersObj, errorMetric);
    }

    /**
     * Unwraps {"data":{"response":"{\"data\":[...]}"}}. A page that can't be fetched, or whose
     * envelope is missing, throws SyncPageFailedException; a Graph answer without its data array
     * throws JSONException.
     */
    private JSONArray fetchPage(final String path, final JSONObject parameters,
            final String errorMetric) throws JSONException, SyncPageFailedException {
        // Null when the SNDS request hit an IOException, which makes the check below throw
        // SyncPageFailedException.
        final String response = makeSNDSFacebookGraphAPIGetRequest(path, parameters);
        String fbResponseString = null;
        if (!TextUtils.isEmpty(response)) {
            // optJSONObject gives null and optString gives an empty string when the key is
            // missing, so a malformed envelope reaches the same empty check as a failed request. A
            // response that is not JSON at all throws JSONException from the constructor instead.
            final JSONObject dataObj = new JSONObject(response).optJSONObject(Constants.SNDS_DATA);
            if (dataObj != null) {
                fbResponseString = dataObj.optString(Constants.FACEBOOK_RESPONSE_KEY);
            }
        }
        // Covers a null response, a missing data object, and a missing or empty response string,
        // all counted under the caller's error metric.
        if (TextUtils.isEmpty(fbResponseString)) {
            AmazonMetricsUtil.recordFailure(METRIC_SOURCE, errorMetric);
            throw new SyncPageFailedException("Could not fetch friends page from SNDS, path="
                    + path + ", parameters=" + parameters);
        }
        // The inner Graph answer is itself JSON text nested inside the SNDS envelope, so it is
        // parsed a second time here.
        final JSONArray friends = new JSONObject(fbResponseString)
                .optJSONArray(Constants.FACEBOOK_DATA);
        if (friends == null) {
            throw new JSONException("Missing expected 'data' key in friends list");
        }
        Log.d(TAG, "Fetched " + friends.length() + " friends from " + path);
        return friends;
    }

    private static List<FacebookUser> toUsers(final JSONArray friends, final boolean fqlResult)
            throws JSONException {
        final List<FacebookUser> result = new ArrayList<FacebookUser>();
        // An empty array yields an empty list. A non-object element throws JSONException and
        // discards the whole page, including friends already parsed.
        for (int i = 0; i < friends.length(); i++) {
            result.add(FacebookUser.valueOf(friends.getJSONObject(i), fqlResult));
        }
        return result;
    }
}
