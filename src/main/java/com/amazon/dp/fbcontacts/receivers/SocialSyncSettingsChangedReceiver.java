package com.amazon.dp.fbcontacts.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.dp.fbcontacts.Constants;
import com.amazon.dp.fbcontacts.utils.FacebookAccountUtils;

/**
 * A BroadcastReceiver which receives updates about changes to the social
 * sync user settings UI.  When changes occur, the appropriate
 * Facebook sync settings are created and/or updated.
 */
public class SocialSyncSettingsChangedReceiver extends BroadcastReceiver {
    private static final String TAG = SocialSyncSettingsChangedReceiver.class.getName();

    //Intent and data strings.
    private static final String ACTION_SYNC_SETTINGS_CHANGE =
            "com.amazon.kindle.otter.oobe.SOCIAL_SYNC_SETTINGS_CHANGE";
    /**
     * Intent extra keys. The settings extras carry booleans, read with a default of false.
     */
    private static final String KEY_CALLING_APP = "KEY_CALLING_APP";
    private static final String KEY_CALLING_APP_OOBE = "OOBE";
    private static final String KEY_CALLING_APP_MY_ACCOUNT = "MY_ACCOUNT";
    private static final String KEY_CALENDAR_SYNC_SETTING = "KEY_CALENDAR_SYNC_SETTING";
    private static final String KEY_CONTACTS_SYNC_SETTING = "KEY_CONTACTS_SYNC_SETTING";

    //Settings DB keys and values.
    private static final String SETTINGS_CALENDAR_SYNC_KEY =
            "com.android.calendar.calendarSyncEnabled";
    /**
     * Must equal Constants.SETTINGS_CONTACTS_SYNC_KEY, and SYNC_OFF / SYNC_ON below must equal
     * their Constants counterparts, or code reading the setting and this receiver writing it
     * disagree.
     */
    private static final String SETTINGS_CONTACTS_SYNC_KEY =
            "com.android.contacts.contactsSyncEnabled";
    private static final String SYNC_OFF = "FALSE";
    private static final String SYNC_ON  = "TRUE";

