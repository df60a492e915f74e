// Stand-in for the sign-in platform's authentication method: the account and type it signs for.
package com.amazon.identity.auth.device.api;

public class AuthenticationMethod {
    final String mDirectedId;
    final AuthenticationType mType;

    AuthenticationMethod(String directedId, AuthenticationType type) {
        mDirectedId = directedId;
        mType = type;
    }
}
