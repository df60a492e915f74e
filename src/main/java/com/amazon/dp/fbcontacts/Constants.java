package com.amazon.dp.fbcontacts;

/**
 * SocialSyncSettingsChangedReceiver keeps private copies of SYNC_ON, SYNC_OFF,
 * SETTINGS_CONTACTS_SYNC_KEY and FB_LAST_TIME_SYNC_KEY, so a change here must also be made there.
 */
public class Constants {
    /**
     * Contacts sync modes.
     */
    public static final String SYNC_OFF = "FALSE";
    /**
     * These exact strings are stored in Settings.Global and compared with equals, so case matters.
     */
    public static final String SYNC_ON  = "TRUE";

    /**
     * Contacts Authority.
     */
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";

    /**
     * Constants for Facebook contact sync providers
     */
    public static final String FACEBOOK_ACCOUNT_NAME = "AMAZON_FACEBOOK_ACCOUNT";
    public static final String FACEBOOK_ACCOUNT_TYPE = "com.amazon.account.facebook";
    public static final int FACEBOOK_SYNC_PERIOD_SECONDS = 86400; // 24 hrs * 60 min * 60 sec
    /**
     * Derived from the period, so it scales with it: 86400 / 12 = 7200 seconds, two hours.
     */
    public static final int FACEBOOK_SYNC_DELTA_SECONDS =
            FACEBOOK_SYNC_PERIOD_SECONDS / 12; // 7200 sec = 2 hrs

    /**
     * Facebook contact sync setting values
     */
    public static final String FB_SYNC_OFF = "syncOff";
    public static final String FB_SYNC_ON = "syncOn";

    /**
     * The Key for the Social Sync Setting value in the settings DB
     */
    public static final String FB_SYNC_SETTING_KEY = "fbContactsSyncSetting";

    /**
     * The Key for the last time FB sync was run
     */
    public static final String FB_LAST_TIME_SYNC_KEY = "fbLastTimeSync";

    /**
     * The global settings key for the contacts sync setting.
     */
    public static final String SETTINGS_CONTACTS_SYNC_KEY = "com.android.contacts.contactsSyncEnabled";

    /** Number of times to try executing ContentProviderOperations on a single batch of data before giving up.*/
    public static final int SQLITE_OPERATION_MAX_RETRIES = 3;

    /** Number of times to retry a network call before giving up. */
    public static final int NETWORK_MAX_RETRIES = 2;

    /** Time in milliseconds to sleep between SQLiteOperations when one fails. */
    public static final int SLEEP_TIME_MS = 100;

    /* Number of ContentProviderOperations to be sent to the provider. */
    public static int BATCH_SIZE_EXECUTE = 50;

    /** Size of the thread pool used while downloading photos. */
    public static final int DOWNLOAD_PHOTOS_THREAD_POOL_SIZE = 5;

    /** Number of items requested from Facebook per API call. */
    public static final int FACEBOOK_BATCH_SIZE = 100;
}
