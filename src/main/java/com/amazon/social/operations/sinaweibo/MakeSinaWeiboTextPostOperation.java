package com.amazon.social.operations.sinaweibo;

import android.content.Context;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a plain status update to Weibo through the inherited SNDS text-post call.
 */
public class MakeSinaWeiboTextPostOperation extends BaseSinaWeiboOperation
{

    private static final String TAG = MakeSinaWeiboTextPostOperation.class.getName();

    /**
     * {@inheritDoc}
     */
    public MakeSinaWeiboTextPostOperation(final Context context)
    {
        super(context);
    }

    /**
     * Create a Sina Weibo text post using the SNDS service
     *
     * @param message Content of your post
     * @return            url to the Sina Weibo post, or null if it cannot be built
     * @throws SocialNetworkException
     * @throws JSONException
     */
    public URL makeSNDSSinaWeiboTextPost(final String message)
            throws SocialNetworkException, JSONException
    {
        Log.d(TAG, " makeSNDSSinaweiboTextPost ");

        final JSONObject socialNetworkContext = getSocialNetworkContext();

        /**
         * {@code snRequest} consists of
         * 1. __type
         * 2. resource
         * 3. parameters
         */
        final JSONObject snRequest = new JSONObject();
        // Unlike the Facebook text post, which starts from a default request, Weibo builds the
        // request type and resource here.
        snRequest.put("__type", "com.amazon.identity.socialnetworkdataimportservice#WeiboRequest");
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
        // getPostUrlFromResponse returns the fixed Weibo landing page, so a successful post yields
        // that page. The catch only keeps the inherited contract.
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