    /**
     * In seconds, as addPeriodicSync expects: 60 * 60 = 3600, one hour.
     */
    private static final int FACEBOOK_CALENDAR_SYNC_INTERVAL = 60 * 60; //Every hour
    /**
     * Must equal Constants.FB_LAST_TIME_SYNC_KEY.
     */
    private static final String KEY_FB_LAST_TIME_SYNC = "fbLastTimeSync";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || ! ACTION_SYNC_SETTINGS_CHANGE.equals(intent.getAction())) {
            Log.e(TAG, "onReceive: unexpected action or null intent, bailing out");
            return;
        }
        handleSyncSettingsChange(context, intent);
    }

    /**
     * Determines the caller (OOBE or MyAccount) from intent and calls update
     */
    private void handleSyncSettingsChange(final Context context, final Intent intent) {
        //A missing caller defaults to OOBE.
        String intentSourceApp = intent.getStringExtra(KEY_CALLING_APP);
        // A null caller and an empty string both count as OOBE.
        if (TextUtils.isEmpty(intentSourceApp)) {
            intentSourceApp = KEY_CALLING_APP_OOBE; //presumtive app.
        }
        // Both callers are treated the same afterwards; this check only rejects unknown callers.
        if ( ! KEY_CALLING_APP_MY_ACCOUNT.equals(intentSourceApp) &&
             ! KEY_CALLING_APP_OOBE.equals(intentSourceApp) ) {
            Log.w(TAG, "Intent value for key=" + KEY_CALLING_APP + " has unexpected value.");
            return;
        }
        updateSyncFromIntent(context, intent);
    }

    /*
    * Returns the user setting value for the specified key as a boolean: true only when
    * the stored value is SYNC_ON.
    */
    private boolean getSyncSettings(final Context context, final String settingsKey) {
        // A missing or unrecognised value reads as off, so an intent asking for on always counts
        // as a change.
        boolean isOn = false;

        // Returns null when the key has never been set.
        String settings = Settings.Global.getString(context.getContentResolver(), settingsKey);
        Log.d(TAG, "getSyncSettings key=" + settingsKey +", value=" + settings);
        if (SYNC_ON.equals(settings)) {  //String currentSyncVal = "TRUE" or "FALSE" as expected.
            isOn = true;
        }
        else if (!SYNC_OFF.equals(settings)) { //log as error or info: missing obtains NULL for key
            if (null == settings) {
                Log.i(TAG, "No value for key: " + settingsKey);
            } else {
                Log.e(TAG, "Unexpected settings value: " + settings + " for key: " + settingsKey);
            }
        }
        return isOn;
    }

    /*
     * Updates calendar and contacts sync data from a sync Intent.
     */
    private void updateSyncFromIntent(final Context context, final Intent intent) {
        boolean hasCalendarSetting =  intent.hasExtra(KEY_CALENDAR_SYNC_SETTING);
        boolean hasContactsSetting = intent.hasExtra(KEY_CONTACTS_SYNC_SETTING);
        // Returning here keeps an intent that carries no settings from creating a Facebook
        // account.
        if ( ! hasCalendarSetting && ! hasContactsSetting) {
            Log.w(TAG, "Missing both " + KEY_CALENDAR_SYNC_SETTING + " and " +
                  KEY_CONTACTS_SYNC_SETTING);
            return;
        }

        // Get (or create) the Facebook account
        Account facebookAccount = getOrCreateFacebookAccount(context);
        // Neither the calendar setting nor the contacts setting is written when no account is
        // available.
        if (null == facebookAccount) {
            Log.e(TAG, "Failed to retrive or create Facebook sync account, cannot continue");
            return;
        }

        if (hasCalendarSetting) {
            boolean calendarSyncStatus =
                intent.getBooleanExtra(KEY_CALENDAR_SYNC_SETTING, /*defaultValue=*/false);
            // Call getSyncSettings() to find if current setting value is different than what was
            // passed through the intent.
            boolean existingSettingsValue = getSyncSettings(context, SETTINGS_CALENDAR_SYNC_KEY);
            Log.d(TAG, "Calendar FB sync status: from intent: " + calendarSyncStatus
                  + ", from settings: " + existingSettingsValue);
            // Nothing happens when the stored value already matches, so repeated broadcasts are
            // no-ops. The setting is written before the sync state is changed.
            if (calendarSyncStatus != existingSettingsValue) {
                //1. Update the system-wide calendar setting.
                updateGlobalSetting(context, SETTINGS_CALENDAR_SYNC_KEY,
                        calendarSyncStatus ? SYNC_ON : SYNC_OFF);

                //2. Enable or disable calendar syncing for Facebook account.
                syncCalendar(facebookAccount, calendarSyncStatus);
            }
        }

        if (hasContactsSetting) {
            boolean contactsSyncStatus =
                intent.getBooleanExtra(KEY_CONTACTS_SYNC_SETTING, /*defaultValue=*/false);
            // Call getSyncSettings() to find if current setting value is different than what was
            // passed through the intent.
            boolean existingSettingsValue = getSyncSettings(context, SETTINGS_CONTACTS_SYNC_KEY);
            Log.d(TAG, "Contacts FB sync status: from intent: " + contactsSyncStatus
                  + ", from settings: " + existingSettingsValue);
            // This matters most here: syncContacts deletes all Facebook contacts and restarts a
            // full sync whether the new value is on or off.
            if (contactsSyncStatus != existingSettingsValue) {
                //1. Update system-wide Contacts setting.
                updateGlobalSetting(context, SETTINGS_CONTACTS_SYNC_KEY,
                            contactsSyncStatus ? SYNC_ON : SYNC_OFF);

                //2. Reset contact syncing for the Facebook account.
                syncContacts(context, facebookAccount, contactsSyncStatus);
            }
        }
    }

    /**
     * Retrieves the Facebook account; if not found, creates a new one.
     */
    private Account getOrCreateFacebookAccount(final Context context) {
        Account facebookAccount = FacebookAccountUtils.getLinkedFacebookAccount(context);
        // createFacebookAccount may also yield null; the caller checks for it.
        if (null == facebookAccount) { 
            //Not expected to happen; warn in the Log but continue anyway.
            Log.w(TAG, "updateSync found no local Facebook account; will create one");
            facebookAccount = FacebookAccountUtils.createFacebookAccount(context);
        }
        return facebookAccount;
    }

    /**
     * Updates the global (DB-stored) user setting for sync data type.
     * settingsKey designates which data type setting is to be modified.
     * The value to set is either SYNC_ON or SYNC_OFF.
     */
    private void updateGlobalSetting(final Context context, final String settingsKey, final String value) {
        // Writing Settings.Global requires the WRITE_SECURE_SETTINGS permission.
        Settings.Global.putString(context.getContentResolver(), settingsKey, value);
    }

    /*
    * Deletes all Facebook contacts, resets the last sync time and requests a new contacts sync.
    */
    private void syncContacts(final Context context, final Account facebookAccount, final boolean syncStatus) {
        Log.d(TAG, "syncContacts facebookAccount=" + facebookAccount + ", syncStatus=" + syncStatus);
        // Delete all Facebook contacts in background
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                Log.d(TAG, "Deleting Facebook Contacts");
                FacebookAccountUtils.deleteAllFacebookContacts(context, facebookAccount);
                Log.d(TAG, "Finished Deleting Facebook Contacts");
                return null;
            }

            // The sync is requested once the delete has finished, so it cannot remove what the
            // sync adds.
            @Override
            protected void onPostExecute(final Void result) {
                // Reset the FB key so we sync all contacts from scratch from Facebook
                AccountManager.get(context).setUserData(
                        facebookAccount, KEY_FB_LAST_TIME_SYNC, Long.toString(0));

                // Contacts stay syncable and auto-synced even when syncStatus is false; only the
                // calendar path turns syncing off.
                ContentResolver.setIsSyncable(facebookAccount, Constants.CONTACTS_AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(
                    facebookAccount, Constants.CONTACTS_AUTHORITY, true);
                ContentResolver.requestSync(
                    facebookAccount, Constants.CONTACTS_AUTHORITY, /*extras*/ new Bundle());
            }
        }.execute();
    }

    /*** Calendar specific code *****************************************************************/
    /**
     * Enables or disables calendar syncing.
     */
    private void syncCalendar(final Account facebookAccount, final boolean syncStatus) {
        Log.d(TAG, "syncCalendar facebookAccount=" + facebookAccount + ", syncStatus=" + syncStatus);
        // Off sets syncable to 0 and drops the periodic sync; on does the reverse.
        ContentResolver.setIsSyncable(facebookAccount, CalendarContract.AUTHORITY, syncStatus ? 1 : 0);
        ContentResolver.setSyncAutomatically(facebookAccount, CalendarContract.AUTHORITY, syncStatus);
        if (syncStatus) {
            ContentResolver.addPeriodicSync(facebookAccount, CalendarContract.AUTHORITY,
                /*extras=*/new Bundle(), FACEBOOK_CALENDAR_SYNC_INTERVAL);

        } else {
            // A periodic sync is matched by account, authority and extras, so this empty Bundle
            // must match the one passed to addPeriodicSync.
            ContentResolver.removePeriodicSync(facebookAccount, CalendarContract.AUTHORITY,
                new Bundle());
        }
    }

}
