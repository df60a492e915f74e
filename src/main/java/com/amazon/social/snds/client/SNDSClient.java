/*
 * Gives callers one entry point for social network calls: each method builds a new operation
 * object from the stored Context and returns that object's result, keeping nothing between calls.
 * Facebook friend, post, place and album reads, link-status checks for Facebook, Twitter and Sina
 * Weibo, and text, photo, video and Open Graph posting all follow this pattern. Exceptions thrown
 * by the operations pass straight through to the caller. Only the two place lookups add a step:
 * they record a count metric before searching.
 */
package com.amazon.social.snds.client;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.amazon.identity.snds.api.SNDSConstants;
import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.operations.BaseSocialOperation;
import com.amazon.social.operations.fb.BaseFacebookOperation;
import com.amazon.social.operations.fb.FetchFriendsOperation;
import com.amazon.social.operations.fb.FetchPostsOperation;
import com.amazon.social.operations.fb.GetFacebookLocationsOperation;
import com.amazon.social.operations.fb.GetFacebookPhotoAlbumsOperation;
import com.amazon.social.operations.fb.MakeFacebookOpenGraphPostOperation;
import com.amazon.social.operations.fb.MakeFacebookPhotoPostOperation;
import com.amazon.social.operations.fb.MakeFacebookTextPostOperation;
import com.amazon.social.operations.fb.MakeFacebookVideoPostOperation;
import com.amazon.social.operations.sinaweibo.BaseSinaWeiboOperation;
import com.amazon.social.operations.sinaweibo.MakeSinaWeiboPhotoPostOperation;
import com.amazon.social.operations.sinaweibo.MakeSinaWeiboTextPostOperation;
import com.amazon.social.operations.twitter.BaseTwitterOperation;
import com.amazon.social.operations.twitter.MakeTwitterPhotoPostOperation;
import com.amazon.social.operations.twitter.MakeTwitterTextPostOperation;
import com.amazon.social.snds.exceptions.SyncPageFailedException;
import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.social.types.fb.Album;
import com.amazon.social.types.fb.BaseFacebookUser;
import com.amazon.social.types.fb.FacebookPlace;
import com.amazon.social.types.fb.FacebookPost;
import com.amazon.social.types.fb.FacebookUser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SNDSClient {
    private static final String TAG = SNDSClient.class.getName();
    /**
     * Metric source name equal to the simple class name; only the place lookups use it.
     */
    private static final String METRIC_SOURCE = SNDSClient.class.getSimpleName();

    /**
     * The only state held; each operation is built from it.
     */
    private Context mContext;

    /**
     * The URL is accepted but not stored, so this constructor behaves the same as the Context-only
     * one.
     */
    public SNDSClient(URL sndsUrl, Context context) {
        mContext = context;
    }

    public SNDSClient(Context context) {
        mContext = context;
    }

    /**
     * Fetch the facebook friends list.
     */
    public List<FacebookUser> fetchFacebookFriends(int offset, int limit)
            throws JSONException, SyncPageFailedException {
        // A fresh operation per call means nothing from a previous page's operation carries over
        // to the next.
        FetchFriendsOperation fetchFriendsOp = new FetchFriendsOperation(mContext);
        return fetchFriendsOp.fetchFacebookFriends(offset, limit);
    }

    /**
     * Posts for the user given by fbId, paged by offset and limit and passed through unchanged.
     */
    public List<FacebookPost> fetchFacebookUserPosts(String fbId, int offset, int limit)
            throws JSONException, SyncPageFailedException {
        FetchPostsOperation fetchPostsOp = new FetchPostsOperation(mContext);
        return fetchPostsOp.fetchFacebookUserPosts(fbId, offset, limit);
    }

    /**
     * Uses the same operation type as the user-post fetch but takes no user id.
     */
    public List<FacebookPost> fetchFacebookNewsfeedPosts(int offset, int limit)
            throws JSONException, SyncPageFailedException {
        FetchPostsOperation fetchPostsOp = new FetchPostsOperation(mContext);
        return fetchPostsOp.fetchFacebookNewsfeedPosts(offset, limit);
    }

    /**
     * Check if Facebook is linked.
     *
     * @return Facebook link status
     */
    public boolean fetchFacebookLinkStatus() throws MalformedURLException, IOException,
            JSONException {
        // Unlike isFacebookLinked, this asks the operation's isSocialNetworkLinked rather than
        // getDCPSocialNetworkLinkStatus.
        BaseSocialOperation operation = new BaseFacebookOperation(mContext);
        return operation.isSocialNetworkLinked();
    }

    /**
     * Return whether Facebook is linked, using the DCP link status.
     *
     * @return Facebook link status
     */
    public boolean isFacebookLinked() throws MalformedURLException, IOException, JSONException {
        BaseSocialOperation operation = new BaseFacebookOperation(mContext);
        // Passes the FACEBOOK type explicitly even though the operation is already
        // Facebook-specific.
        return operation.getDCPSocialNetworkLinkStatus(SNDSConstants.SocialNetworkType.FACEBOOK);
    }

    public boolean isTwitterLinked() throws MalformedURLException, IOException, JSONException {
        // Each network's check builds that network's operation subclass and passes the matching
        // SocialNetworkType.
        BaseSocialOperation operation = new BaseTwitterOperation(mContext);
        return operation.getDCPSocialNetworkLinkStatus(SNDSConstants.SocialNetworkType.TWITTER);
    }

    public boolean isSinaWeiboLinked() throws MalformedURLException, IOException, JSONException {
        BaseSocialOperation operation = new BaseSinaWeiboOperation(mContext);
        return operation.getDCPSocialNetworkLinkStatus(SNDSConstants.SocialNetworkType.SINA_WEIBO);
    }

    public List<FacebookPlace> getPlacesNearLocation(Location location) throws JSONException {
        // The count is recorded before the lookup, so it counts attempts, including lookups that
        // then throw.
        AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE,
                "FB_GetFacebookPlacesNearLocations_Count");
        GetFacebookLocationsOperation getFacebookLocationsOperation = new GetFacebookLocationsOperation(
                mContext);
        return getFacebookLocationsOperation.getPlacesNearLocation(location);
    }

    public List<FacebookPlace> getPlacesByName(Location location, String placeName)
            throws JSONException {
        // Recorded under its own metric name, so by-name searches are counted apart from nearby
        // searches.
        AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE,
                "FB_GetFacebookPlacesByName_Count");
        GetFacebookLocationsOperation getFacebookLocationsOperation = new GetFacebookLocationsOperation(
                mContext);
        return getFacebookLocationsOperation.getPlacesByName(location, placeName);
    }

    public List<Album> getAlbums() throws JSONException {
        // Takes no paging arguments and returns whatever list the operation yields.
        GetFacebookPhotoAlbumsOperation op = new GetFacebookPhotoAlbumsOperation(mContext);
        return op.getAlbums();
    }

    /**
     * Fetch updated facebook friends.
     *
     * @see {@link FetchFriendsOperation}
     */
    public List<FacebookUser> fetchUpdatedFacebookFriends(int offset, int limit, long lastUpdateTime)
            throws JSONException, SyncPageFailedException {
        FetchFriendsOperation fetchFriendsOp = new FetchFriendsOperation(mContext);
        // offset, limit and lastUpdateTime are passed through unchanged; the units of
        // lastUpdateTime are up to FetchFriendsOperation.
        return fetchFriendsOp.fetchUpdatedFacebookFriends(offset, limit, lastUpdateTime);
    }

    /**
     * Fetch updated facebook friends using a minimal query.
     *
     * @see {@link FetchFriendsOperation}
     */
    public List<FacebookUser> fetchUpdatedFacebookFriendsMinimal(int offset, int limit,
            long lastUpdateTime) throws JSONException, SyncPageFailedException {
        FetchFriendsOperation fetchFriendsOp = new FetchFriendsOperation(mContext);
        // Same arguments as fetchUpdatedFacebookFriends, routed to the operation's minimal
        // variant.
        return fetchFriendsOp.fetchUpdatedFacebookFriendsMinimal(offset, limit, lastUpdateTime);
    }

    /**
     * Fetch profile photo urls for facebook friends.
     *
     * @param uidToPhotoUrl Input/output parameter.
     * @see {@link FetchFriendsOperation}
     */
    public boolean fetchFacebookFriendsProfilePhoto(int offset, int limit,
            Map<String, String> uidToPhotoUrl)
            throws JSONException, SyncPageFailedException {
        FetchFriendsOperation fetchFriendsOp = new FetchFriendsOperation(mContext);
        // The operation writes into the caller's map, so one map passed across several pages
        // collects the results of all of them.
        return fetchFriendsOp.fetchFacebookFriendsPhoto(offset, limit, uidToPhotoUrl);
    }

    /**
     * Fetch thumbnail profile photo urls for facebook friends.
     *
     * @param uidToPhotoUrl Input/output parameter.
     * @see {@link FetchFriendsOperation}
     */
    public boolean fetchFacebookFriendsProfileThumbnailPhoto(int offset, int limit,
            Map<String, String> uidToPhotoUrl)
            throws JSONException, SyncPageFailedException {
        FetchFriendsOperation fetchFriendsOp = new FetchFriendsOperation(mContext);
        // Maps to the operation's thumbnail variant; the boolean result comes from the operation
        // unchanged.
        return fetchFriendsOp.fetchFacebookFriendsThumbnailPhoto(offset, limit, uidToPhotoUrl);
    }

    public URL makeSNDSFacebookTextPost(String content, String link, String privacy, String placeId,
            List<BaseFacebookUser> withTags)
            throws SocialNetworkException, JSONException {
        // Returns the URL the operation gives back for the created post.
        return new MakeFacebookTextPostOperation(mContext).makeSNDSFacebookTextPost(content, link,
                privacy, placeId, withTags);
    }

    public URL makeSNDSFacebookPhotoPost(ContentResolver cr, String description, String fileName,
            Uri photoUri, String privacy, String placeId,
            String albumId, List<BaseFacebookUser> withTags)
            throws JSONException, SocialNetworkException {
        // The ContentResolver and photoUri are handed to the operation together with the other
        // post fields.
        return new MakeFacebookPhotoPostOperation(mContext).makeSNDSFacebookPhotoPost(cr,
                description, fileName, photoUri, privacy, placeId, albumId, withTags);
    }

    public URL makeSNDSFacebookVideoPost(ContentResolver cr, String description, String fileName,
            Uri videoUri, String privacy, String placeId,
            List<BaseFacebookUser> withTags)
            throws JSONException, SocialNetworkException {
        // Same shape as the photo post, but without an album id.
        return new MakeFacebookVideoPostOperation(mContext).makeSNDSFacebookVideoPost(cr,
                description, fileName, videoUri, privacy, placeId, withTags);
    }

    public URL makeSNDSFacebookOpenGraphPost(String link, String customAction,
            String objectType, String message, String audience, String placeId,
            List<BaseFacebookUser> withTags, List<String> userPhotos)
            throws SocialNetworkException, JSONException {
        // The Open Graph post carries its custom action, object type and user photo list to the
        // operation as given.
        return new MakeFacebookOpenGraphPostOperation(mContext).makeSNDSFacebookOpenGraphPost(
                link, customAction, objectType, message, audience, placeId, withTags, userPhotos);
    }

    public URL makeSNDSTwitterTextPost(String message)
            throws SocialNetworkException, JSONException {
        // The message is the only input; the returned URL comes from the operation.
        return new MakeTwitterTextPostOperation(mContext).makeSNDSTwitterTextPost(message);
    }

    public URL makeSNDSTwitterPhotoPost(String message, String fileName, byte[] photoBytes)
            throws SocialNetworkException, JSONException {
        // Twitter photos are passed as a byte array, unlike the Facebook and Sina Weibo photo
        // posts, which take a Uri and a ContentResolver.
        return new MakeTwitterPhotoPostOperation(mContext).makeSNDSTwitterPhotoPost(message,
                fileName, photoBytes);
    }

    public URL makeSNDSSinaWeiboTextPost(String message)
            throws SocialNetworkException, JSONException {
        return new MakeSinaWeiboTextPostOperation(mContext).makeSNDSSinaWeiboTextPost(message);
    }

    public URL makeSNDSSinaWeiboPhotoPost(ContentResolver cr, String message, String fileName,
            Uri photoUri)
            throws JSONException, SocialNetworkException {
        // Sina Weibo photo posts take no privacy, place or tag arguments, only the message and the
        // file.
        return new MakeSinaWeiboPhotoPostOperation(mContext).makeSNDSSinaWeiboPhotoPost(cr, message,
                fileName, photoUri);
    }
}
