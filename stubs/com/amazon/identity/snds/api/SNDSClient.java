// Stand-in for the device's record of social network links: one flag per account and network,
// kept in shared preferences.
package com.amazon.identity.snds.api;

import android.content.Context;
import android.content.SharedPreferences;

public class SNDSClient {
    private static final String PREFERENCES = "snds_link_status";

    public SNDSClient(Context context) {
    }

    public void setSocialNetworkAccountLinkStatus(Context context, String directedId,
            SNDSConstants.SocialNetworkType type, boolean linked) {
        preferences(context).edit().putBoolean(key(directedId, type), linked).commit();
    }

    public boolean isSocialNetworkAccountLinked(Context context, String directedId,
            SNDSConstants.SocialNetworkType type) {
        return preferences(context).getBoolean(key(directedId, type), false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(String directedId, SNDSConstants.SocialNetworkType type) {
        return directedId + "/" + type.value();
    }
}
