/*
 * Uploads one media file, read from a content Uri, to an SNDS streaming endpoint with an HTTP PUT
 * and returns the raw response text. The constructor fetches an access token once. Each post then
 * checks that token, opens the content stream and adds the file name and size to the caller's body
 * map. That map is turned into a query string and appended to the media URL, and the file bytes
 * are streamed as the request body. IOExceptions are converted to SocialNetworkException by
 * SNDSUtils.handleSNDSIOException, and streams and the connection are released in every case.
 */
package com.amazon.social.operations;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.social.exceptions.SNDSException;
import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.snds.Constants;
import com.amazon.social.snds.client.NetworkUtilities;
import com.amazon.social.snds.util.SNDSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

public class MakeMediaPostOperation {

    private static final String TAG = MakeMediaPostOperation.class.getName();
    private static final String METRIC_SOURCE = MakeMediaPostOperation.class
            .getSimpleName();

    private final Context mContext;
    private final AuthenticationMethod mOAuth;
    /**
     * The query string is concatenated directly onto this value, so it must already end where the
     * query is meant to begin.
     */
    private final String mSNDSMediaUrl;
    /**
     * Sent as the x-amz-access-token header on every upload from this instance; it is never
     * refreshed after construction.
     */
    private final String mToken;

    public MakeMediaPostOperation(final Context context,
            final AuthenticationMethod authenticationMethod,
            final String sndsMediaUrl, final String amazonDirectedId) {
        mContext = context;
        mOAuth = authenticationMethod;
        mSNDSMediaUrl = sndsMediaUrl;
        // Fetched once, blocking, at construction. It is null if retrieval failed, and the post
        // then fails without sending anything.
        mToken = generateAccessToken(amazonDirectedId);
    }

    /**
     * The caller's bodyMap is changed in place: its fileName and fileSize entries are overwritten.
     * Anything else already in the map goes into the query string unchanged.
     */
    public String makeSNDSMediaPost(
            final ContentResolver cr,
            final String fileName,
            final Uri uri,
            final HashMap bodyMap) throws SocialNetworkException {
        final String responseData = makeSNDSMediaPostImpl(cr, fileName, uri,
                bodyMap);
        Log.d(TAG, "Post successful, result=" + responseData);
        return responseData;
    }

    private String generateAccessToken(final String amazonDirectedId) {
        String token = null;
        try {

            final TokenManagement tokenManagement = new TokenManagement(
                    mContext);

            // The token key is derived from this app's package name. Null options are passed, and
            // the call blocks for at most the configured access-token timeout.
            token = tokenManagement.getValue(amazonDirectedId,
                    TokenKeys.getAccessTokenKeyForPackage(mContext
                            .getPackageName()), null, Constants.ACCESS_TOKEN_TIMEOUT_MS);
        } catch (MAPCallbackErrorException e) {
            // Every failure is logged and leaves the token null.
            Log.e(TAG, "MAPCallbackErrorException while generating access token");
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException while generating access token");
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so code further up the thread can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.e(TAG, "ExecutionException while generating access token");
        } catch (TimeoutException e) {
            Log.e(TAG, "TimeoutException while generating access token");
        }
        return token;
    }

    private String makeSNDSMediaPostImpl(
            final ContentResolver cr,
            final String fileName,
            final Uri uri,
            final HashMap bodyMap) 
    	throws SocialNetworkException {

        // Checked before any stream or connection is opened, so failing here leaves nothing to
        // close.
        if (mToken == null) {
            throw new SNDSException("", "", "No access token for the media post", "");
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = cr.openInputStream(uri);
            final Long contentLength = SNDSUtils.getFileSize(cr, uri);
            String fileType = null;

            // Failing to detect the type is not fatal; fileType stays null and the bare name is
            // used.
            try {
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                fileType = mime.getExtensionFromMimeType(cr.getType(uri));
                Log.d(TAG, "Detected media file type:" + fileType);
            } catch (final Exception e) {
                Log.w(TAG, "Filed to detect media type:", e);
            }
            // For example, fileName "photo" with detected extension "png" becomes "photo.png". A
            // null or empty extension leaves "photo".
            if (TextUtils.isEmpty(fileType)) {
                bodyMap.put("fileName", fileName);
            } else {
                bodyMap.put("fileName", fileName + "." + fileType);
            }
            // The size travels in the query because the body is sent chunked, with no
            // Content-Length.
            bodyMap.put("fileSize", String.valueOf(contentLength));

            // Appended verbatim to mSNDSMediaUrl; no separator is inserted between them.
            final String query = SNDSUtils.toQueryString(bodyMap);

            conn = createSNDSExternalStreamConnection(query);
            out = conn.getOutputStream();
            // Copies through a buffer rather than loading the whole file.
            NetworkUtilities.copyStream(in, out, Constants.DEFAULT_STREAMING_BUFFER_SIZE, false);

            // Reading the input stream completes the request. An HTTP error status surfaces here
            // as an IOException, which is handled by the catch below.
            final String responseData = new String(
                    NetworkUtilities.readInputStream(conn.getInputStream()),
                    "UTF-8");
            Log.d(TAG, "makeSNDSMediaPostImpl SNDS response: " + responseData);

            return responseData;

        } catch (IOException ioe) {
            // conn is still null if the failure happened before the connection was created, for
            // example while opening the content stream.
            throw SNDSUtils.handleSNDSIOException(conn, ioe);
        } finally {
            // Close failures are only logged, so they cannot replace the returned response or the
            // exception already being thrown.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    Log.w(TAG, "Non-fatal xception closing input stream:", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    Log.w(TAG, "Non-fatal exception closing output stream:", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds, initializes and returns a new HttpURLConnection to the SNDS
     * external streaming endpoint
     * 
     * @throws IOException
     */
    protected HttpURLConnection createSNDSExternalStreamConnection(
            final String query) throws IOException {

        final URL url = new URL(mSNDSMediaUrl + query);
        // The cast requires an https URL. Any other scheme throws ClassCastException, which is not
        // an IOException and so bypasses the SNDS error handling.
        final HttpsURLConnection con = (HttpsURLConnection) url
                .openConnection();
        Log.d(TAG, " SNDS URL " + url.toString());
        // PUT with output enabled: the caller writes the file bytes to getOutputStream before
        // reading the response.
        con.setRequestMethod("PUT");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestProperty("Content-Type",
                "application/json; charset=UTF-8");
        con.setRequestProperty("connection", "keep-alive");
        con.setRequestProperty("x-requested-with", "XMLHttpRequest");
        con.setRequestProperty("accept", "application/json, text/javascript, */*");
        con.setRequestProperty("content-encoding", "amz-1.0");
        con.setRequestProperty("x-amz-access-token", mToken);
        con.setRequestProperty(
                "x-amz-target",
                "com.amazon.identity.socialnetworkdataimportserviceexternal.SocialNetworkDataImportServiceExternal.publishSocialNetworkStream");
        // The body is streamed in chunks without knowing its length up
        // front, so the size travels in the query instead.
        con.setChunkedStreamingMode(Constants.DEFAULT_STREAMING_CHUNK_SIZE);
        return con;
    }
}
