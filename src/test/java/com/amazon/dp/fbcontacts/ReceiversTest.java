/*
 * Each test sends one of the broadcasts the app's manifest receivers handle, runs the main looper
 * until delivery finishes, and then checks accounts, sync settings, Settings.Global values and
 * contact rows. setUp adds an account of another type that holds one contact, so tests that delete
 * data can also show that this account is left alone. The final test checks the manifest entry for
 * the information provider and that the provider can be built from that entry.
 */
package com.amazon.dp.fbcontacts;

import static com.amazon.dp.fbcontacts.Device.FACEBOOK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.amazon.dp.fbcontacts.storage.ContactStorageManager;
import com.amazon.identity.snds.api.SNDSConstants.SocialNetworkType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The broadcasts the app's manifest receivers answer, and its information provider. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Settings.Global keys to which the receivers write "TRUE" or "FALSE" as the calendar or
     * contacts setting changes.
     */
    private static final String CALENDAR_SETTING = "com.android.calendar.calendarSyncEnabled";
    private static final String CONTACTS_SETTING = "com.android.contacts.contactsSyncEnabled";
    /**
     * An account of a different type whose single contact must survive every deletion the
     * receivers make.
     */
    private static final Account OTHER = new Account("someone@example.com", "com.example");

    private Context mContext;
    private AccountManager mAccounts;

    /**
     * Device.start runs first, so the contact inserted below reaches the contacts provider that
     * the app's receivers later read.
     */
    @Before
    public void setUp() {
        mContext = Device.start();
        mAccounts = AccountManager.get(mContext);
        mAccounts.addAccountExplicitly(OTHER, null, null);
        Device.addContact(mContext, OTHER, "other-1", "Olga Other");
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling that looper runs the receivers
     * before the caller makes its assertions.
     */
    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The type extra is the boxed int value of FACEBOOK, and the linked flag selects whether the
     * account is created or removed.
     */
    private static Intent linkStatus(boolean linked) {
        return new Intent("com.amazon.dcp.snds.action.SNDS.link_status.changed")
                .putExtra("SNDS.is.linked", linked)
                .putExtra("SNDS.type", Integer.valueOf(SocialNetworkType.FACEBOOK.value()));
    }

    /**
     * Carries no extras of its own; each test adds the one that names the setting it changes.
     */
    private static Intent settingsChange() {
        return new Intent("com.amazon.kindle.otter.oobe.SOCIAL_SYNC_SETTINGS_CHANGE");
    }

    /**
     * Registers the account, then adds one contact per source id, named "Friend " followed by the
     * id.
     */
    private void addFacebookAccountWithContacts(Account account, String... sourceIds) {
        mAccounts.addAccountExplicitly(account, null, null);
        for (String id : sourceIds) {
            Device.addContact(mContext, account, id, "Friend " + id);
        }
    }

    /**
     * The other account must still hold exactly the one contact from setUp.
     */
    private void assertOtherAccountUntouched() {
        assertEquals(List.of("other-1"), ContactStorageManager.getContactSourceIds(mContext, OTHER));
    }

    @Test
    public void facebookLinkedCreatesTheFacebookAccount() {
        // No account exists beforehand, so the receiver must create exactly one account of the
        // Facebook type, make it syncable with a value of 1, and turn on automatic sync for
        // contacts.
        broadcast(linkStatus(true));

        assertArrayEquals(new Account[] { FACEBOOK }, mAccounts.getAccountsByType(FACEBOOK.type));
        assertEquals(1, ContentResolver.getIsSyncable(FACEBOOK, ContactsContract.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(FACEBOOK, ContactsContract.AUTHORITY));
    }

    @Test
    public void facebookUnlinkedDeletesTheAccountAndItsContacts() {
        // Two contacts are added first, so the test shows that unlinking deletes the account's
        // rows along with the account.
        addFacebookAccountWithContacts(FACEBOOK, "1001", "1002");

        broadcast(linkStatus(false));

        assertEquals(0, mAccounts.getAccountsByType(FACEBOOK.type).length);
        assertEquals(List.of(), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        assertOtherAccountUntouched();
    }

    @Test
    public void calendarSyncTurnsOnAndOffForTheFacebookAccount() {
        // No account is added first, so turning calendar sync on must also create the Facebook
        // account, write "TRUE" and add one periodic calendar sync every 3600 seconds.
        broadcast(settingsChange().putExtra("KEY_CALENDAR_SYNC_SETTING", true));

        assertArrayEquals(new Account[] { FACEBOOK }, mAccounts.getAccountsByType(FACEBOOK.type));
        assertEquals("TRUE", Settings.Global.getString(mContext.getContentResolver(), CALENDAR_SETTING));
        assertEquals(1, ContentResolver.getIsSyncable(FACEBOOK, CalendarContract.AUTHORITY));
        final List<PeriodicSync> syncs =
                ContentResolver.getPeriodicSyncs(FACEBOOK, CalendarContract.AUTHORITY);
        assertEquals(1, syncs.size());
        assertEquals(3600, syncs.get(0).period);

        // Turning calendar sync off must reverse each step: write "FALSE", set syncable to 0, turn
        // automatic sync off and remove the periodic sync.
        broadcast(settingsChange().putExtra("KEY_CALENDAR_SYNC_SETTING", false));

        assertEquals("FALSE", Settings.Global.getString(mContext.getContentResolver(), CALENDAR_SETTING));
        assertEquals(0, ContentResolver.getIsSyncable(FACEBOOK, CalendarContract.AUTHORITY));
        assertFalse(ContentResolver.getSyncAutomatically(FACEBOOK, CalendarContract.AUTHORITY));
        assertEquals(0, ContentResolver.getPeriodicSyncs(FACEBOOK, CalendarContract.AUTHORITY).size());
    }

    @Test
    public void contactsSettingChangeDeletesContactsAndThenRequestsAFullSync() {
        addFacebookAccountWithContacts(FACEBOOK, "1001", "1002");
        mAccounts.setUserData(FACEBOOK, Constants.FB_LAST_TIME_SYNC_KEY, "1400000000");
        final List<Runnable> background = new ArrayList<>();
        // Routing AsyncTask work into this list stops it from running, so the test can check the
        // state between handling the broadcast and doing the background work.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        broadcast(settingsChange().putExtra("KEY_CONTACTS_SYNC_SETTING", true));
        // A sync running beside the delete would lose the contacts it adds.
        assertEquals(0, ShadowContentResolver.getStatus(FACEBOOK, ContactsContract.AUTHORITY, true).syncRequests);
        // Running the queued tasks and then idling the main looper completes the work; afterwards
        // the contacts are gone, the last sync time reads "0" and exactly one sync has been
        // requested.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("TRUE", Settings.Global.getString(mContext.getContentResolver(), CONTACTS_SETTING));
        assertEquals(List.of(), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        assertEquals("0", mAccounts.getUserData(FACEBOOK, Constants.FB_LAST_TIME_SYNC_KEY));
        assertEquals(1, ShadowContentResolver.getStatus(FACEBOOK, ContactsContract.AUTHORITY).syncRequests);
        assertOtherAccountUntouched();
    }

    @Test
    public void settingsChangeWithNeitherSettingChangesNothing() {
        // An extra that names neither setting must leave everything unchanged: no account is
        // created and neither Settings.Global key is written.
        broadcast(settingsChange().putExtra("KEY_CALLING_APP", "MY_ACCOUNT"));

        assertEquals(0, mAccounts.getAccountsByType(FACEBOOK.type).length);
        assertNull(Settings.Global.getString(mContext.getContentResolver(), CALENDAR_SETTING));
        assertNull(Settings.Global.getString(mContext.getContentResolver(), CONTACTS_SETTING));
    }

    @Test
    public void amazonAccountRemovedDeletesEveryFacebookAccountAndItsContacts() {
        // A second account of the same type shows that removing the signed-in account clears every
        // account of that type, not only FACEBOOK.
        final Account second = new Account("AMAZON_FACEBOOK_ACCOUNT_2", FACEBOOK.type);
        addFacebookAccountWithContacts(FACEBOOK, "1001", "1002");
        addFacebookAccountWithContacts(second, "2001");

        broadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));

        assertEquals(0, mAccounts.getAccountsByType(FACEBOOK.type).length);
        assertEquals(List.of(), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        assertEquals(List.of(), ContactStorageManager.getContactSourceIds(mContext, second));
        assertOtherAccountUntouched();
    }

    @Test
    public void informationProviderIsCreatedFromTheManifest() throws Exception {
        // Resolves the provider by its authority from the manifest, then checks its class name,
        // that it is exported and its read permission.
        final ProviderInfo info = mContext.getPackageManager()
                .resolveContentProvider("com.amazon.dp.fbcontacts.MAPInformationProvider", 0);

        assertEquals(FbContactsSyncAdapterMAPInformationProvider.class.getName(), info.name);
        assertTrue(info.exported);
        assertEquals("com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER",
                info.readPermission);
        // Builds the provider from the manifest's class name and calls create(info), so the
        // provider is created with its manifest info as the app would create it.
        final ContentProvider provider = Robolectric.buildContentProvider(
                Class.forName(info.name).asSubclass(ContentProvider.class)).create(info).get();
        assertTrue(provider instanceof FbContactsSyncAdapterMAPInformationProvider);
    }
}
