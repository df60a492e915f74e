/*
 * Builds and records metric events through one shared static MetricsFactory: counters, timers and
 * exception counts, each keyed by a source name and a counter or timer name, all under a single
 * program name. init or set must install the factory first; until then createMetric returns null,
 * and the counting, timing and exception helpers log an error and drop the value. Timers take a
 * System.nanoTime start and report elapsed whole milliseconds, while the photo and video helpers
 * pick the source by comparing a size against fixed thresholds. On debuggable builds, every
 * counter and timer name gets a test suffix before it is recorded.
 */
package com.amazon.social.snds.util;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

/**
 * All members are static and the class keeps no per-instance state, so callers use it without
 * creating an instance; the factory, context and test flag are shared by every caller.
 */
public class AmazonMetricsUtil {

    /**
     * appendTestTag adds this suffix when sUseTestMetrics is true, so a timer recorded as
     * "TW_TextPostTimer" reaches the factory as "TW_TextPostTimer_test".
     */
    private static final String TEST_METRIC_NAME_TAG = "_test";
    /**
     * getDurationGivenStart divides by this value, and integer division truncates: an elapsed time
     * of 2999999 ns comes out as 2 ms.
     */
    private static final long NANOS_PER_MILLI = 1000000L;
    /**
     * Inclusive upper bound of the Facebook medium photo bucket; any size above it falls into the
     * large bucket.
     */
    private static final int FB_MEDIUM_PICTURE_SIZE  = 1887436;
    /**
     * Same value as the Facebook medium bound, so both networks split medium and large photos at
     * the same size.
     */
    private static final int SINAWEIBO_MEDIUM_PICTURE_SIZE  = 1887436;
    /**
     * Inclusive upper bound of the Facebook small photo bucket: sizes from 1 through 512000 count
     * as small, and 512001 counts as medium.
     */
    private static final int FB_SMALL_PICTURE_SIZE = 512000;
    /**
     * Same value as the Facebook small bound, so SinaWeibo photos fall into the same buckets as
     * Facebook photos.
     */
    private static final int SINAWEIBO_SMALL_PICTURE_SIZE = 512000;
    /**
     * Inclusive upper bound of the medium video bucket in recordFacebookVideoPostDuration; larger
     * videos are recorded as large.
     */
    private static final long MEDIUM_VIDEO_SIZE  = 20971520;
    /**
     * Inclusive upper bound of the small video bucket; a video of exactly 8388608 still counts as
     * small.
     */
    private static final long SMALL_VIDEO_SIZE  = 8388608;
    /**
     * Twitter uses its own, lower thresholds: sizes up to 307200 are small.
     */
    private static final int TWITTER_SMALL_IMAGE_SIZE = 307200;
    /**
     * Twitter sizes above 307200 and up to 716800 are medium, and anything larger is large.
     */
    private static final int TWITTER_MEDIUM_IMAGE_SIZE = 716800;
    /**
     * The size-bucketed helpers pass these names as the event source, not as the timer name; the
     * timer inside the event stays the plain post timer, so the size bucket travels with the
     * source.
     */
    private static final String FB_MEDIUM_PICTURE = "FB_PhotoPostTimer_MEDIUM_IMAGE";
    private static final String FB_LARGE_PICTURE = "FB_PhotoPostTimer_LARGE_IMAGE";

    private static final String FB_SMALL_PICTURE = "FB_PhotoPostTimer_SMALL_IMAGE";

    private static final String FB_UNKNOWN_SIZE_PICTURE = "FB_PhotoPostTimer_UNKNOWN_SIZE_IMAGE";

    /**
     * SinaWeibo bucket sources; recordSinaWeiboPhotoPostDuration pairs them with
     * SINAWEIBO_PHOTO_POST_TIMER as the timer name.
     */
    private static final String SINAWEIBO_MEDIUM_PICTURE = "SW_PhotoPostTimer_MEDIUM_IMAGE";
    private static final String SINAWEIBO_LARGE_PICTURE = "SW_PhotoPostTimer_LARGE_IMAGE";
    private static final String SINAWEIBO_SMALL_PICTURE = "SW_PhotoPostTimer_SMALL_IMAGE";
    private static final String SINAWEIBO_UNKNOWN_SIZE_PICTURE = "SW_PhotoPostTimer_UNKNOWN_SIZE_IMAGE";

