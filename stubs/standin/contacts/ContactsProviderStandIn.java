// Stand-in for Android's contacts provider (com.android.contacts), which Robolectric does not have.
// Holds raw contacts and data rows in an in-memory SQLite database with only the columns, URIs and
// behaviour the app uses. Tests register it with
// Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * raw_contacts: _id, account_name, account_type, sourceid, dirty, deleted, contact_id (the raw
 * contact's own id: no aggregation). data: _id, raw_contact_id, mimetype, data1..data15; data
 * queries also give the raw contact's sourceid, account_name and account_type. Writes without
 * CALLER_IS_SYNCADAPTER=true set dirty=1 and deletes only mark raw contacts deleted=1; a sync
 * adapter's deletes remove the raw contact and its data. RawContacts/<id>/display_photo opens a
 * file under the cache directory holding the bytes last written.
 */
public class ContactsProviderStandIn extends ContentProvider {
    private static final int RAW = 1, RAW_ID = 2, RAW_PHOTO = 3, DATA = 4, DATA_ID = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/display_photo", RAW_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT,"
                + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                + " contact_id INTEGER)");
        final StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY"
                + " AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        mDb.execSQL(data.append(')').toString());
        // The view adds only sourceid and the two account columns to data rows; the real
        // provider's data view also has contact_id, display names, photo ids and more, so
        // projecting those fails here.
        mDb.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.sourceid AS sourceid,"
                + " raw_contacts.account_name AS account_name,"
                + " raw_contacts.account_type AS account_type"
                + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Only the five registered URI forms match and others throw; the real provider also serves
        // contacts, groups, settings and lookup URIs.
        final int match = match(uri);
        final String table = match == DATA || match == DATA_ID ? "view_data" : "raw_contacts";
        return mDb.query(table, projection, where(match, selection),
                args(match, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        final int match = match(uri);
        final ContentValues row = new ContentValues(values);
        if (match == RAW) {
            if (!row.containsKey("dirty")) {
                row.put("dirty", isSyncAdapter(uri) ? 0 : 1);
            }
            final long id = mDb.insertOrThrow("raw_contacts", null, row);
            final ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            mDb.update("raw_contacts", contact, "_id=?", new String[] { String.valueOf(id) });
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        }
        if (match != DATA) {
            throw new IllegalArgumentException("Insert not supported: " + uri);
        }
        final long id = mDb.insertOrThrow("data", null, row);
        markDirty(uri, "_id=?", new String[] { String.valueOf(id) });
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        final int match = match(uri);
        final String where = where(match, selection);
        final String[] args = args(match, uri, selectionArgs);
        if (match == RAW || match == RAW_ID) {
            final ContentValues row = new ContentValues(values);
            if (!isSyncAdapter(uri) && !row.containsKey("dirty")) {
                row.put("dirty", 1);
            }
            return mDb.update("raw_contacts", row, where, args);
        }
        final int count = mDb.update("data", values, where, args);
        markDirty(uri, where, args);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = match(uri);
        final String where = where(match, selection);
        final String[] args = args(match, uri, selectionArgs);
        if (match == DATA || match == DATA_ID) {
            markDirty(uri, where, args);
            return mDb.delete("data", where, args);
        }
        if (!isSyncAdapter(uri)) {
            final ContentValues row = new ContentValues();
            row.put("deleted", 1);
            row.put("dirty", 1);
            return mDb.update("raw_contacts", row, where, args);
        }
        mDb.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                + (where == null ? ")" : " WHERE " + where + ")"), args);
        return mDb.delete("raw_contacts", where, args);
    }

    /** Applies the operations in one transaction; back references come from ContentProvider. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        mDb.beginTransaction();
        try {
            final ContentProviderResult[] results = super.applyBatch(operations);
            mDb.setTransactionSuccessful();
            return results;
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != RAW_PHOTO) {
            throw new FileNotFoundException("No file at " + uri);
        }
        // Bytes are stored in a plain file and read back unchanged, while the real provider scales
        // a written photo, keeps it in its photo store and puts a thumbnail in the raw contact's
        // photo data row.
        final File file = new File(getContext().getCacheDir(),
                "display_photo_" + uri.getPathSegments().get(1));
        // A write replaces the whole photo, as the real provider's does.
        final int flags = mode.contains("w")
                ? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(file, flags);
    }

    @Override
    public String getType(Uri uri) {
        // This returns null for every URI, whereas the real contacts provider returns the raw
        // contact and data MIME types, so ContentResolver.getType sees no type here.
        return null;
    }

    /** A data write by anyone but the sync adapter marks the rows' raw contacts dirty. */
    private void markDirty(Uri uri, String dataWhere, String[] args) {
        if (!isSyncAdapter(uri)) {
            mDb.execSQL("UPDATE raw_contacts SET dirty=1 WHERE _id IN (SELECT raw_contact_id"
                    + " FROM data" + (dataWhere == null ? ")" : " WHERE " + dataWhere + ")"),
                    args == null ? new String[0] : args);
        }
    }

    private static int match(Uri uri) {
        final int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static boolean isSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false);
    }

    private static String where(int match, String selection) {
        if (match != RAW_ID && match != DATA_ID) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        if (match != RAW_ID && match != DATA_ID) {
            return selectionArgs;
        }
        final int count = selectionArgs == null ? 0 : selectionArgs.length;
        final String[] args = new String[count + 1];
        args[0] = uri.getPathSegments().get(1);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
