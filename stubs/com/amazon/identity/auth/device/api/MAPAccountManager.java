// Stand-in for the sign-in platform's account manager. The signed-in Amazon account is the first
// Android account of type "com.amazon.account"; its name is the directed id.
package com.amazon.identity.auth.device.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class MAPAccountManager {
    private final Context mContext;

    public MAPAccountManager(Context context) {
        mContext = context;
    }

    /** @return the directed id of the signed-in Amazon account, or null when nobody is signed in */
    public String getAccount() {
        final Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.amazon.account");
        return accounts.length == 0 ? null : accounts[0].name;
    }
}