    /**
     * Twitter bucket sources; recordTwitterPhotoPostDuration pairs them with
     * TWITTER_PHOTO_POST_TIMER as the timer name.
     */
    private static final String TWITTER_MEDIUM_PICTURE = "TW_PhotoPostTimer_MEDIUM_IMAGE";
    private static final String TWITTER_LARGE_PICTURE = "TW_PhotoPostTimer_LARGE_IMAGE";
    private static final String TWITTER_SMALL_PICTURE = "TW_PhotoPostTimer_SMALL_IMAGE";
    private static final String TWITTER_UNKNOWN_SIZE_PICTURE = "TW_PhotoPostTimer_UNKNOWN_SIZE_IMAGE";

    /**
     * Video bucket sources for recordFacebookVideoPostDuration, which pairs each one with the
     * literal timer name "FB_VideoPostTimer".
     */
    private static final String MEDIUM_VIDEO = "FB_VideoPostTimer_MEDIUM_VIDEO";
    private static final String LARGE_VIDEO = "FB_VideoPostTimer_LARGE_VIDEO";
    private static final String SMALL_VIDEO = "FB_VideoPostTimer_SMALL_VIDEO";

    /**
     * Chosen when the caller passes a video size of zero or less.
     */
    private static final String UNKNOWN_SIZE_VIDEO = "FB_VideoPostTimer_UNKNOWN_SIZE_VIDEO";




    /**
     * Program name given to every createMetricEvent call, so all events from this class are
     * grouped under it; it is package-private, not public.
     */
    static final String program = "AmazonSharingPlatform";
    public static final String TWITTER_TEXT_POST_TIMER = "TW_TextPostTimer";

    /**
     * recordTwitterPhotoPostDuration uses this as the timer name for all four size buckets.
     */
    public static final String TWITTER_PHOTO_POST_TIMER = "TW_PhotoPostTimer";

    public static final String SINAWEIBO_TEXT_POST_TIMER = "SW_TextPostTimer";

    /**
     * recordSinaWeiboPhotoPostDuration uses this as the timer name for all four size buckets.
     */
    public static final String SINAWEIBO_PHOTO_POST_TIMER = "SW_PhotoPostTimer";

    public static final String FB_TEXT_POST_TIMER = "FB_TextPostTimer";

    public static final String CHECK_SOCIALNETWORK_LINK_STATUS_TIMER = "CheckSocialNetworkLinkStatusTimer";


    /**
     * Log tag taken from the class's simple name, used by every Log call here.
     */
    private static final String TAG = AmazonMetricsUtil.class.getSimpleName();

    //***************************** Twitter Metrics START **************************************************************
    public static final String TW_POSTBUTTONCLICKED = "TW_PostButtonClicked";
    /**
     * Counter names are passed in as counterName; like the other names in this class, they receive
     * the test suffix at record time on debuggable builds.
     */
    public static final String TW_DIALOG_TERMINATING = "TW_DialogTerminating";
    public static final String TW_CANCELBUTTON_CLICKED = "TW_CancelButtonClicked";
    public static final String TW_MIMETYPE_TEXT = "TW_MimeType_Text";
    public static final String TW_MIMETYPE_IMAGE = "TW_MimeType_Image";
    public static final String TW_MIMETYPE_URL = "TW_MimeType_URL";
    public static final String TW_SHAREDIALOG_OPEN_COUNT = "TW_ShareDialog_Open_Count";
    public static final String TW_TWITTERSHARETASKEXECUTE_COUNT = "TW_TwitterShareTaskExecuteCount";
    public static final String TW_TWITTERSHARETASKEXECUTE_FAILURE_COUNT = "TW_TwitterShareTaskExecuteFailureCount";
    public static final String TW_TWITTERSHARETASKEXECUTE_SUCCESS_COUNT = "TW_TwitterShareTaskExecuteSuccessCount";
    public static final String TW_READERSHARE_SHARETASKEXECUTE_COUNT = "TW_ReaderShareShareTaskExecuteCount";
    public static final String TW_TEXTPOST_COUNT = "TW_TextPost_Count";
    public static final String TW_TEXTPOST_SUCCESS = "TW_TextPost_Success";
    public static final String TW_TEXTPOST_FAILURE = "TW_TextPost_Failure";
    public static final String TW_TEXTPOST_RETRIES = "TW_TextPost_Retries";
    public static final String TW_PHOTOPOST_COUNT = "TW_PhotoPost_Count";
    public static final String TW_PHOTOPOST_SUCCESS = "TW_PhotoPost_Success";
    public static final String TW_PHOTOPOST_RETRIES = "TW_PhotoPost_Retries";
    public static final String TW_PHOTOPOST_FAILURE = "TW_PhotoPost_Failure";
    public static final String TW_READERSHARE_POST_COUNT = "TW_ReaderSharePost_Count";
    public static final String TW_READERSHARE_POST_SUCCESS = "TW_ReaderSharePost_Success";
    public static final String TW_READERSHARE_POST_RETRIES = "TW_ReaderSharePost_Retries";
    public static final String TW_READERSHARE_POST_FAILURE = "TW_ReaderSharePost_Failure";

