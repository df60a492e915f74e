package com.amazon.dp.fbcontacts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dp.fbcontacts.utils.FacebookAccountUtils;

/**
 * Receiver that will delete all local Facebook accounts and data when the user
 * deregisters from their Amazon account.
 */
public class UserDeregisteredReceiver extends BroadcastReceiver {
    private static final String TAG = UserDeregisteredReceiver.class.getSimpleName();

    private static final String ACCOUNT_REMOVAL = "com.amazon.dcp.sso.action.account.removed";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only this action is handled. Removal of the Amazon account deletes every local Facebook
        // account and its data, the same call made on an SNDS unlink.
        if (intent.getAction().equals(ACCOUNT_REMOVAL)) {
            // Account has been removed, so delete the local Facebook accounts and data.
            Log.v(TAG, "Amazon account deregistered - deleting all local fb accounts");
            FacebookAccountUtils.deleteFacebookAccountsAndData(context);
        }
    }
}
