package com.amazon.dp.fbcontacts.syncAdapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazon.dp.fbcontacts.R;
import com.amazon.social.snds.client.SNDSClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Syncs the contacts between any Facebook client and the tablet contact provider.
 *
 */
public class FacebookContactsSyncService extends Service {

    protected static final String TAG = FacebookContactsSyncService.class.getSimpleName();

    /**
     * Lock guarding the creation of the single sync adapter instance.
     */
    private static final Object sSyncAdapterLock = new Object();

    /**
     * The synch adapter that will handle the request
     */
    private static FacebookContactsSyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Double-checked creation. The adapter is static, so every instance of this service shares
        // one adapter and the SNDS client built for it.
        if(sSyncAdapter == null) {
            synchronized (sSyncAdapterLock) {
                if(sSyncAdapter == null) {
                    // create new instance of FacebookContactsSyncAdapter Object which has the code for the sync
                    URL url;
                    try {
                        // The SNDS endpoint comes from a string resource. A malformed value is
                        // rethrown unchecked, so onCreate fails and no adapter exists for onBind.
                        url = new URL(getResources().getString(R.string.SNDS_PROD));
                        Log.d(TAG, "Using the following URL for SNDS: " + url);
                        SNDSClient sndsClient = new SNDSClient(url, getApplicationContext());
                        // The application context is passed because the static adapter can outlive
                        // this service instance.
                        sSyncAdapter = new FacebookContactsSyncAdapter(getApplicationContext(), sndsClient);
                    } catch (MalformedURLException e) {
                        Log.e(TAG, "Got fatal exception trying to create URL: " + e);
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * @return sSyncAdapter.getSyncAdapterBinder()
     */
    @Override
    public IBinder onBind(Intent intent) {
        // this Service has only one binder,
        // it is used for Sync adapter
        return sSyncAdapter.getSyncAdapterBinder();
    }

}