    //recording of Reader share Twitter post synchronous latencies
    public static final String TW_READERSHARE_POST_TIMER = "TW_ReaderSharePostTimer";

    //****************** Twitter METRICS END****************************************************************************

    //*********************** Reader Share metrics START ****************************************************************
    public static final String GR_POST = "GR_PostButtonClicked";
    public static final String GR_SHAREDIALOG_OPEN_COUNT = "GR_ShareDialog_Open_Count";
    public static final String GR_SHARETASKEXECUTE_COUNT = "GR_ReaderShareShareTaskExecuteCount";
    public static final String GR_POST_COUNT = "GR_ReaderSharePost_Count";
    public static final String GR_POST_SUCCESS = "GR_ReaderSharePost_Success";
    public static final String GR_POST_RETRIES = "GR_ReaderSharePost_Retries";
    public static final String GR_POST_FAILURE = "GR_ReaderSharePost_Failure";

    //recording of Reader share post synchronous latencies
    public static final String GR_POST_TIMER = "GR_ReaderSharePostTimer";

    //*********************** Reader Share metrics END *******************************************************************



    //***************************Facebook metrics START **********************************************************

    public static final String GET_FRIENDS_FROM_FACEBOOK_TIMER = "GetFriendsFromFacebookTimer";

    public static final String GET_MIN_FRIENDS_FACEBOOK_TIMER = "GetMinFriendsFacebookTimer";

    public static final String UPDATE_FRIENDS_FROM_FACEBOOK_TIMER = "UpdateFriendsFromFacebookTimer";

    public static final String GET_POSTS_FROM_FACEBOOK_TIMER = "GetPostsFromFacebookTimer";

    public static final String GET_PHOTO_URL_FACEBOOK_TIMER = "GetPhotoUrlFacebookTimer";

    /**
     * Failure names are counters, not timers: recordFailure increments the given name by one, as
     * recordFetchFriendsFromFacebookFailure does with GET_FRIENDS_FROM_FACEBOOK_ERROR.
     */
    public static final String UPDATE_FRIENDS_FROM_FACEBOOK_ERROR = "UpdateFriendsFromFacebookFailure";
    public static final String GET_FRIENDS_FROM_FACEBOOK_ERROR = "GetFriendsFromFacebookFailure";
    public static final String GET_POSTS_FROM_FACEBOOK_ERROR = "GetPostsFromFacebookFailure";
    public static final String GET_FACEBOOK_FRIENDS_PHOTO_URL_ERROR = "GetFacebookFriendsPhotoUrlFailure";
    public static final String GET_MIN_FRIENDS_FACEBOOK_ERROR = "GetMinFriendsFacebookFailure";
    public static final String GET_FRIEND_SMALL_PICTURE_FACEBOOK_ERROR = "GetFriendSmallPictureFacebookFailure";

