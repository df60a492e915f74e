/*
 * Stands in for SNDSClient by serving friends, photo URLs and link status from an in-memory list
 * instead of calling the parent's operations. Callers set the failure flags and the unfriend flag
 * through the setters before running the code that uses this client. Afterwards they read the call
 * counters and the last photo map through the getters. The three friend-fetch methods share one
 * counter and the two photo methods share another, so a fail-first flag fires on the first call of
 * its group, whichever method that is.
 */
package com.amazon.social.snds.client;

import android.content.Context;
import android.util.Log;

import com.amazon.social.snds.exceptions.SyncPageFailedException;
import com.amazon.social.types.fb.FacebookUser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The Class MockSNDSClient. Use this to mock the SNDS service.
 */
public class MockSNDSClient extends SNDSClient {

    private static final String TAG = MockSNDSClient.class.getSimpleName();
    /**
     * Backing list for every page, held by reference rather than copied, so later changes by the
     * caller show up in results; it must be non-null because every fetch reads its size.
     */
    private List<FacebookUser> mFriends;
    /**
     * Counts calls to all three friend-fetch methods, including calls that throw; it is never
     * reset, so the fail-first check can only match once per instance.
     */
    private int fetchFriendsCalls;
    /**
     * Counts calls to both photo methods, shared the same way and also never reset.
     */
    private int fetchFriendsPhotoCalls;
    /**
     * Counts isFacebookLinked calls, including those made through fetchFacebookLinkStatus.
     */
    private int isLinkedCalls;
    /**
     * Value both link checks return when no failure flag applies.
     */
    private boolean isLinked;
    /**
     * The FailAfterRetry flags make every call in their group throw; the FailFirstRetry flags make
     * only the group's first call throw, so a caller that retries once then succeeds.
     */
    private boolean isLinkedFailAfterRetry;
    private boolean fetchFriendsFailAfterRetry;
    private boolean isLinkedFailFirstRetry;
    private boolean fetchFriendsFailFirstRetry;
    private boolean fetchFriendsPhotoFailAfterRetry;
    private boolean fetchFriendsPhotoFailFirstRetry;
    /**
     * When true, the photo methods add no entries but still return true.
     */
    private boolean unfriend;
    /**
     * Last map handed to a photo method; it starts as an empty map, so the getter does not return
     * null before any photo call.
     */
    private Map<String, String> mUidToPhotoUrl;

    public MockSNDSClient(Context context, List<FacebookUser> friends) {
        // The shown SNDSClient constructor does not keep its URL argument, so null is passed and
        // only the context is stored.
        super(null, context);
        this.mFriends = friends;
        this.fetchFriendsCalls = 0;
        this.fetchFriendsPhotoCalls = 0;
        this.isLinkedCalls = 0;
        this.isLinked = true;
        isLinkedFailAfterRetry = false;
        fetchFriendsFailAfterRetry = false;
        isLinkedFailFirstRetry = false;
        fetchFriendsFailFirstRetry = false;
        fetchFriendsPhotoFailAfterRetry = false;
        fetchFriendsPhotoFailFirstRetry = false;
        unfriend = false;
        mUidToPhotoUrl = new HashMap<String, String>();
    }
    
    @Override
    public List<FacebookUser> fetchFacebookFriends(int offset, int limit)
            throws JSONException, SyncPageFailedException {
        Log.d(TAG, "In fetchFacebookFriends offset=" + offset + ", limit=" + limit);
        fetchFriendsCalls++;
        // With fetchFriendsFailFirstRetry set, the first call (counter 1) throws and the second
        // (counter 2) returns a page; the counter rises before this check, so the failed call is
        // still counted.
        if (fetchFriendsFailAfterRetry || (fetchFriendsFailFirstRetry && fetchFriendsCalls == 1)) {
            throw new SyncPageFailedException("Retry test");
        }
        List<FacebookUser> result = new ArrayList<FacebookUser>();
        // The page covers indices offset to offset+limit-1, clipped at the list size; for example,
        // 5 friends with offset 4 and limit 3 give only index 4, and an offset of 5 or more gives
        // an empty list.
        for (int i = offset; ((i < (offset + limit)) && (i < mFriends.size())); i++) {
            result.add(mFriends.get(i));
        }
        Log.d(TAG, "fetchFacebookFriends returned " + result.size() + " friends.");
        return result;
    }

