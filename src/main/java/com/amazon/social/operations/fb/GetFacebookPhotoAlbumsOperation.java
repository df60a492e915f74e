/*
 * Lists the current user's Facebook photo albums by sending a Graph API GET for me/albums, with an
 * empty parameter object, through the SNDS request helper inherited from BaseFacebookOperation.
 * The reply is unwrapped as data.response, a JSON string whose data array holds the albums, and
 * each entry is turned into an Album. A failure flag feeds a finally block that adds one Success
 * or Failure count per call once the request has returned.
 */
package com.amazon.social.operations.fb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.social.types.fb.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFacebookPhotoAlbumsOperation extends BaseFacebookOperation {

    private static final String TAG = GetFacebookPhotoAlbumsOperation.class.getName();

    private static final String METRIC_SOURCE = GetFacebookPhotoAlbumsOperation.class
            .getSimpleName();

    public GetFacebookPhotoAlbumsOperation(final Context context) {
        super(context);
    }

    public List<Album> getAlbums() throws JSONException {
        String metricName = "FbGetAlbumsTimer";
        long start = System.nanoTime();
        AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FB_GetPhotoAlbums_Count");
        String response = makeSNDSFacebookGraphAPIGetRequest("me/albums", new JSONObject());
        List<Album> ret = new ArrayList<Album>();

        boolean failure = false;
        try {
            if (TextUtils.isEmpty(response)) {
                Log.e(TAG, "Empty response from SNDS");
                failure = true;
                return null;
            }
            // Recorded once a non-empty reply arrives and before any parsing, so the timer covers
            // the request and not the album conversion.
            AmazonMetricsUtil.recordDuration(METRIC_SOURCE, metricName, start);
            JSONObject jsonResponse = new JSONObject(response);
            JSONObject dataJSON = jsonResponse.optJSONObject("data");
            if (dataJSON == null) {
                failure = true;
                Log.e(TAG, "Empty data JSON from SNDS");
                return null;
            }

            String responseString = dataJSON.optString("response");
            if (responseString == null) {
                failure = true;
                Log.e(TAG, "Empty response JSON from SNDS");
                return null;
            }

            JSONObject responseJSON = new JSONObject(responseString);
            // getJSONArray throws JSONException when data is absent or not an array, and the catch
            // below counts that as a failure and rethrows it.
            JSONArray albums = responseJSON.getJSONArray("data");
            if (albums == null) {
                failure = true;
                Log.e(TAG, "Empty data JSON from SNDS");
                return null;
            }

            // Unlike the place and post lookups, one malformed album throws out of this loop, so
            // the call fails as a whole instead of returning a partial list.
            for (int i = 0; i < albums.length(); i++) {
                JSONObject albumJSON = albums.getJSONObject(i);
                Album album = Album.valueOf(albumJSON);
                ret.add(album);
            }
        } catch (JSONException e) {
            failure = true;
            throw e;
        } finally {
            if (failure) {
                AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE,
                        "FB_GetPhotoAlbums_Failure");
            } else {
                AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE,
                        "FB_GetPhotoAlbums_Success");
            }
        }
        return ret;
    }
}
