package com.amazon.social.operations;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.snds.api.SNDSClient;
import com.amazon.identity.snds.api.SNDSConstants;
import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.snds.client.NetworkUtilities;
import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.social.snds.util.SNDSUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared SNDS plumbing. Subclasses supply the request context, the network type used to key the
 * DCP link status, and the media upload URL parsing.
 */
public abstract class BaseSocialOperation 
{
	private static final String TAG = BaseSocialOperation.class.getName();
	private static final String METRIC_SOURCE = BaseSocialOperation.class.getSimpleName();

	protected Context mContext;		
	protected AuthenticationMethod mOAuth;
	protected String mDirectedId;
	protected URL mSNDSUrl;

	/**
	 * Constructor
	 */
	public BaseSocialOperation(final Context context) {

		this.mContext = context;
		AmazonMetricsUtil.init(mContext);
		SettingsCache.setContext(mContext);

		final MAPAccountManager accountManager = new MAPAccountManager(mContext);

		// May be absent when no account is registered; the DCP methods check it before calling
		// SNDSClient.
		mDirectedId = accountManager.getAccount();
		final AuthenticationMethodFactory authenticationMethodFactory = new AuthenticationMethodFactory(mContext, mDirectedId);
		mOAuth = authenticationMethodFactory.newAuthenticationMethod(AuthenticationType.OAuth);

		// On a malformed endpoint an error is logged and mSNDSUrl stays null; construction still
		// succeeds, and each request then fails with MalformedURLException.
		try {			
			mSNDSUrl = SNDSUtils.getSNDSEndpoint(mContext, mDirectedId);
		} catch (MalformedURLException exception) {
			Log.e(TAG, " Invalid SNDS URL");
		}
	}

	/**
	 * Checks the social network link status with SNDS.
	 */
	public boolean isSocialNetworkLinked() throws MalformedURLException, IOException, JSONException {

		// Nanosecond start for the duration metric, which is recorded only when the call returns
		// normally.
		final long startTime = System.nanoTime();
		boolean status = false;

		HttpURLConnection conn = null;

		try {
			final JSONObject sndsRequest = new JSONObject();
			final JSONObject socialNetworkContext = getSocialNetworkContext();
			sndsRequest.put("context", socialNetworkContext);
			conn = createAndPrepareSNDSConnection();
			// Set after preparation because each operation adds its own target; the shared setup
			// leaves it out.
			conn.setRequestProperty("x-amz-target", "SocialNetworkDataImportServiceExternal.getConnectionStatus");

			final String requestBody = sndsRequest.toString();
			Log.v(TAG, "SNDS Request: " + requestBody);

			conn.getOutputStream().write(requestBody.getBytes());    
			conn.getOutputStream().close();

			Log.v(TAG, "Request sent.");
			final String responseData = new String(NetworkUtilities.readInputStream(conn.getInputStream()), "UTF-8");
			Log.d(TAG, "SNDS response: " + responseData);

			// The DCP status is written only after a full parse, so a JSONException leaves the
			// stored status untouched.
			status = parseLinkStatusResponse(responseData);	
			updateDCPLinkStatus(getSocialNetworkType(), status);
		} catch (FileNotFoundException fnfe ) {

			// HttpURLConnection reports an HTTP error status here by throwing
			// FileNotFoundException from getInputStream. The body is read from the error stream
			// for the log, and the exception is rethrown.
			final String errorData = new String(NetworkUtilities.readInputStream(conn.getErrorStream()), "UTF-8");
			Log.e(TAG, "Unable to make request : " + errorData);
			throw fnfe;

		} finally {
			// Runs on every path, including the rethrow above.
			if (conn != null) {
				conn.disconnect();
			}
		}
		AmazonMetricsUtil.recordDuration(METRIC_SOURCE, "CheckSocialNetworkLinkStatusTimer", startTime);
		Log.d(TAG, "SocialNetwork link status is: " + status);

		return status; 
	}

	/**
	 * Gets the application and domain to use in a request
	 * 
	 * @throws JSONException
	 */
	protected static JSONObject getAppScope() throws JSONException {
		final JSONObject scope = new JSONObject();
		scope.put("app", "Kindle");
		scope.put("domain", "amazon.com");
		return scope;
	}

	/**
	 * Builds, initializes and returns a new HttpURLConnection
	 * 
	 * @throws IOException
	 */
	protected HttpURLConnection createAndPrepareSNDSConnection() throws IOException {
		if (mSNDSUrl == null) {
			throw new MalformedURLException("Invalid SNDS URL");
		}

		// Requests are authenticated through mOAuth. No x-amz-target is set here; callers add it
		// before writing the body.
		final HttpURLConnection con = AuthenticatedURLConnection.openConnection(mSNDSUrl, mOAuth);
		Log.d(TAG, " SNDS URL " + mSNDSUrl.toString());
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		con.setRequestProperty("connection", "keep-alive");
		con.setRequestProperty("x-requested-with", "XMLHttpRequest");
		con.setRequestProperty("accept", "application/json, text/javascript, */*");
		con.setRequestProperty("content-encoding", "amz-1.0");

		return con;   
	}

