// Stand-in for the sign-in platform's authentication types.
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    OAuth
}
