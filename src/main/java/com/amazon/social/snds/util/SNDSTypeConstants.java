/*
 * Gathers the fixed strings and numbers that the social-network data service client code shares:
 * HTTP status codes, the service's operation names, JSON field names, shared-preference keys,
 * intent extra keys, and OAuth and login parameter names. Every member is a static final constant,
 * so there is no state to share and no order in which anything must be called. Each String here is
 * a compile-time constant, so code that reads one gets a copy fixed when that code is compiled.
 * The endpoint cache timeout works out as 1000 × 60 × 60 × 24 = 86,400,000, one day in
 * milliseconds, which fits in an int.
 */
package com.amazon.social.snds.util;

/**
 * The class is neither final nor given a private constructor, so it can be instantiated or
 * extended, and subclasses can reach its protected constants.
 */
public class SNDSTypeConstants {

    /* General Constants*/
    public static final int HTTP_RESULT_OK = 200;
    /**
     * These values are the standard HTTP status codes, so they can be compared directly with a
     * response code read from an HTTP connection.
     */
    public static final int HTTP_INVALID_CREDENTIALS = 401;
    public static final int HTTP_SERVER_ERROR = 500;
    public static final int BAD_REQUEST = 400;
    /**
     * In HTTP, 504 means Gateway Timeout, so this constant matches a timeout reported by a server
     * or gateway, not a timeout on the client side.
     */
    public static final int HTTP_TIMEOUT = 504;

    /**
     * JSON_APP_VALUE below is assigned from this constant. Because both are compile-time
     * constants, a change here reaches other classes only after they are recompiled.
     */
    public static final String APP_NAME = "Kindle";
    public static final String SNDS_SERVICE_NAME = "SocialNetworkingDataService";
    public static final String SNDS_SERVICE_NAME_KEY = "serviceName";
    public static final String SNDS_ENDPOINT_SERVICE_NAME = "snds";

    /*SHARED PREF KEYS*/
    public static final String FACEBOOK_ACCOUNT = "FACEBOOK_ACCOUNT";
    public static final String TWITTER_ACCOUNT = "TWITTER_ACCOUNT";

    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";

    /* defaults */
    public static final String SNDS_DEFAULT_HOSTNAME = "snds-service.example";
    /**
     * This default endpoint is the default host name with SNDS_URL_SUBDIR appended, written out in
     * full. Changing either of those constants does not update this one.
     */
    public static final String SNDS_DEFAULT_ENDPOINT = "https://snds-service.example/snds/";

    /**
     * The trailing slash lets a name be appended directly, with no separator between them.
     */
    public static final String SNDS_URL_SUBDIR = "snds/";
    public static final String AUTH_STATUS_KEY = "status";
    public static final String AUTHORIZED_VALUE = "AUTHORIZED";

    /*SHARED PREFS*/
    public static final String SNDS_ENDPOINT = "SNDS_ENDPOINT_URL";
    public static final String LAST_SNDS_FETCH = "SNDS_ENDPOINT_LAST_FETCH";
    public static final String FACEBOOK_EMAILID_KEY = "email";

    //SNDS service calls
    public static final String GET_SNDSCONNECTION_SERVICE = "SocialNetworkDataImportServiceExternal.getNetworks";
    /**
     * All five operation names share the same service prefix followed by a dot and the operation
     * name.
     */
    public static final String GET_SNDSSERVICE_ENDPOINT = "SocialNetworkDataImportServiceExternal.getServiceEndpoint";
    public static final String CHECK_AUTHSTATUS_SERVICE = "SocialNetworkDataImportServiceExternal.getAuthorizationStatus";
    public static final String UPDATE_LINK_STATUS = "SocialNetworkDataImportServiceExternal.connectAmazonCustomer";
    public static final String DISCONNECT_SOCIALNETWORK_SERVICE = "SocialNetworkDataImportServiceExternal.disconnectAmazonCustomer";

    //Facebook Constants
    public static final String FACEBOOK_GETDATA_SNREQUEST = "com.amazon.identity.socialnetworkdataimportservice#FBGraphBasicRequest";
    public static final String FACEBOOK_FEDERATION_CONTEXT_VALUE = "com.amazon.identity.socialnetwork.common#FacebookFederationContext";

    //Twitter Constants
    public static final String TWITTER_GETDATA_SNREQUEST = "com.amazon.identity.socialnetworkdataimportservice#TwitterRequest";
    public static final String TWITTER_FEDERATION_CONTEXT_VALUE = "com.amazon.identity.socialnetwork.common#TwitterFederationContext";