    // Facebook contacts: account link changes and contacts storage timers
    public static final String FB_LINK_COUNT = "FB_Link_Count";
    /**
     * recordFacebookUnLinkCount increments this counter by one; FB_LINK_COUNT is handled the same
     * way by recordFacebookLinkCount.
     */
    public static final String FB_UNLINK_COUNT = "FB_UnLink_Count";
    /**
     * Used as timer names by the four contacts-storage duration helpers below, each of which
     * forwards to recordDuration.
     */
    public static final String GET_FACEBOOK_CONTACTS_FROM_DB_TIMER = "GetFacebookContactsFromDBTimer";
    public static final String UPDATE_CONTACTS_TO_DB_TIMER = "UpdateContactsToDBTimer";
    public static final String DELETE_CONTACTS_BY_SOURCE_ID_TIMER = "DeleteContactsBySourceIdTimer";
    public static final String DELETE_ALL_CONTACTS_TIMER = "DeleteAllContactsTimer";


    public static final String FB_POST = "FB_PostButtonClicked";
    public static final String FB_DIALOG_TERMINATING = "FB_DialogTerminating";
    public static final String FB_CANCELBUTTON_CLICKED = "FB_CancelButtonClicked";
    public static final String FB_MIMETYPE_OPENGRAPH = "FB_MimeType_OpenGraph";
    public static final String FB_MIMETYPE_TEXT = "FB_MimeType_Text";
    public static final String FB_MIMETYPE_EXTRA_TEXT = "FB_MimeType_Extra_Text";
    public static final String FB_MIMETYPE_IMAGE = "FB_MimeType_Image";
    public static final String FB_MIMETYPE_VIDEO = "FB_MimeType_Video";
    public static final String FB_MIMETYPE_URL = "FB_MimeType_Url";
    public static final String FB_MIMETYPE_ACTIONSEND = "FB_MimeType_ActionSend";
    public static final String FB_ACTIONSENDMULTIPLE_MIMETYPE_IMAGE = "FB_ActionSendMultiple_Mimetype_Image";
    public static final String FB_SHAREDIALOG_OPEN_COUNT = "FB_ShareDialog_Open_Count";
    public static final String FB_FACEBOOKSHARETASKEXECUTE_COUNT = "FB_FacebookShareTaskExecuteCount";
    public static final String FB_FACEBOOKSHARETASKEXECUTE_FAILURE_COUNT = "FB_FacebookShareTaskExecuteFailureCount";
    public static final String FB_FACEBOOKSHARETASKEXECUTE_SUCCESS_COUNT = "FB_FacebookShareTaskExecuteSuccessCount";
    public static final String FB_OPENGRAPH_SHARETASKEXECUTE_COUNT = "FB_OpenGraphShareTaskExecuteCount";
    public static final String FB_READERSHARE_SHARETASKEXECUTE_COUNT = "FB_ReaderShareShareTaskExecuteCount";
    public static final String FB_TEXT_POST_COUNT = "FB_TextPost_Count";
    public static final String FB_TEXT_POST_SUCCESS = "FB_TextPost_Success";
    public static final String FB_TEXT_POST_FAILURE = "FB_TextPost_Failure";
    public static final String FB_TEXT_POST_RETRIES = "FB_TextPost_Retries";
    public static final String FB_PHOTO_POST_COUNT = "FB_PhotoPost_Count";
    public static final String FB_PHOTO_POST_SUCCESS = "FB_PhotoPost_Success";
    public static final String FB_PHOTO_POST_FAILURE = "FB_PhotoPost_Failure";
    public static final String FB_PHOTO_POST_RETRIES = "FB_PhotoPost_Retries";
    public static final String FB_MULTI_PHOTO_POST_COUNT = "FB_MultiPhotoPost_Count";
    public static final String FB_MULTI_PHOTO_POST_SUCCESS = "FB_MultiPhotoPost_Success";
    public static final String FB_MULTI_PHOTO_POST_FAILURE = "FB_MultiPhotoPost_Failure";
    public static final String FB_MULTI_PHOTO_POST_RETRIES = "FB_MultiPhotoPost_Retries";
    public static final String FB_OPENGRAPH_POST_COUNT = "FB_OpenGraphPost_Count";
    public static final String FB_OPENGRAPH_POST_SUCCESS = "FB_OpenGraphPost_Success";
    public static final String FB_OPENGRAPH_POST_FAILURE = "FB_OpenGraphPost_Failure";
    public static final String FB_OPENGRAPH_POST_RETRIES = "FB_OpenGraphPost_Retries";
    public static final String FB_READERSHARE_POST_COUNT = "FB_ReaderSharePost_Count";
    public static final String FB_READERSHARE_POST_SUCCESS = "FB_ReaderSharePost_Success";
    public static final String FB_READERSHARE_POST_FAILURE = "FB_ReaderSharePost_Failure";
    public static final String FB_READERSHARE_POST_RETRIES = "FB_ReaderSharePost_Retries";
    public static final String FB_VIDEO_POST_COUNT = "FB_Video_Post_Count";
    public static final String FB_VIDEO_POST_SUCCESS = "FB_Video_Post_Success";
    public static final String FB_VIDEO_POST_FAILURE = "FB_Video_Post_Failure";
    public static final String FB_VIDEO_POST_RETRIES = "FB_Video_Post_Retries";
    /**
     * Same value as the literal timer name passed in recordFacebookVideoPostDuration.
     */
    public static final String FB_VIDEO_POST_TIMER = "FB_VideoPostTimer";

