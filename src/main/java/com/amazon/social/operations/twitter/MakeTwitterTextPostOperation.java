package com.amazon.social.operations.twitter;

import android.content.Context;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a text-only tweet through the inherited SNDS text-post call.
 */
public class MakeTwitterTextPostOperation extends BaseTwitterOperation
{

    private static final String TAG = MakeTwitterTextPostOperation.class.getName();

    /**
     * {@inheritDoc}
     */
    public MakeTwitterTextPostOperation(final Context context)
    {
        super(context);
    }

    /**
     * Create a Twitter text post using the SNDS service
     *
     * @param message  Content of your post
     * @return         url to the Twitter post, or null if it cannot be built
     * @throws SocialNetworkException
     * @throws JSONException
     */
    public URL makeSNDSTwitterTextPost(final String message)
            throws SocialNetworkException, JSONException
    {
        Log.d(TAG," makeSNDSTwitterTextPost ");

        final JSONObject socialNetworkContext = getSocialNetworkContext();

        /**
         * {@code snRequest} consists of
         * 1. __type
         * 2. resource
         * 3. parameters
         */
        final JSONObject snRequest = new JSONObject();
        snRequest.put("__type", "com.amazon.identity.socialnetworkdataimportservice#TwitterRequest");
        // Text tweets use plain "statuses/update"; the photo post uses the with-media resource
        // from Constants.
        snRequest.put("resource", "statuses/update");

        final JSONObject parametersObj = new JSONObject();
        // A null message removes the "status" key, since org.json drops keys put with null.
        parametersObj.put("status", message);
        snRequest.put("parameters", parametersObj);

        /**
         * requestObj consists of
         * 1. socialNetworkContext
         * 2. socialNetworkRequest
         */
        final JSONObject requestObj = new JSONObject();
        requestObj.put("context", socialNetworkContext);
        requestObj.put("snRequest", snRequest);

        final String response = makeSNDSTextPostOperation(requestObj);
        // Only a malformed URL is absorbed. A JSONException while parsing the response still
        // propagates after the post call has returned.
        URL postUrl = null;
        try
        {
            postUrl = getPostUrlFromResponse(response);
        }
        catch(MalformedURLException e)
        {
            Log.w(TAG, "Non-fatal MalformedURLException, post successful but cannot generate URL to it", e);
        }
        return postUrl;
    }
}
