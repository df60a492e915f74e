/*
 * Publishes a Facebook Open Graph action for a link by posting a JSON request straight to SNDS
 * over an HttpURLConnection, and returns the URL of the new post. The request nests the social
 * network context and an snRequest, chosen by whether a custom action name is given. Its
 * parameters carry the link, privacy, message, place, friend tags and user photos. The response
 * body is read as UTF-8 and handed to getPostUrlFromResponse; an IOException is converted through
 * SNDSUtils, and the finally block disconnects any opened connection.
 */
package com.amazon.social.operations.fb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.snds.client.NetworkUtilities;
import com.amazon.social.snds.util.SNDSUtils;
import com.amazon.social.types.fb.BaseFacebookUser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook Open Graph Post operation.
 */
public class MakeFacebookOpenGraphPostOperation extends BaseFacebookOperation {

    private static final String TAG = MakeFacebookOpenGraphPostOperation.class.getName();

    public MakeFacebookOpenGraphPostOperation(Context context) {
        super(context);
    }

    public URL makeSNDSFacebookOpenGraphPost(final String link, final String customAction,
            final String objectType,
            final String message, final String audience, final String placeId,
            final List<BaseFacebookUser> hereWithFriends, final List<String> userPhotos)
            throws JSONException,
            SocialNetworkException {
        HttpURLConnection conn = null;
        try {
            URL url = null;
            Log.d(TAG, " makeSNDSFacebookOpenGraphPost with Link = " + link);
            JSONObject socialNetworkContext = getSocialNetworkContext();
            JSONObject snRequest = null;
            // An empty or null customAction picks the default Open Graph request; any other value
            // builds a request for that action.
            if (!TextUtils.isEmpty(customAction)) {
                snRequest = getCustomActionPostRequest(customAction);
            } else {
                snRequest = getDefaultOGPostRequest();
            }
            // Building the parameters
            JSONObject parametersObj = new JSONObject();
            if (audience != null && !TextUtils.isEmpty(audience)) {
                parametersObj.put("privacy", createPrivacySettingsValue(audience));
            }
            // The link is filed under the object type name, e.g. objectType "article" puts the
            // link under the key article, and an empty type falls back to the key object.
            final String object;
            if (!TextUtils.isEmpty(objectType)) {
                object = objectType;
            } else {
                object = "object";
            }
            parametersObj.put(object, link);
            // Sent on every post, as the string "true" rather than a boolean.
            parametersObj.put("fb:explicitly_shared", "true");
            if (userPhotos != null && userPhotos.size() > 0) {
                Log.d(TAG, "user generated photos = " + userPhotos.toString());
                // Each photo gets an indexed pair of keys, so two photos give image[0][url],
                // image[0][user_generated], image[1][url] and image[1][user_generated].
                for (int i = 0; i < userPhotos.size(); i++) {
                    parametersObj.put("image[" + i + "][url]", userPhotos.get(i));
                    parametersObj.put("image[" + i + "][user_generated]", "true");
                }
            }
            if (message != null && !TextUtils.isEmpty(message)) {
                parametersObj.put("message", message);
            }
            if (placeId != null && !TextUtils.isEmpty(placeId)) {
                Log.d(TAG, "placeId = " + placeId);
                parametersObj.put("place", placeId);
            }
            if (hereWithFriends != null && hereWithFriends.size() > 0) {
                JSONArray withTags = new JSONArray();
                for (BaseFacebookUser friend : hereWithFriends) {
                    // Friend IDs are collected in a JSON array and sent as that array's text
                    // rather than as a nested array.
                    withTags.put(friend.getId());
                }
                Log.d(TAG, "herewith = " + withTags.toString());
                parametersObj.put("tags", withTags.toString());
            }
            // Parameters are attached only after every optional key is set; the whole tree is
            // serialized once into input below.
            snRequest.put("parameters", parametersObj);
            // Embed the context object and the actual request object.
            JSONObject root = new JSONObject();
            root.put("context", socialNetworkContext);
            root.put("snRequest", snRequest);
            String input = root.toString();
            // Prepare the connection for sending the request.
            try {
                conn = createAndPrepareSNDSConnection();
                // Selects the SNDS publish operation on the connection prepared by
                // createAndPrepareSNDSConnection.
                conn.setRequestProperty("x-amz-target",
                        "SocialNetworkDataImportServiceExternal.publishSocialNetworkData");
                Log.d(TAG, "SNDS Request: " + input);
                // The body is encoded with the platform default charset by getBytes(), while the
                // reply below is decoded as UTF-8.
                conn.getOutputStream().write(input.getBytes());
                conn.getOutputStream().close();
                final String response = new String(NetworkUtilities.readInputStream(conn
                        .getInputStream()), "UTF-8");
                // Read after the body and used only for logging; an HTTP error status surfaces
                // earlier as an IOException from getInputStream and goes to the catch below.
                int responseCode = conn.getResponseCode();
                Log.d(TAG, "TextPost SNDS response: " + response + ", HTTP code: " + responseCode);
                // Extract and return the post url.
                try {
                    // A malformed URL still counts as a successful post, so the method logs it and
                    // returns null instead of throwing.
                    url = getPostUrlFromResponse(response);
                } catch (final MalformedURLException exception) {
                    Log.w(TAG,
                            "Non-fatal MalformedURLException, post successful but cannot generate URL to it",
                            exception);
                }
            } catch (IOException ioException) {
                // handleSNDSIOException receives the connection and builds the exception thrown
                // here in place of the raw IOException.
                throw SNDSUtils.handleSNDSIOException(conn, ioException);
            }
            return url;
        } finally {
            // Runs on every exit, including a JSONException while building the request, when conn
            // is still null.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