    //Connection Properties
    public static final String CONNECTION_PROPERTY_TARGET = "x-amz-target";
    /**
     * The trailing dot means any text appended here follows the dot with no separator.
     */
    public static final String CONNECTION_PROPERTY_VALUE = "com.amazon.identity.socialnetworkdataimportserviceexternal.";

    //SNDS Extras
    public static final String EXTRA_USER_NAME = "userName";

    //Facebook Extras
    public static final String EXTRA_FACEBOOK_APP_SECRET = "facebookAppSecret";
    public static final String EXTRA_FACEBOOK_APP_KEY = "facebookAppKey";
    /**
     * The status and email-id extras use dotted, package-style keys, while most other extras here
     * are short bare words.
     */
    public static final String EXTRA_FACEBOOK_STATUS = "com.amazon.kindle.settings.facebook.status";
    public static final String EXTRA_FACEBOOK_URL = "https://api.facebook.com/method/auth.login";
    /**
     * The value "email" also appears in FACEBOOK_EMAILID_KEY, JSON_EMAIL and EXTRA_EMAIL. They are
     * separate constants, so editing one leaves the others unchanged.
     */
    public static final String EXTRA_FACEBOOK_SCREEN_NAME = "email";
    public static final String EXTRA_FACEBOOK_MACHINE_ID = "facebookMachineId";
    public static final String FACEBOOK_APP_NAME = "facebookAppName";
    public static final String EXTRA_FACEBOOK_EMAIL_ID = "com.amazon.kindle.settings.snds.facebook.emailid";

    //Twitter Extras

    public static final String EXTRA_TWITTER_APP_SECRET = "twitterAppSecret";
    public static final String EXTRA_TWITTER_APP_KEY = "twitterAppKey";
    public static final String EXTRA_TWITTER_STATUS = "com.amazon.kindle.settings.twitter.status";
    public static final String EXTRA_TWITTER_URL = "https://api.twitter.com/oauth/access_token";
    public static final String EXTRA_TWITTER_SCREEN_NAME = "username";
    public static final String TWITTER_APP_NAME = "twitterAppName";

    public static final String JSON_DATA = "data";
    public static final String JSON_TYPE_KEY = "__type";
    public static final String JSON_DOMAIN_KEY = "domain";
    public static final String JSON_DOMAIN_VALUE = "amazon.com";
    public static final String JSON_APP_KEY = "app";
    /**
     * The value comes from APP_NAME, so the app field sent in JSON always matches APP_NAME.
     */
    public static final String JSON_APP_VALUE = APP_NAME;
    public static final String JSON_USERSUMMARY_OBJECT = "userSummary";
    public static final String JSON_AUTHPARAMS_OBJECT = "authParams";
    public static final String JSON_MACHINE_ID = "machineId";
    public static final String JSON_SN_REQUEST_KEY = "snRequest";
    public static final String JSON_APPKEY = "appKey";
    public static final String JSON_APP_SECRET = "appSecret";
    public static final String JSON_CONTEXT_KEY = "context";
    public static final String JSON_IS_CONNECTED = "connected";
    public static final String JSON_NETWORK = "network";
    public static final String JSON_TOKEN = "token";
    public static final String JSON_TOKEN_SECRET = "tokenSecret";
    public static final String JSON_USERNAME = "username";
    public static final String JSON_MY_ID = "me";
    public static final String JSON_EMAIL = "email";
    public static final String JSON_MAP = "map";
    public static final String JSON_PROPERTIES = "properties";
    public static final String JSON_CONNECTION_ARRAY = "connections";
    public static final String JSON_ERROR_CODE = "errorCode";
    public static final String JSON_ERROR_MESSAGE = "errorMessage";
    public static final String SNDS_ENDPOINT_KEY = "endpoint";
    /**
     * This has the same value as JSON_CONTEXT_KEY, but the two are independent constants.
     */
    public static final String CONTEXT_KEY = "context";
    public static final String JSON_APPSCOPE_KEY = "appScope";

    // twitter constants
    public static final String JSON_TWITTER_RESOURCE_KEY = "resource";
    /**
     * Within the twitter group, the resource value and the screen_name key are the only
     * Twitter-specific request fields named here.
     */
    public static final String JSON_TWITTER_RESOURCE = "users/show";
    public static final String TWITTER_SCREEN_NAME = "screen_name";

