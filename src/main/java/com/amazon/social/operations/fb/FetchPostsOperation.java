/*
 * Fetches one page of Facebook posts, either a given user's own posts or the current user's
 * newsfeed. It does this by sending a Graph API GET through the SNDS request helper inherited from
 * BaseFacebookOperation and turning each returned entry into a FacebookPost. Both public fetch
 * methods build the same parameters from the shared static field list and pass the raw reply to
 * parsePostList, which unwraps the envelope data.response and returns its inner data array. A null
 * result means the reply or its envelope was empty, while a missing inner array surfaces as
 * JSONException. Entries that fail to parse are counted in metrics and skipped.
 */
package com.amazon.social.operations.fb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.snds.exceptions.SyncPageFailedException;
import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.social.types.fb.FacebookPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPostsOperation extends BaseFacebookOperation {

    private static final String TAG = FetchPostsOperation.class.getName();

    private static final String METRIC_SOURCE = FetchPostsOperation.class.getSimpleName();

    /**
     * Built once at class load and read by both fetch methods; nothing changes it afterwards, so
     * every request asks for the same 23 fields in this order.
     */
    private static final List<String> sStandardPostFields = initializePostFields();

    public FetchPostsOperation(final Context context) {
        super(context);
    }

    /** 
     * Using the Graph API, get the recent posts for a given Facebook user
     *  
     * @param facebookUserID
     * @param offset
     * @param limit
     * @return List of FacebookPosts
     * @throws JSONException
     */
    public List<FacebookPost> fetchFacebookUserPosts(final String facebookUserID,
            final int offset, final int limit) throws JSONException, SyncPageFailedException {
        // Starts empty, so a reply whose data array is empty yields an empty list rather than
        // null; null is kept for an empty reply or envelope.
        List<FacebookPost> result = new ArrayList<FacebookPost>();
        // Start time handed to recordDuration below; the timer is recorded only when a non-empty
        // reply was parsed, so empty or unparsable replies leave no duration.
        long now = System.nanoTime();
        String metricName = "GetPostsFromFacebookTimer";
        StringBuffer fields = new StringBuffer();
        // Joins the field names with commas, e.g. "id,from,...,status_type"; the trailing comma is
        // then dropped, which relies on the field list never being empty.
        for (String field : sStandardPostFields) {
            fields.append(field).append(",");
        }
        // Remove last comma
        fields.deleteCharAt(fields.length() - 1);
        JSONObject parametersObj = new JSONObject();
        parametersObj.put("fields", fields);
        // Offset and limit go out as decimal strings, so offset 50 with limit 25 skips the first
        // 50 posts and asks for up to 25 more.
        parametersObj.put("offset", Integer.toString(offset));
        parametersObj.put("limit", Integer.toString(limit));
        // The user ID becomes the path prefix, e.g. ID 12345 gives "12345/posts".
        String requestPath = facebookUserID + "/posts";
        String response = makeSNDSFacebookGraphAPIGetRequest(requestPath, parametersObj);
        if (TextUtils.isEmpty(response)) {
            Log.e(TAG, "Empty response from SNDS");
            result = null;
        } else {
            JSONArray posts = parsePostList(response);
            // parsePostList returns null when the envelope lacks data or data.response; that case
            // returns at once, without recording the duration metric.
            if (posts == null) {
                return null;
            }
            Log.d(TAG, "getFacebookUserPosts FBid=" + facebookUserID + ", offset=" + offset
                    + ", limit=" + limit + " retrieved " + posts.length()
                    + " in the current pagination request.");
            for (int i = 0; i < posts.length(); i++) {
                // We will parse most of them but if anything is wrong, log and
                // continue with the next one
                try {
                    // A non-object entry or a FacebookPost.valueOf failure throws JSONException
                    // here, so one bad post costs one failure count and is skipped; the returned
                    // list can be shorter than posts.length().
                    JSONObject postAsJSON = posts.getJSONObject(i);
                    FacebookPost facebookPost = FacebookPost.valueOf(postAsJSON);
                    result.add(facebookPost);
                    Log.d(TAG, "added post to list : " + facebookPost.toString());
                } catch (JSONException e) {
                    AmazonMetricsUtil.recordCount(METRIC_SOURCE, "GetPostsFromFacebookFailure", 1);
                    Log.w(TAG, "Fail to parse one fetched post, continue with the next one", e);
                }
            }
            AmazonMetricsUtil.recordDuration(METRIC_SOURCE, metricName, now);
        }
        return result;
    }

    /**
     * Using the Graph API, fetch the current user's Facebook newsfeed posts
     * 
     * @param offset
     * @param limit
     * @return a list of posts
     * @throws JSONException
     * @throws SyncPageFailedException
     */
    public List<FacebookPost> fetchFacebookNewsfeedPosts(final int offset, final int limit)
            throws JSONException, SyncPageFailedException {
        // Same flow as fetchFacebookUserPosts, differing only in the fixed me/home path and the
        // log text; a change to request building or parsing usually has to be made in both.
        List<FacebookPost> result = new ArrayList<FacebookPost>();
        long now = System.nanoTime();
        String metricName = "GetPostsFromFacebookTimer";
        StringBuffer fields = new StringBuffer();
        for (String field : sStandardPostFields) {
            fields.append(field).append(",");
        }
        // Remove last comma
        fields.deleteCharAt(fields.length() - 1);
        JSONObject parametersObj = new JSONObject();
        parametersObj.put("fields", fields);
        parametersObj.put("offset", Integer.toString(offset));
        parametersObj.put("limit", Integer.toString(limit));
        // me/home is the Graph API path of the signed-in user's newsfeed, so no user ID is taken.
        String response = makeSNDSFacebookGraphAPIGetRequest("me/home", parametersObj);
        if (TextUtils.isEmpty(response)) {
            Log.e(TAG, "Empty response from SNDS");
            result = null;
        } else {
            JSONArray posts = parsePostList(response);
            if (posts == null) {
                return null;
            }
            Log.d(TAG, "getFacebookNewsfeedPosts offset=" + offset + ", limit=" + limit
                    + " retrieved " + posts.length() + " in the current pagination request.");
            // We will parse most of them but if anything is wrong, log and
            // continue with the next one
            for (int i = 0; i < posts.length(); i++) {
                try {
                    JSONObject postAsJSON = posts.getJSONObject(i);
                    FacebookPost facebookPost = FacebookPost.valueOf(postAsJSON);
                    result.add(facebookPost);
                    Log.d(TAG, "added post to list : " + facebookPost.toString());
                } catch (JSONException e) {
                    AmazonMetricsUtil.recordCount(METRIC_SOURCE, "GetPostsFromFacebookFailure", 1);
                    Log.w(TAG, "Fail to parse one fetched post, continue with the next one", e);
                }
            }
            AmazonMetricsUtil.recordDuration(METRIC_SOURCE, metricName, now);
        }
        return result;
    }

    /**
     * Unwraps two JSON layers: the outer reply holds an object under data whose response member is
     * itself a JSON string, and that string's data array holds the posts. An absent data object or
     * empty response string gives null; an absent inner array throws JSONException, as does
     * unparsable JSON at either layer.
     */
    private JSONArray parsePostList(final String response) throws JSONException {
        JSONArray posts = null;
        JSONObject dataObj = new JSONObject(response).optJSONObject("data");
        if (dataObj == null) {
            Log.e(TAG, "Empty data JSON from SNDS");
        } else {
            String fbResponseString = dataObj.optString("response");
            if (TextUtils.isEmpty(fbResponseString)) {
                Log.e(TAG, "Empty response JSON from SNDS");
            } else {
                posts = new JSONObject(fbResponseString).optJSONArray("data");
                if (posts == null) {
                    throw new JSONException("Missing expected 'data' key in friends list");
                }
            }
        }
        return posts;
    }

    /**
     * Field names joined into the fields parameter of every post request; adding a name here
     * widens both the user-posts and the newsfeed requests.
     */
    private static List<String> initializePostFields() {
        List<String> fields = new ArrayList<String>();
        fields.add("id");
        fields.add("from");
        fields.add("to");
        fields.add("message");
        fields.add("message_tags");
        fields.add("picture");
        fields.add("link");
        fields.add("name");
        fields.add("description");
        fields.add("caption");
        fields.add("source");
        fields.add("properties");
        fields.add("icon");
        // The type of post (link, photo, etc.)
        fields.add("type");
        fields.add("place");
        fields.add("story");
        fields.add("story_tags");
        fields.add("with_tags");
        fields.add("object_id");
        fields.add("created_time");
        fields.add("updated_time");
        fields.add("shares");
        fields.add("status_type");
        return fields;
    }

}
