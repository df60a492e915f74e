package com.amazon.social.operations.fb;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.snds.api.SNDSConstants;
import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.operations.BaseSocialOperation;
import com.amazon.social.operations.MakeMediaPostOperation;
import com.amazon.social.snds.Constants;
import com.amazon.social.snds.client.NetworkUtilities;
import com.amazon.social.snds.util.SNDSUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook setup shared by the fb operations: network type, federation context, post URL from a
 * publish answer, Graph reads through SNDS, publish request templates and media posts.
 */
public class BaseFacebookOperation extends BaseSocialOperation {

    private static final String TAG = BaseFacebookOperation.class.getName();

    public BaseFacebookOperation(final Context context) {
        super(context);
    }

    @Override
    protected SNDSConstants.SocialNetworkType getSocialNetworkType() {
        return SNDSConstants.SocialNetworkType.FACEBOOK;
    }

    /**
     * Returns the Facebook federation context sent to the SNDS Service.
     */
    @Override
    protected JSONObject getSocialNetworkContext() throws JSONException {
        final JSONObject socialNetworkContext = new JSONObject();
        socialNetworkContext.put(Constants.TYPE_KEY, Constants.FACEBOOK_CONTEXT_TYPE_VALUE);
        socialNetworkContext.put(Constants.APPSCOPE_KEY, getAppScope());
        Log.d(TAG, "getSocialNetworkContext: " + socialNetworkContext.toString());
        return socialNetworkContext;
    }

    /**
     * Reads the new post id from {"data":{"response":"{\"id\":...}"}}.
     *
     * @return URL of the Facebook post
     */
    @Override
    public URL getPostUrlFromResponse(final String response)
            throws JSONException, MalformedURLException {
        final String graphResponse = new JSONObject(response)
                .getJSONObject(Constants.SNDS_DATA).getString(Constants.FACEBOOK_RESPONSE_KEY);
        final String id = new JSONObject(graphResponse).getString(Constants.POST_ID_KEY);
        Log.d(TAG, "Facebook postId from snds response:" + id);
        return new URL(Constants.FACEBOOK_URL + id);
    }

    /**
     * Sends a Graph API read of path with the given parameters through SNDS.
     *
     * @return SNDS's answer text, or null when the request fails
     */
    protected String makeSNDSFacebookGraphAPIGetRequest(final String path,
            final JSONObject parameters) throws JSONException {
        final JSONObject snRequest = new JSONObject();
        snRequest.put(Constants.TYPE_KEY, Constants.FACEBOOK_GRAPH_GET_SNREQUEST_TYPE_VALUE);
        snRequest.put(Constants.FACEBOOK_GRAPH_REQUEST_PATH_KEY, path);
        snRequest.put(Constants.PARAMETERS, parameters);
        final JSONObject requestObj = new JSONObject();
        requestObj.put(Constants.CONTEXT_KEY, getSocialNetworkContext());
        requestObj.put(Constants.SNREQUEST_KEY, snRequest);
        final String request = requestObj.toString();

        HttpURLConnection conn = null;
        try {
            conn = createAndPrepareSNDSConnection();
            conn.setRequestProperty(Constants.X_AMZ_TARGET_KEY,
                    Constants.X_AMZ_TARGET_VALUE_GET_SOCIAL_NETWORK_DATA);
            Log.d(TAG, "Graph SNDS Request: " + request);
            conn.getOutputStream().write(request.getBytes(Constants.CHARSET_UTF8));
            conn.getOutputStream().close();
            final String response = new String(
                    NetworkUtilities.readInputStream(conn.getInputStream()), Constants.CHARSET_UTF8);
            Log.d(TAG, "Graph SNDS response: " + response);
            return response;
        } catch (IOException ioe) {
            Log.e(TAG, "Graph request failed, path=" + path + ": "
                    + SNDSUtils.handleSNDSIOException(conn, ioe));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * @param audience a Graph privacy value such as Constants.FACEBOOK_PRIVACY_FRIENDS
     * @return the Graph privacy setting as JSON text, e.g. {"value":"ALL_FRIENDS"}
     */
    protected String createPrivacySettingsValue(final String audience) throws JSONException {
        return new JSONObject().put("value", audience).toString();
    }

    /**
     * Publish request template for a feed post ("me/feed").
     */
    protected JSONObject getDefaultPostRequest() throws JSONException {
        return createPostRequest(Constants.FACEBOOK_ME + "/" + Constants.OBJECT_TYPE_FEED);
    }

    /**
     * Publish request template for the default Open Graph action.
     */
    protected JSONObject getDefaultOGPostRequest() throws JSONException {
        return getCustomActionPostRequest(Constants.OG_DEFAULT_ACTION_POSTS);
    }

    /**
     * Publish request template for an Open Graph action ("me/<action>").
     */
    protected JSONObject getCustomActionPostRequest(final String action) throws JSONException {
        return createPostRequest(Constants.FACEBOOK_ME + "/" + action);
    }

    private JSONObject createPostRequest(final String path) throws JSONException {
        final JSONObject snRequest = new JSONObject();
        snRequest.put(Constants.TYPE_KEY, Constants.FACEBOOK_SNREQUEST_TYPE_VALUE_POST);
        snRequest.put(Constants.FACEBOOK_GRAPH_REQUEST_PATH_KEY, path);
        return snRequest;
    }

    /**
     * Streams media to the Facebook stream endpoint of SNDS, adding the privacy and place, when
     * given, to the parameters.
     *
     * @return String JSON response from SNDS
     */
    protected String makeSNDSFacebookMediaPost(final ContentResolver cr, final String fileName,
            final Uri uri, final String audience, final String placeId,
            final HashMap<String, String> parameters)
            throws JSONException, SocialNetworkException {
        if (!TextUtils.isEmpty(audience)) {
            parameters.put(Constants.FACEBOOK_PRIVACY, createPrivacySettingsValue(audience));
        }
        if (!TextUtils.isEmpty(placeId)) {
            parameters.put(Constants.FACEBOOK_POST_REQUEST_PLACE_KEY, placeId);
        }
        return new MakeMediaPostOperation(mContext, mOAuth,
                mSNDSUrl + "networks/facebook/stream?", mDirectedId)
                .makeSNDSMediaPost(cr, fileName, uri, parameters);
    }
}