    // facebook constants
    public static final String JSON_FB_FIELDS_KEY = "fields"; //Fields to be queried
    /**
     * Field names and ids come as two separate keys, so each must be given its own value.
     */
    public static final String JSON_FB_ID_KEY = "ids";

    //SN LINK SERVICE CONSTANTS
    public static final String SNDS_LINK_SERVICE_RESULT = "SNDS_LINK_SERVICE_RESULT_RECEIVER";
    /**
     * Unlike the camelCase keys above, these keys use underscore spelling.
     */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR_CODE = "error_code";

    public static final String EXTRA_API_KEY = "api_key";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_METHOD_PASSWORD = "password";
    public static final String EXTRA_FORMAT = "format";
    /**
     * This has the same value as EXTRA_METHOD_PASSWORD. Changing one does not change the other.
     */
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_FORMAT_VALUE = "JSON";
    public static final String EXTRA_VERSION_VALUE = "1.0";
    public static final String EXTRA_AUTH_METHOD_VALUE = "auth.login";
    public static final String EXTRA_MACHINE_ID = "machine_id";


    // twitter extras
    public static final String EXTRA_OAUTH_TOKEN = "oauth_token";
    /**
     * The oauth_ names follow the OAuth 1.0 parameter names. The x_auth_ names are the xAuth
     * extension's fields for logging in with a user name and password.
     */
    public static final String EXTRA_OAUTH_TOKEN_SECRET = "oauth_token_secret";
    public static final String EXTRA_CUSTOMER_KEY = "oauth_consumer_key";
    public static final String EXTRA_NONCE = "oauth_nonce";
    public static final String EXTRA_SIGNATURE_METHOD = "oauth_signature_method";
    /**
     * HMAC-SHA1 is how OAuth spells the signature method. EXTRA_SHA_ALGO holds HmacSHA1, the
     * standard name the Java Mac class uses for the same algorithm.
     */
    public static final String EXTRA_SIGNATURE_METHOD_VALUE = "HMAC-SHA1";
    public static final String EXTRA_VERSION = "v";
    public static final String EXTRA_XAUTH_PASSWORD = "x_auth_password";
    public static final String EXTRA_XAUTH_USERNAME = "x_auth_username";
    public static final String EXTRA_XAUTH_METHOD = "x_auth_mode";
    public static final String EXTRA_OAUTH_VERSION = "oauth_version";
    public static final String EXTRA_XAUTH_METHOD_VALUE = "client_auth";
    /**
     * This holds the percent-encoded access-token URL followed by '&', the shape that the URL part
     * of an OAuth 1.0 signature base string takes.
     */
    public static final String EXTRA_TWITTER_ACCESS_TOKEN_SIGN_IN = "https%3A%2F%2Fapi.twitter.com%2Foauth%2Faccess_token&";
    public static final String EXTRA_OAUTH_SIGNATURE = "oauth_signature";
    public static final String EXTRA_TIMESTAMP = "oauth_timestamp";
    public static final String EXTRA_AUTH_HEADER = "Authorization";
    /**
     * The trailing space separates the OAuth scheme word from the parameter list in an
     * Authorization header value.
     */
    public static final String EXTRA_OAUTH_HEADER = "OAuth ";
    /**
     * Despite its name, this constant holds the header name Accept, and EXTRA_HEADER_TYPE holds
     * its value, the JSON media type.
     */
    public static final String EXTRA_HEADER_VALUE = "Accept";
    public static final String EXTRA_HEADER_TYPE = "application/json";
    public static final String EXTRA_SHA_ALGO = "HmacSHA1";
    public static final String EXTRA_SIGNATURE = "sig";

    /**
     * EXTRA_SOCIAL_NW_ACCOUNT and ACTION_SOCIAL_NW_LINK are protected, so only classes in this
     * package or subclasses can use them.
     */
    protected static final String EXTRA_SOCIAL_NW_ACCOUNT = "SOCIAL_NW_PROVIDER";
    public static final String EXTRA_SOCIAL_NETWORK_ACCOUNT_SUMMARY = "accountSummary";

    //Social Network Linking
    protected static final String ACTION_SOCIAL_NW_LINK = "com.amazon.kindle.otter.settings.LinkSocialNetwork";

    // snds endpoint caching for 1 day
    public static final int SNDS_ENDPOINT_CACHE_TIMEOUT = 1000 * 60 * 60 * 24;

}