    @Override
    public List<FacebookUser> fetchUpdatedFacebookFriends(int offset, int limit, long lastSyncTime)
            throws JSONException, SyncPageFailedException {
        Log.d(TAG, "In fetchUpdatedFacebookFriends offset=" + offset + ", limit=" + limit);
        // Same counter, failure rules and paging as fetchFacebookFriends; lastSyncTime is ignored,
        // so every friend in range is returned as updated.
        fetchFriendsCalls++;
        if (fetchFriendsFailAfterRetry || (fetchFriendsFailFirstRetry && fetchFriendsCalls == 1)) {
            throw new SyncPageFailedException("Retry test");
        }
        List<FacebookUser> result = new ArrayList<FacebookUser>();
        for (int i = offset; ((i < (offset + limit)) && (i < mFriends.size())); i++) {
            result.add(mFriends.get(i));
        }
        Log.d(TAG, "fetchFacebookFriends returned " + result.size() + " friends.");
        return result;
    }
    
    @Override
    public List<FacebookUser> fetchUpdatedFacebookFriendsMinimal(int offset, int limit, long lastUpdateTime)
            throws JSONException, SyncPageFailedException {
        Log.d(TAG, "In fetchUpdatedFacebookFriendsMinimal offset=" + offset + ", limit=" + limit);
        // lastUpdateTime is ignored here as well, and the full FacebookUser objects from the list
        // are returned.
        fetchFriendsCalls++;
        if (fetchFriendsFailAfterRetry || (fetchFriendsFailFirstRetry && fetchFriendsCalls == 1)) {
            throw new SyncPageFailedException("Retry test");
        }
        List<FacebookUser> result = new ArrayList<FacebookUser>();
        for (int i = offset; ((i < (offset + limit)) && (i < mFriends.size())); i++) {
            result.add(mFriends.get(i));
        }
        Log.d(TAG, "fetchUpdatedFacebookFriendsMinimal returned " + result.size() + " friends.");
        return result;
    }
    
    @Override
    public boolean fetchFacebookFriendsProfilePhoto(int offset, int limit,
            Map<String, String> uidToPhotoUrl) throws JSONException, SyncPageFailedException {        
        Log.d(TAG, "In fetchFacebookFriendsProfilePhoto offset=" + offset + ", limit=" + limit);
        fetchFriendsPhotoCalls++;
        // The size is taken before filling so the log reports only new keys; a uid already in the
        // map is overwritten and not counted.
        int previousCount = uidToPhotoUrl.size();
        // Captured before the failure check, so the getter exposes the caller's map even after a
        // call that threw.
        mUidToPhotoUrl = uidToPhotoUrl;
        if (fetchFriendsPhotoFailAfterRetry || (fetchFriendsPhotoFailFirstRetry && fetchFriendsPhotoCalls == 1)) {
            throw new SyncPageFailedException("Retry test");
        }
        for (int i = offset; ((i < (offset + limit)) && (i < mFriends.size())); i++) {
            // With unfriend set, the loop still runs over the page but adds nothing.
            if (!unfriend) {
                uidToPhotoUrl.put(mFriends.get(i).getId(), mFriends.get(i).getPictureUrl());
            }
        }
        Log.d(TAG, "fetchFacebookFriendsProfilePhoto returned " + (uidToPhotoUrl.size() - previousCount) + " friends.");
        // Returns true whenever it does not throw, even if no entry was added.
        return true;
    }
    
