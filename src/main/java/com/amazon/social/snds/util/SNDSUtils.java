package com.amazon.social.snds.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.exceptions.SNDSException;
import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.snds.Constants;
import com.amazon.social.snds.client.NetworkUtilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SNDS helpers: the endpoint setting, error translation, media size and stream query strings.
 */
public class SNDSUtils {

    private static final String TAG = SNDSUtils.class.getName();

    /**
     * The SNDS endpoint: the SNDS_ENDPOINT setting in the app's SNDS shared preferences, else
     * SNDS_DEFAULT_ENDPOINT. The directed id is not used.
     */
    public static URL getSNDSEndpoint(final Context context, final String directedId)
            throws MalformedURLException {
        final String endpoint = context
                .getSharedPreferences(SNDSTypeConstants.SNDS_SERVICE_NAME, Context.MODE_PRIVATE)
                .getString(SNDSTypeConstants.SNDS_ENDPOINT, SNDSTypeConstants.SNDS_DEFAULT_ENDPOINT);
        return new URL(endpoint);
    }

    /**
     * Builds the exception to throw for a failed SNDS request: an SNDSException from SNDS's error
     * body when there is one, else one naming the IO failure. conn may be null.
     */
    public static SocialNetworkException handleSNDSIOException(final HttpURLConnection conn,
            final IOException ioException) {
        Log.e(TAG, "SNDS request failed", ioException);
        if (conn != null) {
            try {
                final String errorData = new String(
                        NetworkUtilities.readInputStream(conn.getErrorStream()),
                        Constants.CHARSET_UTF8);
                if (!TextUtils.isEmpty(errorData)) {
                    Log.e(TAG, "SNDS error response: " + errorData);
                    final JSONObject error = new JSONObject(errorData);
                    return new SNDSException(error.optString(Constants.TYPE_KEY),
                            error.optString(Constants.SNDS_ERRORCODE),
                            error.optString(Constants.SNDS_MESSAGE),
                            error.optString(Constants.SNDS_SOCIALNETWORKERRORCODE));
                }
            } catch (IOException e) {
                Log.w(TAG, "Could not read SNDS error response", e);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse SNDS error response", e);
            }
        }
        return new SNDSException(ioException.getClass().getSimpleName(), "",
                ioException.getMessage(), "");
    }

    /**
     * @return the size in bytes of the content at uri, or null when unknown
     */
    public static Long getFileSize(final ContentResolver cr, final Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            final File file = new File(uri.getPath());
            return file.exists() ? file.length() : null;
        }
        Long size = null;
        final Cursor cursor = cr.query(uri, new String[] { OpenableColumns.SIZE }, null, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    size = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * @return the entries as URL-encoded (UTF-8) key=value pairs joined by '&'; null values are
     *         left out
     */
    public static String toQueryString(final Map<?, ?> map) throws UnsupportedEncodingException {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), Constants.CHARSET_UTF8))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue().toString(), Constants.CHARSET_UTF8));
        }
        return sb.toString();
    }
}
