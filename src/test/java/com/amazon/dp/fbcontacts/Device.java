/*
 * Sets up the test device shared by the app's tests. start routes every contacts call to
 * ContactsProviderStandIn and returns the application context, and addContact writes a raw contact
 * plus its name row through that provider. Because addContact relies on that routing, start must
 * run first in each test. FACEBOOK is the account the tests treat as the app's own.
 */
package com.amazon.dp.fbcontacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.contacts.ContactsProviderStandIn;

/** The device the app's tests run on: the contacts provider stand-in and its rows. */
final class Device {
    /**
     * Built from the app's Constants, so it equals the account the app itself creates and looks
     * up.
     */
    static final Account FACEBOOK =
            new Account(Constants.FACEBOOK_ACCOUNT_NAME, Constants.FACEBOOK_ACCOUNT_TYPE);

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Device() {
    }

    /** Registers the contacts provider stand-in and returns the application context. */
    static Context start() {
        // Registering under ContactsContract.AUTHORITY makes content resolver calls to the
        // contacts authority, including the app's own, reach ContactsProviderStandIn.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication();
    }

    /** Adds a raw contact with a name row, as a sync adapter writes it. */
    static long addContact(Context context, Account account, String sourceId, String name) {
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_NAME, account.name);
        raw.put(RawContacts.ACCOUNT_TYPE, account.type);
        raw.put(RawContacts.SOURCE_ID, sourceId);
        // parseId takes the trailing id from the URI the insert returns; that id links the name
        // row below to this raw contact and is returned to the caller.
        final long id = ContentUris.parseId(resolver.insert(asSyncAdapter(RawContacts.CONTENT_URI), raw));
        final ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, id);
        // The mimetype marks this data row as a structured name, which is where the display name
        // is stored.
        data.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        data.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(asSyncAdapter(Data.CONTENT_URI), data);
        return id;
    }

    /**
     * Marks a URI as written by a sync adapter, which under the contacts contract lets the caller
     * set sync columns such as SOURCE_ID without the row being flagged as changed on the device.
     */
    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }
}