    @Override
    public boolean fetchFacebookFriendsProfileThumbnailPhoto( int offset, int limit,
            Map<String, String> uidToPhotoUrl) throws JSONException, SyncPageFailedException {
        Log.d(TAG, "In fetchFacebookFriendsProfileThumbnailPhoto offset=" + offset + ", limit=" + limit);
        // Shares the photo counter and failure flags with fetchFacebookFriendsProfilePhoto and
        // fills the map with the same getPictureUrl value.
        fetchFriendsPhotoCalls++;
        int previousCount = uidToPhotoUrl.size();
        mUidToPhotoUrl = uidToPhotoUrl;
        if (fetchFriendsPhotoFailAfterRetry || (fetchFriendsPhotoFailFirstRetry && fetchFriendsPhotoCalls == 1)) {
            throw new SyncPageFailedException("Retry test");
        }
        for (int i = offset; ((i < (offset + limit)) && (i < mFriends.size())); i++) {
            if (!unfriend) {
                uidToPhotoUrl.put(mFriends.get(i).getId(), mFriends.get(i).getPictureUrl());
            }
        }
        Log.d(TAG, "fetchFacebookFriendsProfileThumbnailPhoto returned " + (uidToPhotoUrl.size() - previousCount) + " friends.");
        return true;

    }
    
    @Override
    public boolean isFacebookLinked() throws MalformedURLException, IOException, JSONException {
        isLinkedCalls++;
        // Throws IOException, one of the checked exceptions the overridden method declares; with
        // the fail-first flag set, the second call returns isLinked.
        if (isLinkedFailAfterRetry || (isLinkedFailFirstRetry && isLinkedCalls == 1)) {
            throw new IOException("Retry test");
        }
        return isLinked;
    }
    
    @Override
    public boolean fetchFacebookLinkStatus() throws MalformedURLException, IOException, JSONException {
        // Delegates, so both link checks share isLinkedCalls and the same failure flags.
        return isFacebookLinked();
    }
    
    public int getFetchFriendsCalls() {
        return fetchFriendsCalls;
    }
    
    public int getIsLinkedCalls() {
        return isLinkedCalls;
    }

    public void setLinked(boolean isLinked) {
        this.isLinked = isLinked;
    }
    
    public void setLinkedFailAfterRetry(boolean isLinkedFailAfterRetry) {
        this.isLinkedFailAfterRetry = isLinkedFailAfterRetry;
    }

    public void setFetchFriendsFailAfterRetry(
            boolean fetchFriendsFailAfterRetry) {
        this.fetchFriendsFailAfterRetry = fetchFriendsFailAfterRetry;
    }

    public void setLinkedFailFirstRetry(boolean isLinkedFailFirstRetry) {
        this.isLinkedFailFirstRetry = isLinkedFailFirstRetry;
    }

    public void setFetchFriendsFailFirstRetry(boolean fetchFriendsFailFirstRetry) {
        this.fetchFriendsFailFirstRetry = fetchFriendsFailFirstRetry;
    }

    public void setFetchFriendsPhotoFailFirstRetry(
            boolean fetchFriendsPhotoFailFirstRetry) {
        this.fetchFriendsPhotoFailFirstRetry = fetchFriendsPhotoFailFirstRetry;
    }

    public void setFetchFriendsPhotoFailAfterRetry(
            boolean fetchFriendsPhotoFailAfterRetry) {
        this.fetchFriendsPhotoFailAfterRetry = fetchFriendsPhotoFailAfterRetry;
    }
    
    /**
     * Returns the caller's map from the latest photo call by reference, or the constructor's empty
     * map if no photo call has been made.
     */
    public Map<String, String> getUidToPhotoUrlMap() {
        return mUidToPhotoUrl;
    }
    
    public int getFetchFriendsPhotoCalls() {
        return fetchFriendsPhotoCalls;
    }
    
    public void setUnfriend(boolean unfriend) {
        this.unfriend = unfriend;
    }
}