	/**
	 * Parsing Social Network Link status response received from SNDS. 
	 * 
	 * @param responseData
	 * @return link Status of social Association 
	 *  
	 */
	private boolean parseLinkStatusResponse(String responseData) throws JSONException {
		Log.d(TAG, "parseLinkStatusResponse " + responseData);
		JSONObject statusJson = new JSONObject(responseData);

		// getBoolean throws JSONException if either field is missing.
		final boolean isLinked = statusJson.getBoolean("isConnected");
		final boolean optIn = statusJson.getBoolean("optIn");
		// Presence alone counts, whatever its value. {"isConnected":true,"optIn":true} gives true;
		// adding any "error_code" gives false.
		final boolean hasErrorCode = statusJson.has("error_code");

		Log.d(TAG, "connection status is : " + isLinked);
		Log.d(TAG, "optIn status is : " + optIn);
		return (isLinked && optIn && !hasErrorCode);
	}

	/**
	 * Updates DCP's social connection link status for the current user.
	 *  
	 * @param socialNetworkType type of social network
	 * @param status		 link status
	 * @throws JSONException 
	 */
	private void updateDCPLinkStatus(SNDSConstants.SocialNetworkType socialNetworkType, boolean status) throws JSONException {
		Log.i(TAG, "updateDCPLinkStatus socialNetworkType=" + socialNetworkType + ", status=" + status);

		if (mDirectedId == null) {
			Log.d(TAG, "No amazon account found.");
		} else {
			final SNDSClient dcpSNDSClient = new SNDSClient(mContext);
			dcpSNDSClient.setSocialNetworkAccountLinkStatus(mContext, mDirectedId, socialNetworkType, status);
		}
	}

	/**
	 * Get DCP's link status for a user given the social network type.
	 * 
	 * @param socialNetworkType
	 * 
	 */
	public boolean getDCPSocialNetworkLinkStatus(SNDSConstants.SocialNetworkType socialNetworkType) throws JSONException {
		Log.i(TAG, "getDCPLinkStatus socialNetworkType=" + socialNetworkType);
		boolean status = false;

		// A null or empty id returns false without querying SNDSClient.
		if (TextUtils.isEmpty(mDirectedId)) {

			Log.d(TAG, "No amazon account found. directed id is null");

		} else {	
			final SNDSClient dcpSNDSClient = new SNDSClient(mContext);
			status = dcpSNDSClient.isSocialNetworkAccountLinked(mContext, mDirectedId, socialNetworkType);
		}		
		return status;
	}

	/**
	 * Logs the time taken by a post that includes media, such as an image.
	 * @param mediaSize
	 * @param startTime
	 */
	protected void recordMediaPostDurationMetric(long mediaSize, long startTime) {
		// Only logged, no metric. For example, 2,500,000 ns elapsed is logged as 2.5 milliseconds.
		final long duration = System.nanoTime() - startTime;
		Log.d(TAG, "Took " + (duration / 1000000.0) + " milliseconds to post media of size - " + mediaSize + " bytes");
	}

	/**
	 * Publishes a text post through SNDS and returns the raw response.
	 */
	public String makeSNDSTextPostOperation(final JSONObject sndsRequest) throws SocialNetworkException {

		HttpURLConnection conn = null;

		try {
			conn = createAndPrepareSNDSConnection();	        
			final String requestBody = sndsRequest.toString();
			Log.d(TAG, "TextPost SNDS Request: " + requestBody);

			conn.setRequestProperty("x-amz-target", "SocialNetworkDataImportServiceExternal.publishSocialNetworkData");
			conn.getOutputStream().write(requestBody.getBytes());
			conn.getOutputStream().close();
			final String responseData = new String(NetworkUtilities.readInputStream(conn.getInputStream()), "UTF-8");

			// Read after the body. An error status has already surfaced as an IOException from
			// getInputStream.
			final int responseCode = conn.getResponseCode();
			Log.d(TAG, "TextPost SNDS response: " + responseData + ", HTTP code: " + responseCode);

			return responseData;

		} catch (IOException ioe) {
			// conn is still null here if opening the connection failed.
			throw SNDSUtils.handleSNDSIOException(conn, ioe);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the URL taken from an SNDS response to which media
	 * files should be uploaded.
	 * 
	 * @param response
	 * @throws JSONException
	 * @throws MalformedURLException
	 */
	public abstract URL getPostUrlFromResponse(final String response) 
		throws JSONException, MalformedURLException;

	/**
	 * Returns a JSONObject representation of the social network.
	 * 
	 * @throws JSONException
	 */
	protected abstract JSONObject getSocialNetworkContext() throws JSONException;


	protected abstract SNDSConstants.SocialNetworkType getSocialNetworkType();

}
