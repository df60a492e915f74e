// Stand-in for the sign-in platform's authenticated connection: opens the URL and names the
// account in a header instead of signing the request.
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AuthenticatedURLConnection {
    private AuthenticatedURLConnection() {
    }

    public static HttpURLConnection openConnection(URL url, AuthenticationMethod method)
            throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (method.mDirectedId != null) {
            connection.setRequestProperty("x-amz-directed-id", method.mDirectedId);
        }
        return connection;
    }
}
