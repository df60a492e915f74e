/*
 * Reacts to a link-status broadcast by creating the Facebook account when Facebook gets linked, or
 * by deleting Facebook accounts and data when it gets unlinked, recording a link or unlink metric
 * after each. Broadcasts with another action, with no type extra, or with a non-Facebook network
 * type are ignored.
 */
package com.amazon.dp.fbcontacts.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.dp.fbcontacts.utils.FacebookAccountUtils;
import com.amazon.identity.snds.api.SNDSConstants;

public class SNDSLinkStatusChangedReceiver extends BroadcastReceiver {
    private final static String TAG = SNDSLinkStatusChangedReceiver.class.getName();
    private final static String METRICS_TAG = SNDSLinkStatusChangedReceiver.class.getSimpleName();

    private final static String SNDS_LINK_STATUS_CHANGED_INTENT_ACTION =
            "com.amazon.dcp.snds.action.SNDS.link_status.changed";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "onReceive");
        if (SNDS_LINK_STATUS_CHANGED_INTENT_ACTION.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Check for whether it is social network user is linked or unlinked
            boolean isLinked = bundle.getBoolean("SNDS.is.linked");
            // Read through get() so that a missing type stays null and is skipped below, whereas
            // getBoolean above yields false when the flag is absent, which counts as an unlink.
            Integer sndsType = (Integer) bundle.get("SNDS.type");
            Log.d(TAG, "isLinked = " + isLinked + ", sndsType = " + sndsType);

            if (sndsType != null) {
                // Compares by int value; any other network type leaves accounts untouched.
                if (SNDSConstants.SocialNetworkType.FACEBOOK.value() == sndsType.intValue()) {
                    if (isLinked) {
                        linkFacebook(context);
                    } else {
                        unlinkFacebook(context);
                    }
                }
            }
        }
    }

    private void linkFacebook(Context context) {
        Log.d(TAG, "linkFacebook");
        // Account creation runs before the metric, so a throwing creation skips the link count.
        FacebookAccountUtils.createFacebookAccount(context);
        AmazonMetricsUtil.recordFacebookLinkCount(METRICS_TAG);
    }

    private void unlinkFacebook(Context context) {
        Log.d(TAG, "unlinkFacebook");
        FacebookAccountUtils.deleteFacebookAccountsAndData(context);
        AmazonMetricsUtil.recordFacebookUnLinkCount(METRICS_TAG);
    }
}
