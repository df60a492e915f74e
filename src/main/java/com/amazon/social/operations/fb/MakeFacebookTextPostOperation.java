package com.amazon.social.operations.fb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.types.fb.BaseFacebookUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Facebook text post on the default post request and sends it through the inherited SNDS
 * text-post call.
 */
public class MakeFacebookTextPostOperation extends BaseFacebookOperation
{
    private static final String TAG = MakeFacebookTextPostOperation.class.getName();

    /**
     * {@inheritDoc}
     */
    public MakeFacebookTextPostOperation(final Context context)
    {
        super(context);
    }

    /**
     * Create a Facebook text post using the SNDS service
     *
     * @param content     Content of your post
     * @param link        Optional link that would be included in the possible post
     * @param privacyType Optional Privacy of your post
     * @param placeId     Optional Location that will be associated to your post
     * @param hereWithFriends   Optional Friends tagged in your Post
     * @return  url to the facebook post, or null if it cannot be built from the response
     * @throws SocialNetworkException
     * @throws JSONException
     */
    public URL makeSNDSFacebookTextPost(
            final String content,
            final String link,
            final String privacyType,
            final String placeId,
            final List<BaseFacebookUser> hereWithFriends)
            throws SocialNetworkException, JSONException
    {
        Log.d(TAG," makeSNDSFacebookTextPost with " + "Content = " + content + " Link = " + link + " PlaceId = " + placeId + " Number of here-with friends = "
                + ((hereWithFriends == null) ? 0 : hereWithFriends.size()) + " Privacy = " + privacyType);

        final JSONObject socialNetworkContext = getSocialNetworkContext();

        final JSONObject snRequest = getDefaultPostRequest();

        final JSONObject parametersObj = new JSONObject();
        // Every request is flagged as an explicit share, whatever the optional fields hold.
        parametersObj.put("is_explicit_share", "1");

        // TextUtils.isEmpty treats null and "" alike, so an empty optional value leaves its key
        // out rather than sending an empty string.
        if (!TextUtils.isEmpty(privacyType))
        {
            parametersObj.put("privacy", createPrivacySettingsValue(privacyType));
        }

        // The message is put even when empty. With org.json, putting a null value removes the key,
        // so a null message sends no "message" field at all.
        parametersObj.put("message", content);

        if(!TextUtils.isEmpty(link))
        {
            parametersObj.put("link", link);
        }

        if(!TextUtils.isEmpty(placeId))
        {
            Log.d(TAG, "placeId = " + placeId);
            parametersObj.put("place", placeId);
        }

        // A null or empty list adds no tags. Friend ids go in as the string form of a JSON array,
        // not as a nested array, so two friends give one text value such as ["a","b"].
        if(null != hereWithFriends && hereWithFriends.size() > 0)
        {
            final JSONArray jsonArray = new JSONArray();
            for(BaseFacebookUser friend : hereWithFriends){
                jsonArray.put(friend.getId());
            }

            Log.d(TAG, jsonArray.toString());
            parametersObj.put("tags", jsonArray.toString());
        }

        snRequest.put("parameters", parametersObj);

        /**
         * requestObj consists of
         * 1. socialNetworkContext
         * 2. socialNetworkRequest
         */
        final JSONObject requestObj = new JSONObject();
        requestObj.put("context", socialNetworkContext);
        requestObj.put("snRequest", snRequest);

        // Errors from the post call itself propagate. Only a malformed post URL is absorbed below,
        // so a null return means the call succeeded but no link could be built.
        final String response = makeSNDSTextPostOperation(requestObj);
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
