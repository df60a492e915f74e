package com.amazon.social.operations.sinaweibo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Uploads a photo with a status to Weibo through the base media-post helper.
 */
public class MakeSinaWeiboPhotoPostOperation extends BaseSinaWeiboOperation
{

    private static final String TAG = MakeSinaWeiboPhotoPostOperation.class.getName();

    /**
     * {@inheritDoc}
     */
    public MakeSinaWeiboPhotoPostOperation(final Context context)
    {
        super(context);
    }

    /**
     * Create a Sina Weibo photo post using the SNDS service
     *
     * @param cr               ContentResolver
     * @param weiboContent     status of your weibo
     * @param fileName         The name of the photo to submit.
     * @param photoUri         URI to your photo
     * @return                 url to the Sina Weibo post, or null if it cannot be built
     * @throws JSONException
     * @throws SocialNetworkException
     */
    public URL makeSNDSSinaWeiboPhotoPost(final ContentResolver cr,
                                          final String weiboContent, final String fileName,
                                          final Uri photoUri)
            throws JSONException, SocialNetworkException
    {
        final HashMap accessoryParameters = new HashMap();
        // "statuses/upload" with type "pic" selects the photo upload resource. Text posts use
        // "statuses/update" instead.
        accessoryParameters.put("path",
                                "statuses/upload");
        accessoryParameters.put("status", weiboContent);
        accessoryParameters.put("type", "pic");

        final String response = makeSNDSSinaWeiboMediaPost(cr, fileName,
                photoUri,
                accessoryParameters);

        // The Weibo base class always returns the landing page, so on success this is that page,
        // not the new post.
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
