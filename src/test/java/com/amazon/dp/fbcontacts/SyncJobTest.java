/*
 * Runs whole contacts syncs against the SNDS service that SndsTestSupport starts. Each test clears
 * the service's static adapter, starts Device, registers FACEBOOK, starts SNDS and turns the
 * contacts setting on. sync() then resolves the service from the manifest, binds it and waits for
 * onFinished. The tests change SNDS data, the links, the settings or the provider between syncs,
 * then check the stored contacts and photos, the sync time in account user data, the periodic
 * syncs and the requests SNDS recorded. tearDown closes SNDS after each test.
 */
package com.amazon.dp.fbcontacts;

import static com.amazon.dp.fbcontacts.Device.FACEBOOK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;

import com.amazon.dp.fbcontacts.storage.ContactStorageManager;
import com.amazon.dp.fbcontacts.syncAdapter.FacebookContactsSyncService;
import com.amazon.social.SndsTestSupport;
import com.amazon.social.types.fb.FacebookUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.contacts.ContactsProviderStandIn;
import standin.snds.SndsStandIn;

/**
 * The contacts sync job as the system runs it: the manifest's sync adapter service is created and
 * bound, and a sync is started through its binder for the Facebook account.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
    /**
     * The intent action used to find the sync adapter service, so resolving by it also checks the
     * manifest entry.
     */
    private static final String SYNC_ADAPTER_ACTION = "android.content.SyncAdapter";
    /**
     * Source ids of the three friends the first sync is expected to store, in this order.
     */
    private static final String ALICE = "200000000000001";
    private static final String BAO = "200000000000002";
    private static final String CARLA = "200000000000003";

    private Context mContext;
    private AccountManager mAccounts;
    private SndsStandIn mSnds;

    @Before
    public void setUp() throws Exception {
        // The service keeps its adapter in a static field; each test starts from a fresh one.
        final Field adapter = FacebookContactsSyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        // Passing null as the target sets the static field, so the next service creation builds a
        // new adapter.
        adapter.set(null, null);
        mContext = Device.start();
        mAccounts = AccountManager.get(mContext);
        mAccounts.addAccountExplicitly(FACEBOOK, null, null);
        mSnds = SndsTestSupport.signInAndStartSnds(mContext);
        setGlobal(Constants.SETTINGS_CONTACTS_SYNC_KEY, Constants.SYNC_ON);
    }

    /**
     * Closes the SNDS instance that setUp started, so each test starts a new one.
     */
    @After
    public void tearDown() {
        mSnds.close();
    }

    /** Creates the manifest's sync adapter service, binds it and runs one sync to its end. */
    private void sync() throws Exception {
        // setPackage limits resolution to this app's own service.
        final Intent intent = new Intent(SYNC_ADAPTER_ACTION).setPackage(mContext.getPackageName());
        final ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
        // create() runs the service's onCreate before onBind is called, which is the order the
        // system uses.
        final Service service = Robolectric.buildService(
                Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create().get();
        final ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
        // The previous sync's thread reports its end a moment before it leaves; like the system's
        // sync manager, try again while the adapter answers "already in progress".
        while (startSync(adapter).syncAlreadyInProgress) {
            // Waits 20 ms between attempts; each attempt blocks in startSync until the adapter
            // reports the end of the sync.
            Thread.sleep(20);
        }
    }

    /**
     * Starts one sync and blocks until the adapter calls onFinished, then returns the SyncResult
     * it sent so the caller can see syncAlreadyInProgress.
     */
    private static SyncResult startSync(ISyncAdapter adapter) throws Exception {
        final CountDownLatch finished = new CountDownLatch(1);
        final AtomicReference<SyncResult> result = new AtomicReference<>();
        // Heartbeats are ignored; only onFinished matters, because it stores the result before
        // releasing the latch.
        final ISyncContext syncContext = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result.set(syncResult);
                finished.countDown();
            }
        };
        // The adapter takes syncs only from the system, whose sync manager makes this call.
        ShadowBinder.setCallingIdentityForCurrentThread(ShadowBinder.CallingIdentity.newBuilder()
                .setUid(Process.SYSTEM_UID).setPid(Process.myPid())
                .setUserHandle(Process.myUserHandle()).build());
        // The identity is cleared in finally, so later calls on this thread are not seen as coming
        // from the system even if startSync throws.
        try {
            adapter.startSync(syncContext, ContactsContract.AUTHORITY, FACEBOOK, new Bundle());
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(null);
        }
        // Fails the test with a message if the adapter does not report an end within 60 seconds.
        assertTrue("sync did not finish", finished.await(60, TimeUnit.SECONDS));
        return result.get();
    }

    private void setGlobal(String key, String value) {
        Settings.Global.putString(mContext.getContentResolver(), key, value);
    }

    /**
     * lookupRawContact gives 0 when no row has the source id, which the assertion turns into a
     * failure naming the id.
     */
    private FacebookUser contact(String sourceId) {
        final long id = ContactStorageManager.lookupRawContact(mContext.getContentResolver(),
                sourceId, FACEBOOK);
        assertNotEquals("no contact for " + sourceId, 0, id);
        return ContactStorageManager.getRawContact(mContext, id);
    }

    /**
     * A sorted set holds each data row's mimetype once, so it can be compared with Set.of
     * regardless of row order.
     */
    private Set<String> mimetypes(long rawContactId) {
        final Set<String> types = new TreeSet<>();
        try (Cursor c = mContext.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.MIMETYPE }, Data.RAW_CONTACT_ID + "=?",
                new String[] { String.valueOf(rawContactId) }, null)) {
            while (c.moveToNext()) {
                types.add(c.getString(0));
            }
        }
        return types;
    }

    /** The stored photo equals what the contact's stored picture URL serves. */
    private void assertPhotoDownloaded(FacebookUser contact) throws IOException {
        // The display photo of a raw contact is read from its display_photo directory under the
        // raw contact's URI.
        final Uri photo = Uri.withAppendedPath(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, contact.getRawContactId()),
                RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
        final byte[] stored;
        try (InputStream in = mContext.getContentResolver().openInputStream(photo)) {
            stored = in.readAllBytes();
        }
        final byte[] served;
        // Fetches the picture again from the URL stored on the contact, so the stored bytes are
        // checked against what that URL returns now.
        try (InputStream in = new URL(contact.getPictureUrl()).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(stored.length > 0);
        assertArrayEquals(served, stored);
    }

    /**
     * Returns null until a sync has stored a time in the account's user data.
     */
    private String lastSyncTime() {
        return mAccounts.getUserData(FACEBOOK, Constants.FB_LAST_TIME_SYNC_KEY);
    }

    @Test
    public void firstSyncAddsEveryFriendWithPhotoAndStoresTheSyncTime() throws Exception {
        // The first sync must store all three friends with their profile fields and photos, store
        // "1700000300" as the sync time and set one periodic sync.
        sync();

        assertEquals(List.of(ALICE, BAO, CARLA), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        final FacebookUser alice = contact(ALICE);
        assertEquals("Alice B. Archer", alice.getName());
        assertEquals("Alice", alice.getFirstName());
        assertEquals("B.", alice.getMiddleName());
        assertEquals("Archer", alice.getLastName());
        assertEquals("alice@example.com", alice.getEmail());
        assertEquals("+1 206 555 0101", alice.getPhone());
        assertEquals("04/12/1985", alice.getBirthday());
        assertEquals("https://alice.example.com", alice.getWebsite());
        assertEquals("Seattle, Washington", alice.getLocation());
        assertEquals("Contoso", alice.getWorkEmployer());
        assertEquals("Engineer", alice.getWorkPosition());
        assertEquals("Redmond", alice.getWorkLocation());
        assertEquals("Shanghai, China", contact(BAO).getLocation());
        for (String id : List.of(ALICE, BAO, CARLA)) {
            assertPhotoDownloaded(contact(id));
        }
        assertEquals("1700000300", lastSyncTime());
        final List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(FACEBOOK, ContactsContract.AUTHORITY);
        assertEquals(1, syncs.size());
        // The period must fall between 79200 and 93600 seconds, that is, 22 to 26 hours.
        assertTrue(syncs.get(0).period >= 22 * 3600 && syncs.get(0).period <= 26 * 3600);
    }

    @Test
    public void laterSyncUpdatesChangedFriendAndDeletesDroppedOne() throws Exception {
        sync();
        // The new record has no location, so the update must clear the stored location to "",
        // while the missing friend CARLA must be deleted.
        final JSONObject bao = new JSONObject().put("id", BAO).put("name", "Bao Chen-Li")
                .put("first_name", "Bao").put("last_name", "Chen-Li")
                .put("email", "bao.li@example.com").put("updated_time", 1700000400);
        mSnds.putFriend(bao);
        mSnds.removeFriend(CARLA);

        sync();

        assertEquals(List.of(ALICE, BAO), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        final FacebookUser updated = contact(BAO);
        assertEquals("Bao Chen-Li", updated.getName());
        assertEquals("Chen-Li", updated.getLastName());
        assertEquals("bao.li@example.com", updated.getEmail());
        assertEquals("", updated.getLocation());
        assertEquals("Alice B. Archer", contact(ALICE).getName());
        assertEquals(0, ContactStorageManager.lookupRawContact(mContext.getContentResolver(), CARLA, FACEBOOK));
        // The stored time now matches the updated_time given to the changed friend.
        assertEquals("1700000400", lastSyncTime());
        // The last friends query must filter on the time stored by the first sync, showing that
        // the second sync asks only for profiles changed since then.
        final String lastFriendsRead = mSnds.requests().stream().map(JSONObject::toString)
                .filter(r -> r.contains("profile_update_time >")).reduce((a, b) -> b).get();
        assertTrue(lastFriendsRead, lastFriendsRead.contains("profile_update_time > 1700000300"));
    }

    @Test
    public void facebookNotLinkedRemovesContactsAndStopsSyncing() throws Exception {
        sync();
        // Unlinking on the SNDS side makes the next sync delete the contacts, set syncable to 0
        // and remove the periodic sync.
        mSnds.setLinked("facebook", false);

        sync();

        assertEquals(List.of(), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        assertEquals(0, ContentResolver.getIsSyncable(FACEBOOK, ContactsContract.AUTHORITY));
        assertEquals(0, ContentResolver.getPeriodicSyncs(FACEBOOK, ContactsContract.AUTHORITY).size());
    }

    @Test
    public void contactsSyncSettingOffAddsMinimalContacts() throws Exception {
        // With the contacts setting off, every friend is still added, but each contact holds only
        // a name row and a photo row.
        setGlobal(Constants.SETTINGS_CONTACTS_SYNC_KEY, Constants.SYNC_OFF);

        sync();

        assertEquals(List.of(ALICE, BAO, CARLA), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        final FacebookUser alice = contact(ALICE);
        assertEquals("Alice B. Archer", alice.getName());
        assertEquals(Set.of(Photo.CONTENT_ITEM_TYPE, StructuredName.CONTENT_ITEM_TYPE),
                mimetypes(alice.getRawContactId()));
        assertPhotoDownloaded(alice);
    }

    @Test
    public void demoDeviceDoesNotSync() throws Exception {
        // A demo-mode value of "1" must stop the sync before any SNDS request is made, leaving no
        // contacts and no sync time.
        setGlobal("device_demo_mode", "1");

        sync();

        assertEquals(List.of(), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        assertEquals(List.of(), mSnds.requests());
        assertNull(lastSyncTime());
    }

    @Test
    public void failingFriendsPageDeletesNothingAndKeepsTheSyncTime() throws Exception {
        sync();
        mSnds.putFriend(new JSONObject().put("id", BAO).put("name", "Bao Chen")
                .put("updated_time", 1700000400));
        mSnds.removeFriend(CARLA);
        // With friend reads failing, the second sync must apply neither the update nor the removal
        // and must keep the first sync's time, so a later sync reads from the same point.
        mSnds.failGraphReads("me/friends", true);

        sync();

        assertEquals(List.of(ALICE, BAO, CARLA), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
        assertEquals("1700000300", lastSyncTime());
    }

    @Test
    public void contactsThatCannotBeStoredKeepTheSyncTime() throws Exception {
        // Replaces the contacts provider with one that refuses batches; each listed failure then
        // runs a sync that must store no contacts and no sync time.
        Robolectric.setupContentProvider(WritesRefused.class, ContactsContract.AUTHORITY);
        for (RuntimeException failure : List.of(new SQLiteFullException("database or disk is full"),
                new SecurityException("Permission Denial: writing contacts requires WRITE_CONTACTS"))) {
            WritesRefused.sFailure = failure;

            sync();

            assertEquals(List.of(), ContactStorageManager.getContactSourceIds(mContext, FACEBOOK));
            assertNull(lastSyncTime());
        }
    }

    /** The contacts provider when it can read contacts but not write them. */
    public static class WritesRefused extends ContactsProviderStandIn {
        /**
         * Static so the test can set the failure before each sync; applyBatch throws it for every
         * batch of writes.
         */
        static RuntimeException sFailure;

        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
            throw sFailure;
        }
    }
}
