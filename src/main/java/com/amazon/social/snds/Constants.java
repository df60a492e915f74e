/*
 * Holds the string keys, header names, request type names, target operation names and numeric
 * sizes and limits that the rest of the program reads as public static fields. The class has no
 * methods and keeps no state of its own beyond these values. Several fields under different names
 * hold the same string, such as "data", "__type", "message" and "statuses/update". Each of these
 * is a separate field, so editing one leaves the others at the old value.
 */
package com.amazon.social.snds;

public class Constants {
    // Encoding
    public static final String CHARSET_UTF8 = "UTF-8";

    // Service request generic
    public static final String FIELDS_KEY = "fields";
    /**
     * Short target form, starting at the operation class name; the publish-stream and get-data
     * targets below prepend the full package path instead, so the two forms are different strings
     * and not interchangeable.
     */
    public static final String X_AMZ_TARGET_CHECK_LINKSTATUS = "SocialNetworkDataImportServiceExternal.getConnectionStatus";
    /**
     * Header name in lower case; HTTP header names compare case-insensitively, so the casing here
     * does not change which header a server reads.
     */
    public static final String X_AMZ_TARGET_KEY = "x-amz-target";
    /**
     * DATA_KEY, FACEBOOK_DATA and SNDS_DATA all hold "data" but are separate fields, so changing
     * one leaves the other two as they are.
     */
    public static final String DATA_KEY = "data";
    public static final String FACEBOOK_DATA = "data";
    public static final String SNDS_DATA = "data";
    /**
     * SNDS_TYPE and TYPE_KEY both hold "__type"; the request type names further down use the form
     * namespace, '#', type name.
     */
    public static final String SNDS_TYPE = "__type";
    public static final String TYPE_KEY = "__type";
    /**
     * Built by joining two literals into one full target: the package path followed by
     * ".SocialNetworkDataImportServiceExternal.publishSocialNetworkStream".
     */
    public static final String X_AMZ_TARGET_VALUE_PUBLISH_SNSTREAM = "com.amazon.identity.socialnetworkdataimportserviceexternal."
            + "SocialNetworkDataImportServiceExternal.publishSocialNetworkStream";
    /**
     * Short form like the connection-status target, unlike the fully qualified stream and get-data
     * targets next to it.
     */
    public static final String X_AMZ_TARGET_VALUE_PUBLISH_SNDATA = "SocialNetworkDataImportServiceExternal.publishSocialNetworkData";
    /**
     * Fully qualified like the publish-stream target: the same package path joined to the
     * getSocialNetworkData operation name.
     */
    public static final String X_AMZ_TARGET_VALUE_GET_SOCIAL_NETWORK_DATA = "com.amazon.identity.socialnetworkdataimportserviceexternal."
            + "SocialNetworkDataImportServiceExternal.getSocialNetworkData";
    public static final String X_AMZ_ACCESS_TOKEN = "x-amz-access-token";
    /**
     * 2000 ms is two seconds; the field is a long, so sums with millisecond clock values stay in
     * long arithmetic.
     */
    public static final long ACCESS_TOKEN_TIMEOUT_MS = 2000;
    public static final String SNREQUEST_KEY = "snRequest";
    public static final String CONTEXT_KEY = "context";
    public static final String MESSAGE = "message";
    public static final String PARAMETERS = "parameters";
    public static final String RESOURCE = "resource";
    /**
     * Same value as MESSAGE, and as FACEBOOK_POST_MESSAGE further down.
     */
    public static final String SNDS_MESSAGE = "message";
    public static final String SNDS_MAP = "map";
    public static final String SNDS_ERRORCODE = "errorcode";
    public static final String SNDS_RESPONSE_OUTPUT = "output";
    public static final String SNDS_RESPONSE_SCREEN_NAME = "screen_name";
    public static final String SNDS_RESPONSE_USER = "user";
    public static final String SOURCE = "source";
    public static final String OFFSET = "offset";
    public static final String LIMIT = "limit";
    public static final String SNDS_CONNECTIONS = "connections";
    public static final String IS_CONNECTED_KEY = "isConnected";
    /**
     * Same string as TWITTER_RESOURCE_STATUS_UPDATE and SINAWEIBO_RESOURCE_STATUS_UPDATE.
     */
    public static final String STATUS_UPDATE = "statuses/update";

    // Streaming
    public static final int DEFAULT_STREAMING_BUFFER_SIZE = 16 * 1024;
    public static final int DEFAULT_STREAMING_CHUNK_SIZE = 32 * 1024;

