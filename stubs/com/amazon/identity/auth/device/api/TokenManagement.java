// Stand-in for the sign-in platform's token store: the token of a signed-in account is its
// Android auth token for the key; nobody signed in is a callback error.
package com.amazon.identity.auth.device.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class TokenManagement {
    private final Context mContext;

    public TokenManagement(Context context) {
        mContext = context;
    }

    public String getValue(String directedId, String key, Bundle options, long timeoutMs)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException,
            TimeoutException {
        if (directedId == null) {
            throw new MAPCallbackErrorException("No account signed in");
        }
        return AccountManager.get(mContext).peekAuthToken(
                new Account(directedId, "com.amazon.account"), key);
    }
}
