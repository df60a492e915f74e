package com.amazon.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.social.snds.client.SNDSClient;
import com.amazon.social.snds.util.SNDSTypeConstants;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.snds.SndsStandIn;

/**
 * Signs in, starts the SNDS stand-in on the test data and points the library's endpoint setting
 * at it, so that SNDSClient is used the way callers use it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SndsTestSupport {
    protected Context context;
    protected SndsStandIn snds;
    protected SNDSClient client;

    @Before
    public void startSnds() throws Exception {
        context = RuntimeEnvironment.getApplication();
        snds = signInAndStartSnds(context);
        client = new SNDSClient(context);
    }

    /**
     * Signs in with an access token, starts the stand-in on the test data and points the SNDS
     * endpoint setting at it.
     */
    public static SndsStandIn signInAndStartSnds(Context context) throws Exception {
        Account account = new Account("amzn1.account.TEST", "com.amazon.account");
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        AccountManager.get(context).setAuthToken(account,
                TokenKeys.getAccessTokenKeyForPackage(context.getPackageName()), "token-TEST");
        SndsStandIn snds;
        try (InputStream in = SndsTestSupport.class.getResourceAsStream("/snds/data.json")) {
            snds = SndsStandIn.start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        context.getSharedPreferences(SNDSTypeConstants.SNDS_SERVICE_NAME, Context.MODE_PRIVATE).edit()
                .putString(SNDSTypeConstants.SNDS_ENDPOINT, snds.endpoint()).commit();
        return snds;
    }

    @After
    public void stopSnds() {
        snds.close();
    }

    /** The requests the stand-in received whose x-amz-target ends with the given operation. */
    protected List<JSONObject> requests(String operation) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject request : snds.requests()) {
            if (request.getString("target").endsWith(operation)) {
                out.add(request);
            }
        }
        return out;
    }

    /** The snRequest of the last request for the given operation. */
    protected JSONObject lastSnRequest(String operation) throws Exception {
        List<JSONObject> sent = requests(operation);
        return sent.get(sent.size() - 1).getJSONObject("body").getJSONObject("snRequest");
    }
}