    // Feed
    public static final String APP_KEY = "app";
    /**
     * APP_VALUE and APP_VALUE_SINAWEIBO are both values for APP_KEY but hold different strings, so
     * the two must not be swapped.
     */
    public static final String APP_VALUE = "Kindle";
    public static final String APP_VALUE_SINAWEIBO = "Amazon";
    public static final String APPSCOPE_KEY = "appScope";
    public static final String DESCRIPTION_KEY = "description";
    public static final String DOMAIN_KEY = "domain";
    /**
     * Bare host name with no scheme or trailing slash.
     */
    public static final String DOMAIN_VALUE = "amazon.com";
    public static final String OPT_IN_KEY = "optIn";
    public static final String SNDS_SOCIALNETWORKERRORCODE = "socialNetworkErrorCode";
    public static final String OG_DEFAULT_ACTION_POSTS = "amazon_social:post";

    // Generic
    public static final String ONE_STRING = "1";

    // Facebook Constants
    public static final String FACEBOOK_RESPONSE_KEY = "response";
    /**
     * Each of the three site bases uses plain http and ends with '/', so appending a path segment
     * directly gives a well-formed URL.
     */
    public static final String FACEBOOK_URL = "http://www.facebook.com/";
    public static final String WEIBO_URL = "http://weibo.com/";
    public static final String TWITTER_URL = "http://www.twitter.com/";
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000, well inside int range; the int product would overflow past
     * 2,147,483,647 ms (about 24.8 days), so a much longer period would need long arithmetic such
     * as 6L * ....
     */
    public static final int FRIENDS_UPDATE_PERIOD = 6 * 60 * 60 * 1000; // 6 hours in ms
    /**
     * 8 * 1024 * 1024 = 8,388,608, computed in int.
     */
    public static final int PHOTO_CACHE_SIZE = 8 * 1024 * 1024; // 8 MB
    public static final int NETWORK_MAX_RETRIES = 2; // Number of retries for network errors

    // Facebook Exceptions
    public static final String FB_FAILURE_EXCEPTION = "FacebookFailureException";
    public static final String NOT_CONNECTED_EXCEPTION = "NotConnectedException";
    public static final String INVALID_INPUT_EXCEPTION = "InvalidInputException";
    public static final String SESSION_NOT_VALID_EXCEPTION = "SessionNotValidException";
    public static final String EXCEPTION = "Exception";

    // Facebook API Constants
    public static final String FACEBOOK_LIST_TYPE = "list_type";
    /**
     * FQL_KEY and FACEBOOK_LOCATION_REQUEST_QUERY_KEY both hold "q".
     */
    public static final String FQL_KEY = "q";
    public static final String FQL_PATH = "/fql";
    public static final String IDS_KEY = "ids";
    public static final String VIDEOS = "videos";
    public static final String PHOTOS = "photos";
    public static final String CONNECTION_KEY = "connection";
    public static final String CONNECTIONS_KEY = "connections";
    public static final String OBJECT_TYPE = "objectType";
    public static final String OBJECT_TYPE_FRIEND_LISTS = "friendlists";
    public static final String OBJECT_TYPE_FEED = "feed";
    public static final String PHOTO_CAPTION_KEY = "caption";
    public static final String FACEBOOK_RECENTAUDIENCE_KEY = "FACEBOOK_RECENT_AUDIENCE";
    public static final String FACEBOOK_TAGGEDFRIENDS_KEY = "FACEBOOK_TAGGED_FRIENDS";
    public static final String POST_ID_KEY = "id";
    public static final String DEFAULT_OG_OBJECT = "object";