    //re recording friend picker
    public static final String FB_OPEN_PEOPLEPICKER = "FB_Open_PeoplePicker";
    public static final String FB_OPEN_PEOPLEPICKERFROMFRIEND = "FB_Open_PeoplePickerFromFriend";

    //recording of Facebook post synchronous latencies
    public static final String FB_OPENGRAPH_POST_TIMER = "FB_OpenGraphPostTimer";
    public static final String FB_READERSHARE_POST_TIMER = "FB_ReaderSharePostTimer";
    /**
     * Same value as the literal timer name passed in recordFacebookPhotoPostDuration.
     */
    public static final String FB_PHOTO_POST_TIMER = "FB_PhotoPostTimer";


    //recording audience
    public static final String FB_AUDIENCE_ = "FB_Audience_";
    public static final String FB_OPEN_PICKLOCATION = "FB_Open_PickLocation";
    public static final String FB_OPEN_PICKALBUM = "FB_Open_PickAlbum";
    public static final String FB_OPEN_PICKAUDIENCE = "FB_Open_PickAudience";


    public static final String FB_GET_PLACES_BY_NAME_TIMER = "FbGetPlacesByNameTimer";
    public static final String FB_GET_PLACES_NEAR_LOCATION_TIMER = "FbGetPlacesNearLocationTimer";
    public static final String FB_GET_ALBUMS_TIMER = "FbGetAlbumsTimer";
    public static final String FB_GETFACEBOOKPLACESBYNAME_COUNT = "FB_GetFacebookPlacesByName_Count";
    public static final String FB_GETFACEBOOKPLACESNEARLOCATIONS_COUNT = "FB_GetFacebookPlacesNearLocations_Count";

    public static final String FB_GETFACEBOOKLOCATIONS_COUNT = "FB_GetFacebookLocations_Count";
    public static final String FB_GETPHOTOALBUMS_COUNT = "FB_GetPhotoAlbums_Count";

    public static final String FB_GETFACEBOOKLOCATIONS_SUCCESS = "FB_GetFacebookLocations_Success";
    public static final String FB_GETFACEBOOKLOCATIONS_FAILURE = "FB_GetFacebookLocations_Failure";
    public static final String FB_GETPHOTOALBUMS_SUCCESS = "FB_GetPhotoAlbums_Success";
    public static final String FB_GETPHOTOALBUMS_FAILURE = "FB_GetPhotoAlbums_Failure";


    //********************** Facebook metrics END********************************************************************

    //**************************** SinaWeibo metrics START *****************************************************************

