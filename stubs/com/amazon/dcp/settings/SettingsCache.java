// Stand-in for the platform's settings cache: it only keeps the context.
package com.amazon.dcp.settings;

import android.content.Context;

public final class SettingsCache {
    private static Context sContext;

    private SettingsCache() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