    /**
     * Each of these three request types shares the same namespace before '#' and differs only in
     * the type name after it.
     */
    public static final String FACEBOOK_GRAPH_GET_SNREQUEST_TYPE_VALUE = "com.amazon.identity.socialnetworkdataimportservice#FBGraphGetRequest";
    public static final String FACEBOOK_SNREQUEST_TYPE_VALUE = "com.amazon.identity.socialnetworkdataimportservice#FBGraphBasicRequest";
    public static final String FACEBOOK_SNREQUEST_TYPE_VALUE_POST = "com.amazon.identity.socialnetworkdataimportservice#FBGraphPublishRequest";
    public static final String FACEBOOK_GRAPH_REQUEST_PATH_KEY = "path";
    public static final String FACEBOOK_GRAPH_REQUEST_PATH_SEARCH_VALUE = "search";
    /**
     * Both graph paths are relative, with no leading slash, unlike FQL_PATH, which starts with
     * '/'.
     */
    public static final String FACEBOOK_GRAPH_REQUEST_VIDEOS_VALUE = "me/videos";
    public static final String FACEBOOK_GRAPH_REQUEST_ALBUMS_VALUE = "me/albums";
    public static final String FACEBOOK_LOCATION_REQUEST_PLACE_VALUE = "place";
    public static final String FACEBOOK_LOCATION_REQUEST_TYPE_KEY = "type";
    public static final String FACEBOOK_LOCATION_REQUEST_DISTANCE_KEY = "distance";
    public static final String FACEBOOK_LOCATION_REQUEST_QUERY_KEY = "q";
    /**
     * Same namespace as the graph request types, with WeiboRequest as the type name.
     */
    public static final String SINAWEIBO_MESSAGE_TYPE_VALUE = "com.amazon.identity.socialnetworkdataimportservice#WeiboRequest";
    /**
     * Short target form like the connection-status and publish-data targets.
     */
    public static final String TWITTER_POST_MESSAGE = "SocialNetworkDataImportServiceExternal.postMessage";
    public static final String FACEBOOK_PRIVACY = "privacy";
    /**
     * Three privacy values, written in upper case with an underscore between words.
     */
    public static final String FACEBOOK_PRIVACY_FRIENDS = "ALL_FRIENDS";
    public static final String FACEBOOK_PRIVACY_EVERYONE = "EVERYONE";
    public static final String FACEBOOK_PRIVACY_SELF = "SELF";
    public static final String FACEBOOK_FRIENDS = "friends";
    public static final String FACEBOOK_ME = "me";
    public static final String FACEBOOK_POSTS = "posts";
    public static final String FACEBOOK_NEWS_FEED = "home";

    // -- USERS
    public static final String FACEBOOK_USER_UPDATED_TIME = "updated_time";
    public static final String FACEBOOK_UID = "uid";
    public static final String FACEBOOK_NAME = "name";
    public static final String FACEBOOK_ID = "id";
    public static final String FACEBOOK_USER_CURRENT_LOCATION = "current_location";
    public static final String FACEBOOK_USER_PICTURE = "picture";
    public static final String FACEBOOK_POST_VIDEO_SOURCE = "source";
    public static final String FACEBOOK_POST_VIDEO_PROPERTIES = "properties";

    // Pictures
    public static final int MAX_PHOTO_SIZE = 2048;
    /*
     * Requested as .width(int).height(int) with the desired thumbnail size
     */
    public static final int THUMBNAIL_SIZE = 200;
    /**
     * Both halves read THUMBNAIL_SIZE, so the value is ".width(200).height(200)", and changing
     * THUMBNAIL_SIZE changes width and height together.
     */
    public static final String FACEBOOK_THUMBNAIL_SIZE_REQUEST = ".width("
    + THUMBNAIL_SIZE + ").height(" + THUMBNAIL_SIZE + ")";
    /**
     * 150, an int.
     */
    public static final int FACEBOOK_BATCH_SIZE = 150;
    public static final int FACEBOOK_PICTURE_SIZE = 720;
    /**
     * Built the same way as the thumbnail request, giving ".width(720).height(720)".
     */
    public static final String FACEBOOK_PICTURE_SIZE_REQUEST = ".width("
            + FACEBOOK_PICTURE_SIZE + ").height(" + FACEBOOK_PICTURE_SIZE + ")";
    public static final String FACEBOOK_USER_WORK_EMPLOYER = "employer";
    public static final String FACEBOOK_USER_WORK_LOCATION = "location";
    public static final String FACEBOOK_USER_WORK_POSITION = "position";
    public static final String FACEBOOK_USER_EMAIL = "email";
    public static final String FACEBOOK_USER_WEBSITE = "website";
    public static final String FACEBOOK_USER_FIRST_NAME = "first_name";
    public static final String FACEBOOK_USER_MIDDLE_NAME = "middle_name";
    public static final String FACEBOOK_USER_LAST_NAME = "last_name";
    public static final String FACEBOOK_USER_PICTURE_URL = "url";
    /**
     * Uses "mobile_phone", while the two fields after it hold "cell" and "other_phone".
     */
    public static final String FACEBOOK_USER_PHONE = "mobile_phone";
    public static final String FACEBOOK_USER_FQL_CELL = "cell";
    public static final String FACEBOOK_USER_FQL_OTHER_PHONE = "other_phone";
    public static final String FACEBOOK_USER_BIRTHDAY = "birthday";
    public static final String FACEBOOK_USER_WORK = "work";
    /**
     * Same string as FACEBOOK_USER_WORK_LOCATION and FACEBOOK_PLACE_LOCATION.
     */
    public static final String FACEBOOK_USER_LOCATION = "location";
    public static final String FACEBOOK_USER_PROFILE_UPDATE_TIME = "profile_update_time";