    public static final String SW_POSTBUTTONCLICKED = "SW_PostButtonClicked";
    public static final String SW_DIALOG_TERMINATING = "SW_DialogTerminating";
    public static final String SW_CANCELBUTTON_CLICKED = "SW_CancelButtonClicked";
    public static final String SW_MIMETYPE_TEXT = "SW_MimeType_Text";
    public static final String SW_MIMETYPE_IMAGE = "SW_MimeType_Image";

    public static final String SW_MIMETYPE_URL = "SW_MimeType_URL";


    public static final String SW_SHAREDIALOG_OPEN_COUNT = "SW_ShareDialog_Open_Count";
    public static final String SW_SINAWEIBOSHARETASKEXECUTE_COUNT = "SW_SinaWeiboShareTaskExecuteCount";
    public static final String SW_SINAWEIBOSHARETASKEXECUTE_FAILURE_COUNT = "SW_SinaWeiboShareTaskExecuteFailureCount";
    public static final String SW_SINAWEIBOSHARETASKEXECUTE_SUCCESS_COUNT = "SW_SinaWeiboShareTaskExecuteSuccessCount";
    public static final String SW_TEXTPOST_COUNT = "SW_TextPost_Count";
    public static final String SW_TEXTPOST_SUCCESS = "SW_TextPost_Success";
    public static final String SW_TEXTPOST_FAILURE = "SW_TextPost_Failure";
    public static final String SW_TEXTPOST_RETRIES = "SW_TextPost_Retries";
    public static final String SW_PHOTOPOST_COUNT = "SW_PhotoPost_Count";
    public static final String SW_PHOTOPOST_SUCCESS = "SW_PhotoPost_Success";
    public static final String SW_PHOTOPOST_FAILURE = "SW_PhotoPost_Failure";
    public static final String SW_PHOTOPOST_RETRIES = "SW_PhotoPost_Retries";

    //********************** SinaWeibo metrics END**********************************************************************


    private static MetricsFactory mMetricFactory;
    /**
     * Replaced on every init call, while the factory is built only on the first call that finds
     * none.
     */
    private static Context mContext;

    // Option to have tagging of metrics for testing.
    private static final boolean sUseTestMetrics =
            SystemProperties.getInt("ro.debuggable", 0) == 1;

    /**
     * Creates the factory only when none exists, so repeated calls keep the first factory, or one
     * installed through set; only the stored context changes on later calls.
     */
    public static void init(Context context) {
        mContext = context;
        if (null == mMetricFactory) {
            Log.d(TAG,"init Context="+context+", program="+program);
            mMetricFactory = AndroidMetricsFactoryImpl.getInstance(context);
        }
    }

    /**
     * Replaces the factory unconditionally, so it can install a substitute before or after init;
     * passing null makes later createMetric calls return null.
     */
    public static void set(MetricsFactory factory) {
        Log.d(TAG,"set MetricsFactory="+factory);
        mMetricFactory = factory;
    }

    /**
     * Each call creates a new event, so every counter or timer recorded through the helpers
     * becomes a separate event. Returns null when no factory is installed, and callers must check
     * for that.
     */
    public static MetricEvent createMetric(String source) {
        Log.d(TAG,"createMetric program:"+program+" source:"+source);

        MetricEvent metric = null;
        if (mMetricFactory == null) {
            Log.d(TAG,"Null metric factory!");
        } else {
            metric = mMetricFactory.createMetricEvent(program, source);
            Log.d(TAG,"created MetricEvent: "+metric);
        }
        return metric;
    }

    /**
     * The helpers in this class call it only with a non-null event from createMetric, which means
     * a factory was present when that event was created.
     */
    public static void record(MetricEvent metric) {
        mMetricFactory.record(metric);
        Log.d(TAG,"recorded "+metric);
    }

    /**
     * For example, recordCount("share", TW_TEXTPOST_COUNT, 3) records one event whose
     * TW_TextPost_Count counter (TW_TextPost_Count_test on debuggable builds) is increased by 3.
     * When no event can be created, it logs an error and records nothing.
     */
    public static void recordCount(String source, String counterName, int incrByValue) {
        MetricEvent metric = createMetric(source);
        if (metric == null) {
            Log.e(TAG, "Metric Event is null");
        } else {
            metric.incrementCounter(appendTestTag(counterName), incrByValue);
            record(metric);
        }
    }


