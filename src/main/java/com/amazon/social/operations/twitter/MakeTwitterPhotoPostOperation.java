/*
 * Publishes a tweet with one attached photo. It builds the whole request itself and sends it over
 * its own HTTP connection instead of the shared text-post helper. The order is: network context,
 * then a request holding the media blob and status, then serialization, then writing the body,
 * then reading the reply, then parsing the tweet URL. I/O failures are rethrown as the exception
 * built by SNDSUtils, and the connection is released in every case.
 */
package com.amazon.social.operations.twitter;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.snds.Constants;
import com.amazon.social.snds.client.NetworkUtilities;
import com.amazon.social.snds.util.SNDSUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeTwitterPhotoPostOperation extends BaseTwitterOperation
{

    private static final String TAG = MakeTwitterPhotoPostOperation.class.getName();

    /**
     * {@inheritDoc}
     */
    public MakeTwitterPhotoPostOperation(final Context context)
    {
        super(context);
    }

    /**
     * Create a Twitter photo post using the SNDS service
     *
     * @param content     Content of your post
     * @param photoFileName  The name of the photo you submit
     * @param photoData   Raw bytes of your photo
     * @return            url to the Twitter post, or null if it cannot be built
     * @throws SocialNetworkException
     * @throws JSONException
     */
    public URL makeSNDSTwitterPhotoPost(
            final String content, final String photoFileName, final byte[] photoData)
            throws SocialNetworkException, JSONException
    {
        Log.d(TAG," makeSNDSTwitterPhotoPost ");

        final JSONObject socialNetworkContext = getSocialNetworkContext();

        /**
         * {@code snRequest} consists of
         * 1. __type
         * 2. resource
         * 3. mediaParameters
         * 4. parameters
         */
        final JSONObject snRequest = new JSONObject();
        snRequest.put("__type", "com.amazon.identity.socialnetworkdataimportservice#TwitterRequest");
        snRequest.put("resource", Constants.TWITTER_RESOURCE_STATUS_UPDATE_WITH_MEDIA);

        /**
         * {@code photoObj} consists of
         * 1. __type
         * 2. data
         * 3. fileName
         */
        final JSONObject photoObj = new JSONObject();
        // Android's Base64.DEFAULT wraps lines at 76 characters, so the encoded text carries
        // newlines inside the JSON string.
        final String encodedPhotoData = Base64.encodeToString(photoData, Base64.DEFAULT);
        Log.d(TAG, " photo bytes length =" + photoData.length);
        photoObj.put("__type", "com.amazon.identity.socialnetworkdataimportservice#FileBlob");
        photoObj.put("data", encodedPhotoData);
        photoObj.put("fileName", photoFileName);

        /**
         * {@code mediaParameters} consists of
         * 1. photoObj
         */
        final JSONObject mediaParametersObj = new JSONObject();
        // The photo goes under the single key "media[]", so one call attaches exactly one image.
        mediaParametersObj.put("media[]", photoObj);
        snRequest.put("mediaParameters", mediaParametersObj);

        final JSONObject parametersObj = new JSONObject();
        parametersObj.put("status", content);
        snRequest.put("parameters", parametersObj);

        /**
         * requestObj consists of
         * 1. socialNetworkContext
         * 2. socialNetworkRequest
         */
        final JSONObject requestObj = new JSONObject();
        requestObj.put("context", socialNetworkContext);
        requestObj.put("snRequest", snRequest);

        // The request is serialized once, so the logged text matches the bytes that are written.
        final String requestStr = requestObj.toString();

        HttpURLConnection conn = null;

        URL postUrl = null;

        try
        {
            conn = createAndPrepareSNDSConnection();
            // The target header selects the service's publish operation. The endpoint and
            // authentication come from createAndPrepareSNDSConnection.
            conn.setRequestProperty("x-amz-target",
                    "SocialNetworkDataImportServiceExternal.publishSocialNetworkData");
            Log.d(TAG, "SNDS Request: " + requestStr);

            final OutputStream os = conn.getOutputStream();
            // getBytes() uses the platform default charset.
            os.write(requestStr.getBytes());
            os.close();

            // getInputStream throws an IOException for an HTTP error status, so error replies go
            // to the catch below. The response code read next is only logged.
            final String snResponse = new String(NetworkUtilities.readInputStream(conn.getInputStream()), "UTF-8");

            final int responseCode = conn.getResponseCode();
            Log.d(TAG, "Twitter photo post SNDS response: " + snResponse +
                    ", HTTP code: " + responseCode);

            // MalformedURLException is a subclass of IOException. Without this inner catch, the
            // outer handler would turn a bad post URL into a failed post even though the tweet
            // exists.
            try
            {
                postUrl = getPostUrlFromResponse(snResponse);
            }
            catch(MalformedURLException e)
            {
                Log.w(TAG, "Non-fatal MalformedURLException, post successful but cannot generate URL to it", e);
            }
        }
        catch (IOException e)
        {
            // conn is still null here if creating the connection itself failed.
            throw SNDSUtils.handleSNDSIOException(conn, e);
        }
        finally
        {
            // Disconnecting runs on success and on failure. The null check covers a connection
            // that was never created.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return postUrl;
    }
}