    // POSTS
    public static final String FACEBOOK_POST_FROM = "from";
    public static final String FACEBOOK_POST_TO = "to";
    public static final String FACEBOOK_POST_MESSAGE = "message";
    public static final String FACEBOOK_POST_PICTURE = "picture";
    public static final String FACEBOOK_POST_UPDATED_TIME = "updated_time";
    public static final String FACEBOOK_POST_CREATED_TIME = "created_time";
    public static final String FACEBOOK_POST_TYPE = "type";
    public static final String FACEBOOK_POST_LINK = "link";
    public static final String FACEBOOK_POST_LINK_NAME = "name";
    public static final String FACEBOOK_POST_LINK_CAPTION = "caption";
    public static final String FACEBOOK_POST_LINK_DESCRIPTION = "description";
    /**
     * Same "id" as FACEBOOK_ID, POST_ID_KEY and FACEBOOK_PLACE_ID.
     */
    public static final String FACEBOOK_POST_ID = "id";
    public static final String FACEBOOK_POST_NAME = "name";
    public static final String FACEBOOK_POST_DATA = "data";
    public static final String FACEBOOK_POST_TEXT = "text";
    public static final String FACEBOOK_POST_ICON = "icon";
    public static final String FACEBOOK_POST_STORY = "story";
    public static final String FACEBOOK_POST_WITH = "with_tags";
    public static final String FACEBOOK_POST_STORY_TAGS = "story_tags";
    /**
     * Same "offset" string as OFFSET.
     */
    public static final String FACEBOOK_TAG_OFFSET = "offset";
    public static final String FACEBOOK_TAG_LENGTH = "length";
    public static final String FACEBOOK_POST_REQUEST_WITH_TAGS_KEY = "tags";
    public static final String FACEBOOK_POST_REQUEST_PLACE_KEY = "place";
    public static final String FACEBOOK_POST_REQUEST_TAG_UID_KEY = "tag_uid";
    public static final String FACEBOOK_POST_MESSAGE_TAGS = "message_tags";
    public static final String FACEBOOK_POST_NUM_SHARES = "shares";
    public static final String FACEBOOK_POST_NUM_SHARES_COUNT = "count";
    public static final String FACEBOOK_POST_OBJECT_ID = "object_id";
    public static final String FACEBOOK_POST_STATUS_TYPE = "status_type";
    public static final String FACEBOOK_IS_EXPLICIT_SHARE = "is_explicit_share";

    // LOCATION
    public static final String FACEBOOK_POST_PLACE = "place";
    public static final String FACEBOOK_PLACE_ID = "id";
    public static final String FACEBOOK_PLACE_NAME = "name";
    public static final String FACEBOOK_PLACE_CATEGORY = "category";
    public static final String FACEBOOK_PLACE_LOCATION = "location";
    public static final String FACEBOOK_LOCATION_STREET = "street";
    public static final String FACEBOOK_LOCATION_CITY = "city";
    public static final String FACEBOOK_LOCATION_STATE = "state";
    public static final String FACEBOOK_LOCATION_COUNTRY = "country";
    public static final String FACEBOOK_LOCATION_ZIP = "zip";
    /**
     * Latitude and longitude keys, stored as strings like every other key here.
     */
    public static final String FACEBOOK_LOCATION_LATITUDE = "latitude";
    public static final String FACEBOOK_LOCATION_LONGITUDE = "longitude";

    // Recent FbLocations in the Settings
    public static final String RECENT_FBLOCATIONS_KEY = "RECENT_FBLOCATIONS";
    /**
     * 2, an int.
     */
    public static final int RECENT_FBLOCATIONS_CACHE_LIMIT = 2;

    // FACEBOOK KEYS
    public static final String FACEBOOK_ACCOUNT_TYPE = "com.amazon.account.facebook";
    public static final String FACEBOOK_ACCOUNT_NAME = "AMAZON_FACEBOOK_ACCOUNT";
    /**
     * Joined from two literals into
     * "com.amazon.identity.socialnetwork.common#FacebookFederationContext", the same namespace the
     * Twitter and Weibo context types use.
     */
    public static final String FACEBOOK_CONTEXT_TYPE_VALUE = "com.amazon.identity.socialnetwork.common#" +
            "FacebookFederationContext";
    public static final String FACEBOOK_AUDIENCESELECTOR_ACTIVITY_RESULT =
            "Facebook_AudienceSelector_Activity_Result";

