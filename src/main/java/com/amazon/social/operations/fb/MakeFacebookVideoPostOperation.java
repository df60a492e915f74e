/*
 * Sends a Facebook video post through the inherited media-post helper and turns the service reply
 * into a link to the new post. Request settings go into a string map, while the content resolver,
 * file name, video Uri, privacy and place are passed to makeSNDSFacebookMediaPost as separate
 * arguments.
 */
package com.amazon.social.operations.fb;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.types.fb.BaseFacebookUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MakeFacebookVideoPostOperation extends BaseFacebookOperation
{

    private static final String TAG = MakeFacebookVideoPostOperation.class.getName();

    /**
     * {@inheritDoc}
     */
    public MakeFacebookVideoPostOperation(final Context context)
    {
        super(context);
    }

    public URL makeSNDSFacebookVideoPost(
            final ContentResolver cr,
            final String description,
            final String fileName,
            final Uri videoUri,
            final String privacyType,
            final String placeId,
            final List<BaseFacebookUser> hereWithFriends)
            throws JSONException, SocialNetworkException
    {
        // The path "me/videos" and connection "videos" are fixed for every call, and the
        // description goes in as given.
        final HashMap<String, String> accessoryParams =  new HashMap<String, String>();
        accessoryParams.put("path", "me/videos");
        accessoryParams.put("connection", "videos");

        accessoryParams.put("description", description);

        // Tags are added only for a non-null, non-empty list. The friends' ids are joined into one
        // JSON array and stored as its text, because the map holds only strings.
        if(null != hereWithFriends && hereWithFriends.size() > 0)
        {
            final JSONArray jsonArray = new JSONArray();
            for(BaseFacebookUser friend : hereWithFriends){
                jsonArray.put(friend.getId());
            }
            Log.d(TAG, jsonArray.toString());
            accessoryParams.put("tags", jsonArray.toString());
        }
        final String response = makeSNDSFacebookMediaPost(cr, fileName, videoUri, privacyType, placeId, accessoryParams);
        URL postUrl = null;
        // By now the post has already been made, so a malformed URL is logged and null is returned
        // instead of failing. A JSONException from parsing still reaches the caller.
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