    public static void recordCountIncrementByOne(String source, String counterName) {
        recordCount(source, counterName, 1);
    }

    /**
     * Same effect as recordCountIncrementByOne: methodName is used directly as the counter name
     * and increased by one.
     */
    public static void recordFailure(String source, String methodName) {
        recordCount(source, methodName, 1);
    }

    public static void recordFetchFriendsFromFacebookFailure(String source) {
        recordFailure(source, GET_FRIENDS_FROM_FACEBOOK_ERROR);
    }

    public static void recordFacebookLinkCount(String source) {
        recordCountIncrementByOne(source, FB_LINK_COUNT);
    }

    public static void recordFacebookUnLinkCount(String source) {
        recordCountIncrementByOne(source, FB_UNLINK_COUNT);
    }

    /**
     * The duration helpers expect startTime to come from System.nanoTime, because recordDuration
     * measures against that clock.
     */
    public static void recordFacebookGetContactsFromDBDuration(String source, long startTime) {
        recordDuration(source, GET_FACEBOOK_CONTACTS_FROM_DB_TIMER, startTime);
    }

    public static void recordUpdateContactsToDBDuration(String source, long startTime) {
        recordDuration(source, UPDATE_CONTACTS_TO_DB_TIMER, startTime);
    }

    public static void recordDeleteContactsBySourceIdDuration(String source, long startTime) {
        recordDuration(source, DELETE_CONTACTS_BY_SOURCE_ID_TIMER, startTime);
    }

    public static void recordDeleteAllContactsDuration(String source, long startTime) {
        recordDuration(source, DELETE_ALL_CONTACTS_TIMER, startTime);
    }

    /**
     * A size of zero or less is recorded as unknown. Otherwise, for example, 10000000 is above
     * 8388608 but not above 20971520, so it is timed under MEDIUM_VIDEO, and 30000000 goes to
     * LARGE_VIDEO.
     */
    public static void recordFacebookVideoPostDuration(long videoSize, long startTime) {

        if (videoSize > 0) {
            if (SMALL_VIDEO_SIZE >= videoSize) {
                recordDuration(SMALL_VIDEO, "FB_VideoPostTimer", startTime);
            } else if (SMALL_VIDEO_SIZE < videoSize &&
                    MEDIUM_VIDEO_SIZE >= videoSize) {
                recordDuration(MEDIUM_VIDEO, "FB_VideoPostTimer", startTime);

            } else {
                recordDuration(LARGE_VIDEO, "FB_VideoPostTimer", startTime);
            }
        } else {

            recordDuration(UNKNOWN_SIZE_VIDEO, "FB_VideoPostTimer", startTime);
        }
    }

    /**
     * Traced: 512000 is small, 600000 is medium because it is above 512000 but not above 1887436,
     * 2000000 is large, and 0 or a negative size is unknown.
     */
    public static void recordFacebookPhotoPostDuration(long photoSize, long startTime) {

        if (photoSize > 0) {
            if (FB_SMALL_PICTURE_SIZE >= photoSize) {
                recordDuration(FB_SMALL_PICTURE, "FB_PhotoPostTimer", startTime);
            } else if (FB_SMALL_PICTURE_SIZE < photoSize &&
                    FB_MEDIUM_PICTURE_SIZE >= photoSize) {
                recordDuration(FB_MEDIUM_PICTURE, "FB_PhotoPostTimer", startTime);

            } else {
                recordDuration(FB_LARGE_PICTURE, "FB_PhotoPostTimer", startTime);
            }
        } else {

            recordDuration(FB_UNKNOWN_SIZE_PICTURE, "FB_PhotoPostTimer", startTime);
        }
    }