    //Twitter Keys
    public static final String TWITTER_ID = "id";
    /**
     * The tweet type and the tweet content type use different namespaces before '#'.
     */
    public static final String TWITTER_TWEET_TYPE = "com.amazon.identity.socialnetworkdataimportservice#TwitterTweet";
    public static final String TWITTER_TWEET_CONTENT = "com.amazon.identity.socialnetwork.twitter#TwitterTweetContent";
    public static final String TWITTER_CONTENT_KEY = "content";
    public static final String TWITTER_SNREQUEST_TYPE_VALUE_POST = "com.amazon.identity.socialnetworkdataimportservice#TwitterRequest";
    public static final String TWITTER_STATUS_KEY = "status";
    public static final String TWITTER_APP_NAME_KEY = "twitterAppName";
    public static final String TWITTER_APP_NAME_VALUE = "Kindle";
    public static final String TWITTER_RESOURCE_KEY = "resource";
    /**
     * Plain update resource; the with-media resource below appends "_with_media" to the same path.
     */
    public static final String TWITTER_RESOURCE_STATUS_UPDATE = "statuses/update";
    public static final Object TWITTER_RESOURCE_STATUS_UPDATE_WITH_MEDIA = "statuses/update_with_media";
    public static final String TWITTER_CONTEXT_TYPE_VALUE = "com.amazon.identity.socialnetwork.common#TwitterFederationContext";
    public static final String TWITTER_ACCESS_TOKEN = "accessToken";
    public static final String TWITTER_SENDER_ID = "senderId";
    /**
     * "id_str", distinct from TWITTER_ID, which holds "id".
     */
    public static final String TWITTER_POST_ID = "id_str";
    /**
     * Slashes at both ends, so it joins directly between a base and an id.
     */
    public static final String TWITTER_STATUS_PATH = "/status/";

    // -- File BLOB
    public static final String FILE_BLOB_TYPE_VALUE = "com.amazon.identity.socialnetworkdataimportservice#FileBlob";
    public static final String FILE_NAME_KEY = "fileName";
    public static final String FILE_SIZE_KEY = "fileSize";

    // -- SINA WEIBO
    public static final String SINAWEIBO_CONTEXT_TYPE_VALUE = "com.amazon.identity.socialnetwork.common#"
            + "WeiboFederationContext";

    public static final String SINAWEIBO_PATH_KEY = "path";
    public static final String SINAWEIBO_STATUS_KEY = "status";
    public static final String SINAWEIBO_TYPE_KEY = "type";
    public static final String SINAWEIBO_RESOURCE_KEY = "resource";
    public static final String SINAWEIBO_RESOURCE_STATUS_UPDATE = "statuses/update";
    /**
     * Upload resource, next to the plain update resource above.
     */
    public static final String SINAWEIBO_RESOURCE_STATUS_UPLOAD = "statuses/upload";
    /**
     * 10 and 140, both ints; the Twitter pair further down uses 22 and 140.
     */
    public static final int SINAWEIBO_SHORTENED_URL_MAX = 10;
    public static final int SINAWEIBO_TEXT_MAX = 140;
    public static final String SINAWEIBO_TYPE_PICTURE_VALUE = "pic";

    // -- Location Detection
    public static final String LOCATION_LAT_KEY = "LOCATION_LAT_KEY";
    public static final String LOCATION_LON_KEY = "LOCATION_LON_KEY";
    public static final String LOCATION_TIME_KEY = "LOCATION_TIME_KEY";
    public static final String LOCATION_PROVIDER_KEY = "LOCATION_PROVIDER_KEY";
    public static final String LOCATION_ACCURACY_KEY = "LOCATION_ACCURACY_KEY";

    // -- MEDIA - SINA WEIBO, Twitter
    public static final String MEDIA_KEY = "media[]";
    public static final String MEDIA_PARAMETERS = "mediaParameters";
    /**
     * Each MIME value is only a top-level type followed by '/', so it is a prefix of full types
     * such as "image/png" and never equals one.
     */
    public static final String MIME_PHOTO = "image/";
    public static final String MIME_VIDEO = "video/";
    public static final String MIME_TEXT = "text/";


    // Twitter Constants
    public static final int TWITTER_SHORTENED_URL_MAX = 22;
    public static final int TWITTER_TEXT_MAX = 140;


    /**
     * 500 ms, an int.
     */
    public static final int SLEEP_TIME_MS = 500;

    /** Max number of tries for posting a text message. */
    public static final int NUM_TEXT_POST_TRIES = 3;

    /** Max number of tries for posting a message with media. */
    public static int NUM_MEDIA_POST_TRIES = 3;

}
