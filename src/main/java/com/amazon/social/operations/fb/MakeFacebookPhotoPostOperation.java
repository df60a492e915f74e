/*
 * Posts a photo to Facebook through the inherited makeSNDSFacebookMediaPost after building the
 * extra request parameters: the Graph path, the caption and optional friend tags. The reply is
 * turned into the post's URL by getPostUrlFromResponse, and a malformed URL yields null even
 * though the post went through.
 */
package com.amazon.social.operations.fb;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.types.fb.BaseFacebookUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook Photo post operation.
 */
public class MakeFacebookPhotoPostOperation extends BaseFacebookOperation {

    private static final String TAG = MakeFacebookPhotoPostOperation.class.getName();

    public MakeFacebookPhotoPostOperation(Context context) {
        super(context);
    }

    public URL makeSNDSFacebookPhotoPost(final ContentResolver cr,
            final String caption, final String fileName, final Uri photoUri,
            final String audience, final String placeId, final String album,
            final List<BaseFacebookUser> hereWithFriends)
            throws JSONException, SocialNetworkException {
        final HashMap<String, String> parameters = new HashMap<String, String>();
        // Use My Timeline if album not specified.
        final String photoPath = (TextUtils.isEmpty(album) ? "me" : album) + "/photos";
        parameters.put("path", photoPath);
        // Stored even when null, since HashMap accepts null values.
        parameters.put("caption", caption);
        if (hereWithFriends != null && hereWithFriends.size() > 0) {
            // Each friend becomes an object with a tag_uid member, so two friends give an array of
            // two such objects, sent as one string.
            final JSONArray withTags = new JSONArray();
            for (BaseFacebookUser friend : hereWithFriends) {
                JSONObject friendTag = new JSONObject();
                friendTag.put("tag_uid", friend.getId());
                withTags.put(friendTag);
            }
            Log.d(TAG, "Here-with friend IDs = " + withTags.toString());
            parameters.put("tags", withTags.toString());
        }
        // Audience and place go to the media post call as separate arguments rather than through
        // the parameter map.
        String response = makeSNDSFacebookMediaPost(cr, fileName, photoUri,
                audience, placeId, parameters);
        URL url = null;
        try {
            url = getPostUrlFromResponse(response);
        } catch (final MalformedURLException exception) {
            Log.w(TAG, "Non-fatal MalformedURLException, post successful but cannot generate URL to it",
                    exception);
        }
        return url;
    }

}
