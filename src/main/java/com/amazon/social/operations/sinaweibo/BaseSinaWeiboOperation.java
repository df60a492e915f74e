package com.amazon.social.operations.sinaweibo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.identity.snds.api.SNDSConstants;
import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.operations.BaseSocialOperation;
import com.amazon.social.operations.MakeMediaPostOperation;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared Weibo setup: network type, federation context, the fixed post URL and the media-post
 * endpoint.
 */
public class BaseSinaWeiboOperation extends BaseSocialOperation
{
    private static final String TAG = BaseSinaWeiboOperation.class.getName();
    private static final String METRIC_SOURCE =  BaseSinaWeiboOperation.class.getSimpleName();

    /**
     * {@inheritDoc}
     */
    public BaseSinaWeiboOperation(Context context)
    {
        super(context);
    }

    /**
     * Get the URL to a post
     *
     * The response is not used; this call always returns the weibo landing page.
     *
     * @param response  String JSON response from SNDS
     * @return URL (http://weibo.com)
     * @throws JSONException
     * @throws MalformedURLException
     */
    @Override
    public URL getPostUrlFromResponse(String response) throws JSONException, MalformedURLException {
        // Builds a fixed URL, so the response is never parsed and no JSONException can come from
        // here. For this well-formed literal, callers' MalformedURLException handlers never fire.
        return new URL("http://weibo.com/");
    }

    /**
     * Which social network this SNDSInterface should interact with.
     *
     * @return a SocialNetworkType enum value
     */
    @Override
    protected SNDSConstants.SocialNetworkType getSocialNetworkType()
    {
        return SNDSConstants.SocialNetworkType.SINA_WEIBO;
    }

    /**
     * Returns the Weibo federation context sent to the SNDS Service.
     */
    @Override
    protected JSONObject getSocialNetworkContext() throws JSONException
    {
        final JSONObject socialNetworkContext = new JSONObject();
        // The app scope from the base class gets an extra "app" key before it is nested in the
        // context.
        final JSONObject appScope = getAppScope();
        appScope.put("app", "Amazon");

        // "__type" names the context shape sent to the service. Weibo sends this federation
        // context, where Twitter sends its own.
        socialNetworkContext.put("__type", "com.amazon.identity.socialnetwork.common#WeiboFederationContext");
        socialNetworkContext.put("appScope", appScope);
        Log.d(TAG, "getSocialNetworkContext: " + socialNetworkContext.toString());
        return socialNetworkContext;
    }

    /**
     * Make an SNDS media post to Sina weibo
     *
     * @param cr                  The ContentResolver object
     * @param fileName            The file name of the media to submit
     * @param mediaUri            The URI to the media to submit
     * @param accessoryParameters The parameters for the request
     * @return String JSON response from SNDS
     * @throws JSONException
     * @throws SocialNetworkException
     */
    protected String makeSNDSSinaWeiboMediaPost(final ContentResolver cr,
                                                final String fileName, final Uri mediaUri,
                                                final HashMap accessoryParameters)
            throws JSONException, SocialNetworkException
    {
        // A new MakeMediaPostOperation is made per call, carrying this operation's context, OAuth
        // data and directed id, aimed at the Weibo stream endpoint. The response string is
        // returned unparsed.
        return new MakeMediaPostOperation(mContext,
                        mOAuth,
                        "https://identity-snds-cn.example:443/snds/networks/weibo/stream?",
                        mDirectedId).makeSNDSMediaPost(cr, fileName, mediaUri,
                                                       accessoryParameters);
    }

}
