package com.amazon.social.operations.twitter;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.snds.api.SNDSConstants;
import com.amazon.social.operations.BaseSocialOperation;
import com.amazon.social.snds.Constants;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter setup shared by the post operations: network type, federation context and building a
 * tweet URL from the response.
 */
public class BaseTwitterOperation extends BaseSocialOperation
{
    private static final String TAG = BaseTwitterOperation.class.getName();

    private static final String METRIC_SOURCE =  BaseTwitterOperation.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    public BaseTwitterOperation(final Context context)
    {
        super(context);
    }
    /**
     * Which social network this SNDSInterface should interact with.
     *
     * @return a SocialNetworkType enum value
     */
    @Override
    protected SNDSConstants.SocialNetworkType getSocialNetworkType()
    {
        return SNDSConstants.SocialNetworkType.TWITTER;
    }

    /**
     * Returns the Twitter federation context sent to the SNDS Service.
     */
    @Override
    protected JSONObject getSocialNetworkContext() throws JSONException
    {
        final JSONObject socialNetworkContext = new JSONObject();

        socialNetworkContext.put("__type", "com.amazon.identity.socialnetwork.common#TwitterFederationContext");
        socialNetworkContext.put("twitterAppName", "Kindle");
        socialNetworkContext.put("appScope", getAppScope());
        Log.d(TAG, "getSocialNetworkContext: " + socialNetworkContext.toString());
        return socialNetworkContext;
    }

    /**
     * @param snResponse Response returned by SNDS
     * @return URL to the Twitter post
     * @throws MalformedURLException
     * @throws JSONException
     */
    @Override
    public URL getPostUrlFromResponse(String snResponse) throws JSONException, MalformedURLException
    {
        // Expects an "output" object whose "data" field holds the tweet as a JSON string, which is
        // parsed a second time below.
        final JSONObject wrapper = new JSONObject(snResponse);
        final JSONObject outputObj = wrapper.optJSONObject("output");
        final String outputString = outputObj.optString("data");
        Log.d(TAG, "data String:" + outputString);
        // "data" holds the tweet as a JSON string; its "user" object carries the screen name

        String id;
        String screenName;

        final JSONObject tweet = new JSONObject(outputString);
        JSONObject userObject = tweet.optJSONObject("user");
        // A null or absent screen_name or id_str becomes an empty path segment. For example, "kin"
        // and "123" give the path /kin/status/123, while both missing give //status/.
        if(userObject.isNull("screen_name")) {
            screenName = "";
        }
        else {
            screenName = userObject.optString("screen_name");
        }
        if(tweet.isNull("id_str"))
        {
            id = "";
        }
        else
        {
            // The string form of the id is used, so its digits reach the URL exactly as sent.
            id = tweet.optString("id_str");
        }
        Log.d(TAG, "Twitter postId from snds response:" + id);
        return new URL(Constants.TWITTER_URL + screenName + Constants.TWITTER_STATUS_PATH + id);
    }
}
