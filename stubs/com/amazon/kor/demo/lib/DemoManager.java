// Stand-in for the platform's demo-device check: the global setting "device_demo_mode" set to 1.
package com.amazon.kor.demo.lib;

import android.content.Context;
import android.provider.Settings;

public class DemoManager {
    private final Context mContext;

    public DemoManager(Context context) {
        mContext = context;
    }

    public boolean isDemo() {
        return Settings.Global.getInt(mContext.getContentResolver(), "device_demo_mode", 0) == 1;
    }
}
