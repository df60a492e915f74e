// Stand-in for the sign-in platform's token key names.
package com.amazon.identity.auth.device.api;

public final class TokenKeys {
    private TokenKeys() {
    }

    public static String getAccessTokenKeyForPackage(String packageName) {
        return packageName + ".tokens.access_token";
    }
}