    /**
     * With Twitter's thresholds, 300000 is small, 400000 is medium, and 800000 is large; a size of
     * zero or less is recorded under the unknown-size source.
     */
    public static void recordTwitterPhotoPostDuration(long photoSize, long startTime) {

        if (photoSize > 0) {
            if (TWITTER_SMALL_IMAGE_SIZE >= photoSize) {
                recordDuration(TWITTER_SMALL_PICTURE, TWITTER_PHOTO_POST_TIMER, startTime);
            } else if (TWITTER_SMALL_IMAGE_SIZE < photoSize &&
                    TWITTER_MEDIUM_IMAGE_SIZE >= photoSize) {
                recordDuration(TWITTER_MEDIUM_PICTURE, TWITTER_PHOTO_POST_TIMER, startTime);

            } else {
                recordDuration(TWITTER_LARGE_PICTURE, TWITTER_PHOTO_POST_TIMER, startTime);
            }
        } else {

            recordDuration(TWITTER_UNKNOWN_SIZE_PICTURE, TWITTER_PHOTO_POST_TIMER, startTime);
        }
    }

    /**
     * Follows the same branches as the Facebook photo helper with equal thresholds, so 600000 is
     * medium here as well; only the source and timer names differ.
     */
    public static void recordSinaWeiboPhotoPostDuration(long photoSize, long startTime) {

        if (photoSize > 0) {
            if (SINAWEIBO_SMALL_PICTURE_SIZE >= photoSize) {
                recordDuration(SINAWEIBO_SMALL_PICTURE, SINAWEIBO_PHOTO_POST_TIMER, startTime);
            } else if (SINAWEIBO_SMALL_PICTURE_SIZE < photoSize &&
                    SINAWEIBO_MEDIUM_PICTURE_SIZE >= photoSize) {
                recordDuration(SINAWEIBO_MEDIUM_PICTURE, SINAWEIBO_PHOTO_POST_TIMER, startTime);

            } else {
                recordDuration(SINAWEIBO_LARGE_PICTURE, SINAWEIBO_PHOTO_POST_TIMER, startTime);
            }
        } else {

            recordDuration(SINAWEIBO_UNKNOWN_SIZE_PICTURE, SINAWEIBO_PHOTO_POST_TIMER, startTime);
        }
    }

    /**
     * A negative startTime makes it return without recording or logging anything. For example, a
     * start of 1000000000 and a nanoTime of 1250000000 record a 250 ms timer. The initial -1 is
     * always replaced before it is used.
     */
    public static void recordDuration(String source, String timerName, long startTime) {
        long duration = -1;
        if (startTime >= 0) {
            duration = getDurationGivenStart(startTime);

            MetricEvent metric = createMetric(source);
            if (metric == null) {
                Log.e(TAG, "Metric Event is null");
            } else {
                metric.addTimer(appendTestTag(timerName), duration);
                record(metric);
            }
        }
    }

    /**
     * Returns the difference between current nanotime and the provided start time. The difference
     * is converted to milliseconds before returning.
     *
     * @param startTime start time in nanoseconds
     * @return the difference between the current time and provided start time, in milliseconds
     */
    public static long getDurationGivenStart(long startTime) {

        // nanoTime values can only be compared with other nanoTime values from the same process,
        // so a wall-clock start time would give a meaningless result.
        long endTime = System.nanoTime();
        long nanoseconds = endTime - startTime;
        // Integer division rounds toward zero, so durations under 1 ms are recorded as 0.
        return  nanoseconds /NANOS_PER_MILLI;
    }

    /**
     * The counter is named after the throwable's simple class name; an IOException, for example,
     * increases the counter "IOException" (or "IOException_test") by one.
     */
    public static void recordException(String source, Throwable th) {
        MetricEvent metric = createMetric(source);
        if (metric == null) {
            Log.e(TAG, "Metric Event is null");
        } else {
            metric.incrementCounter(appendTestTag(th.getClass().getSimpleName()), 1);
            record(metric);
        }
    }


    /**
     * Returns the given metric name tagged with _test if used for testing(userdebug/eng build).
     *
     * @param name - The name of the metric
     * @return metric name appended with _test for userdebug/eng build
     */
    private static String appendTestTag(String name) {
        // sUseTestMetrics is read once, when the class is initialised, so tagging stays the same
        // for the life of the process.
        return sUseTestMetrics ? name + TEST_METRIC_NAME_TAG : name;
    }

}
