/*
 * Runs one sync pass that copies a linked Facebook account's friends from SNDS into the device
 * contacts of an Android account. onPerformSync first confirms the link; if the account is
 * unlinked, it wipes the imported contacts and turns sync off. On a linked account it
 * re-randomizes the periodic sync, pages every friend's photo URL into a map, then pages the
 * friends updated since the saved fbLastTimeSync, attaches the map URLs and passes each page to
 * ContactStorageManager, which collects pictures to fetch. After paging, PictureDownloaderTask
 * callables download those pictures in parallel. Contacts absent from the photo map are deleted,
 * and the newest update time is saved, only when the relevant fetches succeeded.
 */
package com.amazon.dp.fbcontacts.syncAdapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.amazon.dp.fbcontacts.Constants;
import com.amazon.dp.fbcontacts.FBUserPictureUrlInfo;
import com.amazon.dp.fbcontacts.storage.ContactStorageManager;
import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.dp.fbcontacts.utils.FacebookAccountUtils;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.social.snds.client.SNDSClient;
import com.amazon.social.snds.exceptions.SyncPageFailedException;
import com.amazon.social.types.fb.FacebookUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * This class synchronizes the data between SNDS and the contact content provider.
 *
 */
public class FacebookContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Log tag, also used as the metrics source name through METRIC_SOURCE and directly in one
     * recordCount call, so both give the same source.
     */
    private static final String TAG = FacebookContactsSyncAdapter.class.getSimpleName();

    private static final String METRIC_SOURCE = TAG;

    /**
     * Client used to talk to SNDS.
     */
    private SNDSClient mSNDSClient;

    /**
     * The android context.
     */
    private Context mContext;

    /**
     * Default amount of results to retrieve in one request.
     */
    private int mPaginationLimit = Constants.FACEBOOK_BATCH_SIZE;

    /**
     * Constructor; allocates itself to a mContext in an android application
     *
     * @param context
     *            the android context.
     * @param sndsClient
     *            the client that is used to retrieve Facebook information from SNDS (Social
     *            Networking Delegation Service).
     */
    public FacebookContactsSyncAdapter(Context context, SNDSClient sndsClient) {
        // Passing true for autoInitialize lets the framework mark the account syncable when its
        // syncable state is still unknown.
        super(context, true);
        Log.d(TAG, "Creating a Facebook contact sync adapter.");
        mSNDSClient = sndsClient;
        mContext = context;

        // ensure MAP is initialized before we do ANY MAP calls in other classes.
        Log.d(TAG, "Initialize MAP");
        MAPInit.getInstance(mContext).initialize();

        // Metrics are initialised here because every sync path that gets past the null-account and
        // demo checks records counts or durations through AmazonMetricsUtil.
        AmazonMetricsUtil.init(context);
    }

    /**
     * Reschedules the periodic sync with a fresh random period. It reuses the extras of the first
     * existing periodic sync, so that entry is updated in place rather than duplicated, and then
     * removes any further entries. With no existing sync, an empty Bundle is used and a new
     * schedule is added.
     */
    protected void updateSyncInterval(Account account, String authority) {
        // set a new randomized sync interval
        List<PeriodicSync> periodicSyncs = getPeriodicSyncs(account, authority);
        Bundle extras;
        if (periodicSyncs.size() > 0) {
            extras = periodicSyncs.get(0).extras;
        } else {
            Log.d(TAG, "no periodic syncs found");
            extras = new Bundle();
        }
        // The period lies between 79200 and 93600 seconds; see generateRandomSyncPeriod.
        final int syncPeriod = generateRandomSyncPeriod();
        Log.d(TAG, "changing sync period to: " + syncPeriod);
        addPeriodicSync(account, extras, authority, syncPeriod);
        //remove previous syncs
        for (int i = 1; i < periodicSyncs.size(); i++) {
            // Starting at index 1 skips the first entry, whose extras were just reused, so the
            // rescheduled sync itself is not removed.
            ContentResolver.removePeriodicSync(account, authority, periodicSyncs.get(i).extras);
        }
    }

    /**
     * onPerformSync overriding method performing the sync. This method requests the friends associated with the
     * SSO user provided by the account object passed in as a parameter. Then the sync compares them to the ones that
     * have been imported in the database. If there are new friends, this methods attempts to add them to the phone's
     * contact manager.
     * @param account the account of the SSO user whose friends we are trying to synchronize.
     * @param extras bundle of extra properties for this Sync operation
     * @param authority the authority of the content provider where the data will be stored.
     * @param provider the ContentProviderClient to use when communicating with the content provider.
     * @param syncResult object to fill with stats of the sync operation.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, final String authority,
            ContentProviderClient provider, SyncResult syncResult) {

        // A null account ends the sync before any metric is recorded.
        if (null == account) {
            Log.e(TAG, "Sync Attempted with Null account");
            return;
        }

        final DemoManager demoManager = new DemoManager(mContext);

        // Demo mode skips the sync entirely, also without recording metrics.
        if (demoManager.isDemo()) {
            Log.d(TAG, "Sync Intercepted, Device is in Demo Mode");
            return;
        }

        AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FacebookSyncAttempt");
        Log.d(TAG, "onPerformSync: Start, account=" + account + ", authority=" + authority);
        // Start time for the total-duration metric, which is recorded only on the linked path;
        // every early return below skips it.
        final long startPerformSyncTimeInNano = System.nanoTime();

        // check facebook status (with retry)
        boolean checkSuccessful = false;
        boolean fbLinked = false;
        // Makes up to NETWORK_MAX_RETRIES attempts. Each failed attempt, including the last, is
        // followed by a 100 ms pause, and checkSuccessful stays false if every attempt threw.
        for (int i = 0; i < Constants.NETWORK_MAX_RETRIES; i++) {
            try {
                Log.d(TAG, "onPerformSync: Checking if facebook is linked");
                fbLinked = mSNDSClient.fetchFacebookLinkStatus();
                checkSuccessful = true;
                break;
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException while connecting to SNDS. Retrying.", e);
            } catch (IOException e) {
                Log.e(TAG, "IOException while connecting to SNDS. Retrying.", e);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException while connecting to SNDS. Retrying.", e);
            }
            try {
                // An interrupt only cuts the pause short; the loop goes on to the next attempt.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        // Three outcomes. If the link status is still unknown after all retries, the sync ends
        // with a failure metric and no cleanup. A confirmed unlinked account wipes the imported
        // contacts and stops syncing. Only a linked account goes on to the real sync.
        if (!checkSuccessful) {
            AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FacebookPerformSyncFailure");
            return;
        } else if (!fbLinked) {
            AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FacebookPerformSyncFailure");
            Log.d(TAG, "Facebook is not linked : Do cleanup");
            facebookContactsSyncCleanup(account, authority);
            return;
        } else {
            // The period is refreshed as soon as the link is confirmed and before any friend data
            // is fetched, so it changes even if the rest of this sync fails.
            updateSyncInterval(account, authority);

            // record already existing fb contacts on phone(synced)
            Set<String> fbIdSetOnDevice = new HashSet<String>(ContactStorageManager
                    .getContactSourceIds(mContext, account));
            // fbIdSetOnDevice is captured before any page is stored, so it holds only the contacts
            // present at the start; later it is reduced to the ids to delete.
            int fbFriendsCountOnDevice = fbIdSetOnDevice.size();
            int updatedFriendsOffset = 0;
            boolean doneFetchingAllUpdatedFriends = false;
            int updateFriendsErrorCount = 0;
            // updateContacts fills this list as pages are stored, and downloadFacebookPictures
            // consumes it after paging ends.
            List<FBUserPictureUrlInfo> picturesToDownloadList = new ArrayList<FBUserPictureUrlInfo>();

            // Retrieve facebook contacts that have been changed since last sync
            long lastTimeSync = 0;
            // The timestamp is kept per account in AccountManager user data. A missing or
            // unparsable value falls back to 0, which requests every friend.
            final String lastTimeSyncString = AccountManager.get(mContext).getUserData(account,
                    "fbLastTimeSync");
            if (lastTimeSyncString != null) {
                try {
                    lastTimeSync = Long.parseLong(lastTimeSyncString);
                } catch (NumberFormatException n) {
                    Log.d(TAG, "Can't parse '" + lastTimeSyncString
                            + "' to long. lastTimeSync will default to 0L.");
                }
            }
            Log.d(TAG, "lastTimeSync:" + lastTimeSync);

            final int numOfFacebookContactInDevice = FacebookAccountUtils.getNumOfContacts(
                    mContext, account.name, account.type);

            // with no Facebook contacts on the device, force a full sync
            if (numOfFacebookContactInDevice == 0) {
                Log.d(TAG, "found 0 fb friend on device, force a full sync");
                // Resetting to 0 also makes newFriendSyncCount count every fetched friend and
                // enables the total-count metric.
                lastTimeSync = 0;
            }

            // Running maximum of the friends' updated times. It starts at lastTimeSync so it never
            // moves backwards; for example, a start of 1000 with friends updated at 1200 and 1150
            // ends at 1200.
            long newLastTimeSyncParam = lastTimeSync;
            int newFriendSyncCount = 0;
            // Cache mode selects the minimal-profile and thumbnail-photo calls and is also passed
            // on to storage and the photo tasks; it is read once and fixed for this run.
            boolean cacheMode = checkCacheMode(account);
            Log.d(TAG, "Sync running in " + (cacheMode ? " cache mode" : "normal mode"));
            Map<String, String> allFriendsPhotoUrlMap = new HashMap<String, String>();
            // The photo map is fetched for all friends, not only updated ones. It is both the
            // picture URL source for updated friends and the full friend list used for deletion. A
            // non-zero return means the map may be incomplete.
            int fetchAllFriendPhotoErrorCount = fetchAllFacebookFriendsPhotoUrl(
                    allFriendsPhotoUrlMap, cacheMode);
            Log.d(TAG, "Fetching all updated friends profiles from Facebook.");

            // Paging continues only while a page returns at least one friend. A null page (parse
            // error or all retries failed) or an empty page ends the loop.
            while (!doneFetchingAllUpdatedFriends) {
                Log.d(TAG, "Attempting to retreive up to " + mPaginationLimit
                        + " friends from offset " + updatedFriendsOffset);
                // Reset on each page; it goes back to false only when friends arrive.
                doneFetchingAllUpdatedFriends = true;
                List<FacebookUser> friends = null;
                // A JSONException stops retrying at once and leaves friends null. A
                // SyncPageFailedException retries after a 100 ms pause, up to NETWORK_MAX_RETRIES
                // attempts.
                for (int i = 0; i < Constants.NETWORK_MAX_RETRIES; i++) {
                    try {
                        if (!cacheMode) {
                            // full profiles when Cache Mode is turned off
                            friends = mSNDSClient.fetchUpdatedFacebookFriends(
                                    updatedFriendsOffset, mPaginationLimit, lastTimeSync);
                        } else {
                            // minimal profiles when Cache Mode is turned on
                            friends = mSNDSClient.fetchUpdatedFacebookFriendsMinimal(
                                    updatedFriendsOffset, mPaginationLimit, lastTimeSync);
                        }
                        break;
                    } catch (JSONException e) {
                        Log.e(TAG,
                                "Could not parse JSON response for fetched friends' profiles, no retry is needed because profiles' metadata is missing from the JSON response",
                                e);
                        AmazonMetricsUtil.recordCount(TAG,
                                "FacebookContactParseFailureIgnored", 1);
                        break;
                    } catch (SyncPageFailedException e) {
                        Log.e(TAG, "Could not retrieve this page(updated friends' offset = "
                                + updatedFriendsOffset
                                + ") of friends profiles from SNDS/Facebook for current user. Retrying",
                                e);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // if there is interruption, we just ignore and retry immediately
                    }
                }

                // A null page counts as one error, which blocks saving the new timestamp. Because
                // doneFetchingAllUpdatedFriends stays true, no later pages are requested.
                if (null == friends) {
                    Log.d(TAG, "Increased error count to " + updateFriendsErrorCount);
                    updateFriendsErrorCount++;
                } else {
                    final int numOfFacebookFriends = friends.size();
                    // The offset advances by the count returned; pages of 100 and 37 friends move
                    // it from 0 to 100 to 137, and a following empty page ends the loop.
                    if (numOfFacebookFriends > 0) {
                        Log.d(TAG, "Retrieved " + numOfFacebookFriends + " friends");
                        doneFetchingAllUpdatedFriends = false;
                        // Counts only on full syncs; with lastTimeSync 0, pages of 100 and 37 give
                        // a newFriendSyncCount of 137.
                        if (lastTimeSync == 0) {
                            newFriendSyncCount += numOfFacebookFriends;
                        }

                        // increase offset for next page
                        updatedFriendsOffset += numOfFacebookFriends;
                        for (FacebookUser fbUser : friends) {
                            long friendLastTimeUpdated = fbUser.getUpdatedTime();
                            if (friendLastTimeUpdated > newLastTimeSyncParam) {
                                newLastTimeSyncParam = friendLastTimeUpdated;
                            }
                            String uid = fbUser.getId();
                            // Friends missing from the photo map keep whatever picture URL the
                            // friends call returned.
                            if (allFriendsPhotoUrlMap.containsKey(uid)) {
                                fbUser.setPictureUrl(allFriendsPhotoUrlMap.get(uid));
                            } else {
                                Log.d(TAG, "Fail to retrieve large photo url for updated friend:"
                                        + fbUser.getName() + ", uid:" + uid);
                            }
                        }
                        // A storage failure counts as a failed page, so the sync timestamp is
                        // not saved and the next run fetches these friends again.
                        try {
                            // updateContacts may append entries to picturesToDownloadList. A false
                            // return or any thrown exception counts as a page error, but paging
                            // still continues.
                            if (!ContactStorageManager.updateContacts(mContext, account, friends,
                                    picturesToDownloadList, cacheMode)) {
                                updateFriendsErrorCount++;
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "ContactStorageManager.updateContacts failure", e);
                            updateFriendsErrorCount++;
                        }
                    }
                }
            }

            // Runs after every page has been handled, whether or not any page failed.
            downloadFacebookPictures(picturesToDownloadList, mContext, account, cacheMode);
            // Deletion depends only on the photo listing succeeding; saving the timestamp also
            // needs updateFriendsErrorCount to be zero.
            if (fetchAllFriendPhotoErrorCount == 0) {
                // Fetch all friends(profile photo url) success, we can safely delete
                // already imported facebook friends that are no longer accounted for.
                final Set<String> allFbFriends = allFriendsPhotoUrlMap.keySet();
                final int allFbFriendsCount = allFbFriends.size();
                Log.d(TAG, "Currently the user has " + allFbFriendsCount + " friends on facebook, "
                        + fbFriendsCountOnDevice + " friends on device, removing deleted"
                        + " friends if necessary.");
                // deleted friends are fbDeviceFriend whose id not found on the
                // fetched allFB friends list
                fbIdSetOnDevice.removeAll(allFbFriends);
                ContactStorageManager.deleteContactsBySourceIds(mContext, account,
                        fbIdSetOnDevice);
                // Without errors, the newest update time becomes the next sync's lower bound. With
                // any page error, the old value stays, so the next run fetches the same range
                // again.
                if (updateFriendsErrorCount == 0) {
                    AccountManager.get(mContext).setUserData(account,
                            "fbLastTimeSync",
                            Long.toString(newLastTimeSyncParam));
                    Log.d(TAG, "Set last sync time to:" + newLastTimeSyncParam);

                    // Only record total friend count for first time sync
                    if (lastTimeSync == 0) {
                        AmazonMetricsUtil.recordCount(METRIC_SOURCE,
                                "SyncTotalFacebookFriendsCount", newFriendSyncCount);
                    }
                    AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FacebookSyncSuccess");
                } else {
                    AmazonMetricsUtil
                    .recordCountIncrementByOne(METRIC_SOURCE, "FacebookPerformSyncFailure");
                }
            } else {
                // Fetch all friends(profile photo url) failed,
                // DO NOT DELETE previously imported friends because we don't yet know what
                // specifically was deleted.
                Log.d(TAG, "We encountered " + updateFriendsErrorCount + " errors during"
                        + " friends sync, we will not delete the " + fbIdSetOnDevice.size()
                        + " previously imported friends that are unaccounted for.");
                AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FacebookPerformSyncFailure");
            }
        }

        // Reached only by the linked path, whatever its outcome.
        AmazonMetricsUtil.recordDuration(METRIC_SOURCE, "FacebookContactsTotalSyncTimer", startPerformSyncTimeInNano);
        Log.d(TAG, "onPerformSync: Stop, account=" + account + ", authority=" + authority);
    }

    /**
     * Return true if the sync is running under Cache Mode,
     * False otherwise.
     */
    protected boolean checkCacheMode(Account account) {
        // Protected so a subclass can decide the mode.
        return FacebookAccountUtils.isCacheModeActive(mContext, account);
    }

    /**
     * Pages through all friends' profile photo urls and fills the given map (uid to url).
     * @return the number of pages that could not be fetched.
     */
    private int fetchAllFacebookFriendsPhotoUrl(Map<String, String> photoUrlMap, boolean cacheMode) {
        // Pages are requested by offset until a page adds no new entries to the map.
        int offset = 0;
        boolean done = false;
        int errorCount = 0;
        Log.d(TAG, "Fetching all friends profile photo url from Facebook.");
        while (!done) {
            done = true;
            int sizeBeforeFetch = photoUrlMap.size();
            boolean successful = false;
            // A JSONException stops retrying with successful still false; a
            // SyncPageFailedException retries after a 100 ms pause.
            for (int i = 0; i < Constants.NETWORK_MAX_RETRIES; i++) {
                try {
                    if (!cacheMode) {
                        successful = mSNDSClient.fetchFacebookFriendsProfilePhoto(offset,
                                mPaginationLimit, photoUrlMap);
                    } else {
                        successful = mSNDSClient.fetchFacebookFriendsProfileThumbnailPhoto(offset,
                                mPaginationLimit, photoUrlMap);
                    }
                    break;
                } catch (JSONException e) {
                    Log.e(TAG,
                            "Could not parse JSON response for fetched friends' profile photo, no retry is needed because profiles' metadata is missing from the JSON response",
                            e);
                    AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE,
                            "FacebookContactParseFailureIgnored");
                    break;
                } catch (SyncPageFailedException e) {
                    Log.e(TAG,
                            "Could not retrieve this page(offset = " + offset
                            + ") of friends profile photo from SNDS/Facebook for current user. Retrying",
                            e);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // if there is interruption, we just ignore and retry immediately
                }
            }

            // The loop stops at the first failed page, so the returned count is 0 or 1, and
            // entries gathered before the failure stay in the map.
            if (!successful) {
                errorCount++;
                break;
            }
            // The offset advances by the number of new map entries. A page adding 50 moves it from
            // 0 to 50, while a page whose ids were all already present adds nothing and ends the
            // loop.
            if (photoUrlMap.size() > sizeBeforeFetch) {
                done = false;
                offset += photoUrlMap.size() - sizeBeforeFetch;
            }
        }
        Log.d(TAG, "Done retriving all friends' profile photo url. Total photo:" + photoUrlMap.size() + ", error:" + errorCount);
        return errorCount;
    }

    /**
     * Sets the limit used when making queries for facebook friends.
     * @param paginationLimit the number of results to retrieve in one request.
     */
    public void setPaginationLimit(int paginationLimit) {
        // Applies to both the friend pages and the photo pages.
        this.mPaginationLimit = paginationLimit;
    }

    /**
     * Runs one PictureDownloaderTask per item on a fixed pool of DOWNLOAD_PHOTOS_THREAD_POOL_SIZE
     * threads and blocks until all finish. Failures are only logged and counted, so they never
     * change the sync outcome or the saved timestamp.
     */
    private void downloadFacebookPictures(List<FBUserPictureUrlInfo> downloadItems,
            Context context, Account account, boolean cacheMode) {

        Log.d(TAG, "We have to download " + downloadItems.size() + " pictures.");
        AmazonMetricsUtil.recordCount(METRIC_SOURCE, "FacebookPhotosDownloadCount", downloadItems.size());
        final long startPictureDownloadTimeInNano = System.nanoTime();

        final List<PictureDownloaderTask> tasksToRun = new ArrayList<PictureDownloaderTask>(
                downloadItems.size());
        for(FBUserPictureUrlInfo downloadInfo : downloadItems) {
            tasksToRun.add(new PictureDownloaderTask(context, account, downloadInfo, cacheMode));
        }

        final ExecutorService pool =
                Executors.newFixedThreadPool(Constants.DOWNLOAD_PHOTOS_THREAD_POOL_SIZE);
        try {
            // invokeAll returns futures in the same order as tasksToRun, which lets index i pair
            // each result with its task for logging.
            final List<Future<Boolean>> results = pool.invokeAll(tasksToRun);
            for(int i=0; i<results.size(); i++) {
                final Future<Boolean> result = results.get(i);
                final PictureDownloaderTask taskRun = tasksToRun.get(i);
                try {
                    // An exception thrown inside call() surfaces here as ExecutionException rather
                    // than as a false result.
                    if (!result.get()) {
                        Log.e(TAG, "Failed to download photo "
                                + taskRun.getInfo().getPictureUrl());
                        AmazonMetricsUtil.recordCountIncrementByOne(METRIC_SOURCE, "FacebookPhotosDownloadFailureCount");
                    }
                } catch(InterruptedException e) {
                    Log.d(TAG, "InterruptedException on task " + taskRun.getInfo().getPictureUrl(), e);
                } catch(ExecutionException e) {
                    Log.w(TAG, "Failed to process download photo task "
                            + taskRun.getInfo().getPictureUrl(), e);
                }
            }
        } catch(InterruptedException e) {
            Log.d(TAG, "InterruptedException on pool.invokeAll ", e);
        } finally {
            // The pool is shut down even after an interrupt, so its threads do not outlive this
            // call.
            pool.shutdown();
        }
        AmazonMetricsUtil.recordDuration(METRIC_SOURCE, "FacebookDownloadAndSavePhotosTimer", startPictureDownloadTimeInNano);
    }

    /**
     * disables sync and removes all the account's Facebook contacts
     */
    private void facebookContactsSyncCleanup(Account account, String authority) {
        // Schedules are removed before contacts are deleted, and syncing is then turned off for
        // ContactsContract.AUTHORITY, not for the passed authority.
        Log.d(TAG, "Deleting FB Contacts and turning sync OFF");
        // remove the previous sync as preparation for disabling sync
        FacebookAccountUtils.removeAllOldSyncs(account, authority);
        // removed all previously imported data
        ContactStorageManager.deleteAllContacts(mContext, account);
        // disable future sync by setting isSyncable to 0
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
    }

    /**
     * Generate a random periodic sync time between 22 and 26 hours.
     * @return the sync period in seconds
     */
    private static int generateRandomSyncPeriod() {
        // nextInt(14401) yields 0 to 14400 inclusive, so the result spans 79200 to 93600 seconds.
        return new Random().nextInt(14401) + 79200;
    }

    /**
     * Protected wrapper around the ContentResolver call, so a subclass can replace it.
     */
    protected List<PeriodicSync> getPeriodicSyncs(Account account, String authority) {
        return ContentResolver.getPeriodicSyncs(account, authority);
    }

    /**
     * Protected wrapper around the ContentResolver call, so a subclass can replace it.
     */
    protected void addPeriodicSync(Account account, Bundle extras, String authority, long period) {
        ContentResolver.addPeriodicSync(account, authority, extras, period);
    }

    /**
     * Downloads one friend's picture and stores it on the matching raw contact. It returns true
     * only after both the photo and its URL have been saved.
     */
    private static class PictureDownloaderTask implements Callable<Boolean> {
        private final static String TAG = PictureDownloaderTask.class.getSimpleName();

        /**
         * Total download attempts per picture rather than extra retries: at most two connections
         * are opened.
         */
        private final static int MAX_DOWNLOAD_RETRIES = 2;

        private final Context mContext;
        private final Account mAccount;
        private final FBUserPictureUrlInfo mPictureUrlInfo;
        private final boolean mCacheMode;

        public PictureDownloaderTask(final Context context, final Account account,
                final FBUserPictureUrlInfo pictureUrlInfo, boolean cacheMode) {
            mContext = context;
            mAccount = account;
            mPictureUrlInfo = pictureUrlInfo;
            mCacheMode = cacheMode;
            Log.d(TAG, "Created task: " + this);
        }

        public FBUserPictureUrlInfo getInfo() {
            return mPictureUrlInfo;
        }

        @Override
        public Boolean call() {
            // A null id is looked up by Facebook id and account, and the result is written back
            // into the info object.
            Long rawContactId = mPictureUrlInfo.getRawContactId();
            URL photoUrl;
            try {
                // A malformed URL fails the task immediately, with no lookup or retry.
                photoUrl = new URL(mPictureUrlInfo.getPictureUrl());
            } catch(MalformedURLException e) {
                Log.e(TAG, "Failed to convert " + mPictureUrlInfo.getPictureUrl() + " to URL", e);
                return false;
            }

            if (rawContactId == null) {
                rawContactId = ContactStorageManager.lookupRawContact(mContext.getContentResolver(), mPictureUrlInfo.getFacebookId(), mAccount);
                mPictureUrlInfo.setRawContactId(rawContactId);
            }
            // Both null and 0 mean no matching contact, and the task fails without any network
            // call.
            if (rawContactId != null && rawContactId != 0) {
                for (int downloadRetries = 0; downloadRetries < MAX_DOWNLOAD_RETRIES; downloadRetries++) {
                    Log.d(TAG, "Started download for " + mPictureUrlInfo.getPictureUrl() + " retry "
                            + Integer.toString(downloadRetries + 1) + " out of " + MAX_DOWNLOAD_RETRIES);
                    try {
                        // Failures from opening, connecting or reading are caught inside the loop
                        // so the next attempt runs, and the nested finally blocks close the stream
                        // and disconnect on each attempt.
                        final HttpURLConnection urlConnection = (HttpURLConnection) photoUrl
                                .openConnection();
                        try {
                            urlConnection.connect();
                            final InputStream in = urlConnection.getInputStream();
                            try {
                                // If saving the photo throws, the URL update below is skipped for
                                // that attempt.
                                ContactStorageManager.saveUpdatedPhoto(mContext, rawContactId, in);
                                Log.d(TAG, "Ended download for " + photoUrl);
                                ContactStorageManager.updateContactPhotoUrl(mContext, rawContactId,
                                        mPictureUrlInfo.getPictureUrl(), mCacheMode);
                                return true;
                            } catch (IOException ioException) {
                                Log.e(TAG, "Failed to process " + mPictureUrlInfo + " for rawContactId: " + rawContactId, ioException);
                            } finally {
                                if(in != null) {
                                    in.close();
                                }
                            }
                        } catch (IOException  ioException) {
                            Log.e(TAG, "Failed to process " + mPictureUrlInfo + " for rawContactId: " + rawContactId, ioException);
                        } finally {
                            if(urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "PictureDownloaderTask for " + mPictureUrlInfo.getPictureUrl() + " failed, retry: ", e);
                    }
                }
            } else {
                Log.e(TAG, "Failed to retrieve rawContactId for contact with server id: " + mPictureUrlInfo.getFacebookId());
            }
            // Reached after every attempt fails or when no raw contact was found.
            Log.e(TAG, "Failed to download FB profile picture " + mPictureUrlInfo);
            return false;
        }
    }

}
