package com.amazon.dp.fbcontacts.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.amazon.dp.fbcontacts.Constants;
import com.amazon.dp.fbcontacts.storage.ContactStorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates, finds and removes the local Facebook account whose contacts the sync adapter keeps.
 */
public class FacebookAccountUtils {

    private static final String TAG = FacebookAccountUtils.class.getSimpleName();

    /**
     * Adds the Facebook account, or takes the existing one, and makes it sync contacts
     * automatically and every FACEBOOK_SYNC_PERIOD_SECONDS.
     * @return the account, or null when it could not be added
     */
    public static Account createFacebookAccount(Context context) {
        Account account = getLinkedFacebookAccount(context);
        if (account == null) {
            account = new Account(Constants.FACEBOOK_ACCOUNT_NAME, Constants.FACEBOOK_ACCOUNT_TYPE);
            if (!AccountManager.get(context).addAccountExplicitly(account, null, null)) {
                Log.e(TAG, "Failed to add account " + account);
                return null;
            }
            Log.d(TAG, "Added account " + account);
        }
        ContentResolver.setIsSyncable(account, Constants.CONTACTS_AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, Constants.CONTACTS_AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, Constants.CONTACTS_AUTHORITY, new Bundle(),
                Constants.FACEBOOK_SYNC_PERIOD_SECONDS);
        return account;
    }

    /**
     * @return the first account of the Facebook type, or null if there is none
     */
    public static Account getLinkedFacebookAccount(Context context) {
        final Account[] accounts =
                AccountManager.get(context).getAccountsByType(Constants.FACEBOOK_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * For every Facebook account: deletes its contacts, removes its periodic syncs, then removes
     * the account.
     */
    public static void deleteFacebookAccountsAndData(Context context) {
        final AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(Constants.FACEBOOK_ACCOUNT_TYPE)) {
            Log.d(TAG, "Deleting account and data of " + account);
            deleteAllFacebookContacts(context, account);
            removeAllOldSyncs(account, Constants.CONTACTS_AUTHORITY);
            accountManager.removeAccountExplicitly(account);
        }
    }

    public static void deleteAllFacebookContacts(Context context, Account account) {
        ContactStorageManager.deleteAllContacts(context, account);
    }

    /**
     * @return the number of the account's raw contacts not marked deleted
     */
    public static int getNumOfContacts(Context context, String accountName, String accountType) {
        return ContactStorageManager.getContactSourceIds(context,
                new Account(accountName, accountType)).size();
    }

    /**
     * Removes every periodic sync of the account for the authority, whatever its extras. Works on
     * a copy of the list, since removing may change the one returned.
     */
    public static void removeAllOldSyncs(Account account, String authority) {
        final List<PeriodicSync> syncs =
                new ArrayList<PeriodicSync>(ContentResolver.getPeriodicSyncs(account, authority));
        for (PeriodicSync sync : syncs) {
            ContentResolver.removePeriodicSync(account, authority, sync.extras);
        }
    }

    /**
     * Cache mode is on unless the global contacts sync setting is SYNC_ON; a missing setting
     * counts as off.
     */
    public static boolean isCacheModeActive(Context context, Account account) {
        final String setting = Settings.Global.getString(context.getContentResolver(),
                Constants.SETTINGS_CONTACTS_SYNC_KEY);
        return !Constants.SYNC_ON.equals(setting);
    }
}
