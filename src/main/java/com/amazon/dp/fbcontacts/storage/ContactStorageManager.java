/*
 * Keeps the Android contacts store in step with a list of FacebookUser records for one account,
 * using the ContactsContract provider. updateContacts walks the incoming list and resolves each
 * record to an existing raw contact, either by its stored raw id or by a source-id lookup. It then
 * queues a delete, update or insert on one shared BatchOperation, which
 * executeBatchOperationWithRetry flushes each time it reaches the batch threshold and once more at
 * the end. Records whose picture URL is new or changed are not written here but are reported back
 * through the caller's FBUserPictureUrlInfo list; updateContactPhotoUrl and saveUpdatedPhoto are
 * the separate entry points that store a URL and image bytes. Read paths rebuild FacebookUser
 * objects from raw contact data rows, and delete paths remove contacts by raw id, by source id or
 * all at once for an account.
 */
package com.amazon.dp.fbcontacts.storage;

import android.accounts.Account;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.dp.fbcontacts.Constants;
import com.amazon.dp.fbcontacts.FBUserPictureUrlInfo;
import com.amazon.social.snds.util.AmazonMetricsUtil;
import com.amazon.social.types.fb.FacebookUser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and nothing is kept between calls. Each public method that executes a
 * batch creates its own BatchOperation, while deleteContact only appends to a batch that the
 * caller passes in.
 */
public class ContactStorageManager {

    private static final String TAG = ContactStorageManager.class.getSimpleName();

    /**
     * Data column in photo rows that holds the picture URL. It is the same column that
     * structured-name rows use for the given name, so DataQuery projects it only once and the
     * mimetype decides how it is read.
     */
    private static final String PHOTO_URL_CUSTOM_COLUMN = "data2";

    /**
     * Source name passed to the duration and count metrics recorded here; it equals TAG, the
     * simple class name.
     */
    private static final String METRIC_SOURCE = TAG;
    /**
     * Save the given input stream into the photo content uri and associate it
     * with the Contact given by the supplied raw contact ID. Errors while copying
     * the data are logged and suppressed.
     * @param context the context
     * @param rawContactId ID of the raw contact this photo will correspond to
     * @param inputStream input stream containing data for the photo
     */
    public static void saveUpdatedPhoto(final Context context, long rawContactId, InputStream inputStream) throws IOException {
        Log.d(TAG, "saveUpdatedPhoto rawContactId=" + rawContactId);
        final Uri contactContentUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
        // Targets the raw contact's display_photo sub-path, so writing through the descriptor
        // gives the contacts provider the image bytes as that raw contact's photo.
        final Uri outputUri = Uri.withAppendedPath(contactContentUri, "display_photo");
        final ContentResolver resolver = context.getContentResolver();
        // Opening happens outside the try, so a failure here, such as FileNotFoundException,
        // reaches the caller through the declared IOException instead of being logged.
        final AssetFileDescriptor fd = resolver.openAssetFileDescriptor(outputUri, "rw");
        final FileOutputStream fos = fd.createOutputStream();
        try {
            // Copies in 16384-byte chunks. When each read fills the buffer, a 40000-byte stream
            // takes reads of 16384, 16384 and 7232 bytes, and totalLength ends at 40000.
            final byte[] buffer = new byte[16384];
            int length;
            int totalLength = 0;
            // read returns -1 at end of stream, and the loop also stops on a zero-length read.
            while ((length = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
                totalLength += length;
            }
            Log.d(TAG, "Wrote " + totalLength + " bytes" + " for photo for rawContactId " + rawContactId);
        } catch (IOException e) {
            Log.e(TAG, "Failed to process picture for rawContactId " + rawContactId, e);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        Log.d(TAG, "saveUpdatedPhoto done for rawContactId " + rawContactId);
    }

    /**
     * Returns a list of raw contacts currently found in the internal storage for this Account
     * @param context 
     * @param account 
     */
    public static List<FacebookUser> getContacts(Context context, Account account) {
        List<FacebookUser> contactList = new ArrayList<FacebookUser>();
        // A null account yields an empty list without querying the provider or recording a metric.
        if (account == null) {
            return contactList;
        }
        long metricStart = System.nanoTime();
        final ContentResolver resolver = context.getContentResolver();
        // Selects only this account's raw contacts with DIRTY = 0. The arguments go type then
        // name, matching SELECTION_CLEAN.
        final Cursor cursor = resolver.query(
                AllContactsQuery.CONTENT_URI,
                AllContactsQuery.PROJECTION, 
                AllContactsQuery.SELECTION_CLEAN, 
                new String[] {account.type, account.name}, 
                null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // Each row triggers a separate data-row query in getRawContact, so the cost is one
                // extra provider query per contact.
                final long rawContactId = cursor.getLong(cursor.getColumnIndex(AllContactsQuery.ID));
                final FacebookUser contact = getRawContact(context, rawContactId);
                contactList.add(contact);
                Log.d(TAG, "getContacts found contact id: " + contact.getRawContactId());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The recorded duration covers the raw contact query plus every per-contact data query.
        AmazonMetricsUtil.recordFacebookGetContactsFromDBDuration(METRIC_SOURCE, metricStart);
        Log.d(TAG, "getContacts for account = " + account + " returned " + contactList.size() + " contacts. and took " +
                AmazonMetricsUtil.getDurationGivenStart(metricStart) + " secs");
        return contactList;
    }

    /**
     * Returns a list of contact ids currently found in the internal storage for this Account
     * @param context 
     * @param account 
     */
    public static List<String> getContactSourceIds(Context context, Account account) {
        List<String> sourceIdList = new ArrayList<String>();
        long metricStart = System.nanoTime();
        final ContentResolver resolver = context.getContentResolver();
        // Uses SELECTION_SERVER rather than the clean selection: rows flagged deleted are skipped,
        // dirty rows are kept, and only SOURCE_ID is read, so no data rows are fetched.
        final Cursor cursor = resolver.query(
                AllContactsQuery.CONTENT_URI,
                AllContactsQuery.PROJECTION, 
                AllContactsQuery.SELECTION_SERVER, 
                new String[] {account.type, account.name}, 
                null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                sourceIdList.add(cursor.getString(cursor.getColumnIndex(AllContactsQuery.SOURCE_ID)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Recorded under the same duration metric as getContacts.
        AmazonMetricsUtil.recordFacebookGetContactsFromDBDuration(METRIC_SOURCE, metricStart);
        Log.d(TAG, "getContactServerIds for account = " + account +
                " returned " + sourceIdList.size() + " contact ids and took " +
                AmazonMetricsUtil.getDurationGivenStart(metricStart) + " secs");
        return sourceIdList;
    }

    /**
     * Synchronized on the class so two update runs never share the contacts store at once. This is
     * the only method here that holds the lock; the delete and lookup methods do not take it.
     *
     * @return false when some of the contacts could not be stored
     */
    public static synchronized boolean updateContacts(Context context, Account account,
            List<FacebookUser> contacts,
            List<FBUserPictureUrlInfo> updatedPhotoUrlInfo,
            boolean cacheMode) {

        Log.d(TAG, "Started updateContacts for account = " + account  + ", " +
                "number of contacts to update = " + contacts.size() );
        long metricStart = System.nanoTime();
        final ContentResolver resolver = context.getContentResolver();
        int numberOfAdd = 0;
        int numberOfDeleted = 0;
        int numberOfUpdated = 0;
        // Starts true and only ever turns false, either on a per-contact exception or on a flush
        // that failed every retry. The loop keeps going after either.
        boolean stored = true;

        // One batch collects operations for every contact in this run. addContact, updateContact
        // and deleteContact only queue work on it, and nothing is written until
        // executeBatchOperationWithRetry runs.
        final BatchOperation batchOperation = new BatchOperation(context, resolver);
        for (FacebookUser contact : contacts) {
            try {
                // Check if this friend is already in contacts
                long rawContactId;
                boolean updateServerId = false;
                // A positive stored raw id is used as is and also turns on updateServerId.
                // Otherwise the record's source id is looked up among the account's non-deleted
                // raw contacts, and the result, possibly 0, is written back onto the record.
                if (contact.getRawContactId() > 0) {
                    rawContactId = contact.getRawContactId();
                    Log.d(TAG, "Found rawContactId = " + rawContactId);
                    updateServerId = true;
                } else {
                    String serverContactId = contact.getId();
                    rawContactId = lookupRawContact(resolver, serverContactId, account);
                    contact.setRawContactId(rawContactId);
                    Log.d(TAG, "Looked up rawContactId = " + rawContactId + ", by serverContactId");
                }

                // A nonzero id picks delete or update from the record's deleted flag, while 0
                // means no matching raw contact, so the record is inserted. For example, raw id 42
                // with the deleted flag set queues a delete of raw contact 42.
                if (rawContactId != 0) {
                    // Check if it's a delete
                    if (contact.getIsDeleted()) {
                        Log.d(TAG, "Deleting contact rawContactId=" + rawContactId);
                        numberOfDeleted++;
                        deleteContact(context, rawContactId, batchOperation);
                    } else {
                        Log.d(TAG, "Updating existing contact rawContactId=" + rawContactId);
                        numberOfUpdated++;
                        // The three true arguments after updateServerId are updateStatus,
                        // updateAvatar and inSync. The returned flag only says whether the picture
                        // URL still has to be stored.
                        final boolean photoUrlChanged = updateContact(
                                context, 
                                resolver, 
                                contact, 
                                updateServerId, 
                                true, 
                                true,
                                true,
                                rawContactId, 
                                batchOperation, 
                                cacheMode);
                        // An empty new URL is not reported, because updateContact already queued
                        // clearing the stored URL. For existing contacts the raw id is known, so
                        // the entry carries it and leaves sourceId null.
                        if (photoUrlChanged && !TextUtils.isEmpty(contact.getPictureUrl())) {
                            Log.d(TAG, "Photo URL changed for rawContactId " + rawContactId);
                            updatedPhotoUrlInfo.add(new FBUserPictureUrlInfo(
                                    /* sourceId */ null,
                                    /* rawContactId */ rawContactId, 
                                    contact.getPictureUrl()));
                        }
                    }
                } else {
                    Log.d(TAG, "Adding new contact ID=" + contact.getId());
                    numberOfAdd++;
                    addContact(context, account, contact, true, batchOperation, cacheMode);
                    
                    // A new raw contact has no id until the batch runs, so its picture entry
                    // carries the source id and a null raw id instead.
                    if (!TextUtils.isEmpty(contact.getPictureUrl())) {
                        updatedPhotoUrlInfo.add(new FBUserPictureUrlInfo(
                                contact.getId(),
                                /* rawContactId */ null, 
                                contact.getPictureUrl()));
                    }
                }
                
                // Flushes mid-loop to keep a batch bounded. If every retry fails, the pending
                // operations of all contacts since the last flush are dropped, yet the counters
                // above still include them; the result is then false.
                if (batchOperation.size() >= Constants.BATCH_SIZE_EXECUTE) {
                    if (executeBatchOperationWithRetry(batchOperation) == null) {
                        Log.e(TAG, "Update contacts in local db failed after max retry");
                        stored = false;
                    }
                }

            } catch (Exception e) {
                // An exception for one contact, including an unchecked one escaping a mid-loop
                // flush, is caught here so the remaining contacts are still processed.
                Log.e(TAG, "Error trying to save contact locally, id= " + contact.getRawContactId(),
                        e);
                stored = false;
            }
        }
        // Final flush for whatever is left below the threshold. It is called even when the
        // incoming list was empty.
        if (executeBatchOperationWithRetry(batchOperation) == null) {
            Log.e(TAG, "Update contacts in local db failed after max retry");
            stored = false;
        }
        AmazonMetricsUtil.recordUpdateContactsToDBDuration(METRIC_SOURCE, metricStart);
        Log.d(TAG, "Stopped updateContacts for account = " + account  + ", " +
                          "number of contacts to update = " + contacts.size() + 
                          ", among which" +
                          " # of new users: " + numberOfAdd +
                          ", # of deleted users: " +  numberOfDeleted +
                          ", # of updated users: " + numberOfUpdated);
        return stored;
    }

    /**
     * Updates the photo URL for the given raw contact ID.
     * 
     * @param context context
     * @param rawContactId raw contact ID
     * @param photoUrl new photo URL
     * @param cacheMode true if running in cache mode
     * @return count of the first batch result if the photo was updated, 0 otherwise
     */
    public static int updateContactPhotoUrl(Context context, long rawContactId, String photoUrl, boolean cacheMode) {
        
        Log.d(TAG, "updateContactPhotoUrl rawContactId=" + rawContactId + ", url=" + photoUrl);
        
        final ContentResolver resolver = context.getContentResolver();
        // A private batch for this single update, executed below only when a photo row exists.
        BatchOperation batchOperation = new BatchOperation(context, resolver);
        
        final ContactStorageOperations contactOp = ContactStorageOperations.updateExistingContact(
                context, 
                rawContactId, 
                true,
                batchOperation, 
                cacheMode);
        
        // find the photo raw id
        final Cursor dataCursor = resolver.query(
                DataQuery.CONTENT_URI,
                DataQuery.PROJECTION, DataQuery.SELECTION,
                new String[] { String.valueOf(rawContactId) }, 
                null);

        // If the raw contact has several photo rows, the last one the cursor returns wins. Rows of
        // any other mimetype are ignored.
        Uri photoUri = null;
        while (dataCursor != null && dataCursor.moveToNext()) {
            long dataId = dataCursor.getLong(dataCursor.getColumnIndex(DataQuery.ID));
            final String mimeType = dataCursor.getString(dataCursor.getColumnIndex(DataQuery.MIMETYPE));
            if (mimeType.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
            }
        }
        if (dataCursor != null) {
            dataCursor.close();
        }

        int result = 0;
        // addContact and updateContact both queue an empty placeholder photo row, and this lookup
        // expects to find it. Without one the batch is never executed and 0 is returned.
        if (photoUri != null) {
            contactOp.updatePicture(photoUrl, photoUri);
            
            ContentProviderResult[] contentProviderResults = executeBatchOperationWithRetry(batchOperation);
            // The result is the count reported by the first entry in the batch results. A null or
            // empty result array leaves it at 0.
            if (contentProviderResults != null && contentProviderResults.length != 0) {
                result = contentProviderResults[0].count;
            } else {
                Log.e(TAG, "updateContactPhotoUrl failed after max retry");
            }
        } else {
            Log.w(TAG, "Warning: expected to find photo data row for rawContactId " + rawContactId);
        }
        return result;
    }

    /**
     * Only queues the delete of the raw contact on the caller's batch; nothing is removed until
     * that batch is executed.
     */
    public static void deleteContact(Context context, long rawContactId, BatchOperation batchOperation) {
        final Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
        batchOperation.add(ContactStorageOperations.newDeleteOperation(uri, true, true).build());
    }

    /**
     * Resolves each source id to a raw id and queues a delete for it, flushing at the batch
     * threshold and once at the end. Failures are only logged and nothing is returned.
     * numberToDelete counts the ids seen, not the rows removed, and unlike updateContacts this
     * method takes no lock.
     */
    public static void deleteContactsBySourceIds(Context context, Account account, Iterable<String> contactSourceIds) {
        // Keep track of how long delete takes.
        long metricStart = System.nanoTime();
        
        final ContentResolver resolver = context.getContentResolver();
        int numberToDelete = 0;

        final BatchOperation batchOperation = new BatchOperation(context, resolver);

        for (final String sourceId : contactSourceIds) {
            numberToDelete += 1;
            // Each id costs its own provider query before its delete is queued.
            final long rawContactId = lookupRawContact(resolver, sourceId, account);
            Log.d(TAG, "server id: " + sourceId + " -> raw id: " + rawContactId);
            final Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
            batchOperation.add(ContactStorageOperations.newDeleteOperation(uri, true, true).build());
            
            // A flush that fails every retry clears the batch, so the deletes queued since the
            // last flush are dropped and the loop moves on.
            if (batchOperation.size() >= Constants.BATCH_SIZE_EXECUTE) {
                if (executeBatchOperationWithRetry(batchOperation) == null) {
                    Log.e(TAG, "Delete contacts from local db failed after max retry");
                }
            }
        }
        if (executeBatchOperationWithRetry(batchOperation) == null) {
            Log.e(TAG, "Delete contacts from local db failed after max retry");
        }
        Log.d(TAG, "Ended deleteContactsByServerIds #ids = " + numberToDelete);

        // Finished deleting contacts, record time.
        AmazonMetricsUtil.recordDeleteContactsBySourceIdDuration(METRIC_SOURCE, metricStart);

    }

    /**
     * Try to execute batch operation several times
     * @param batchOperation BatchOperation instance
     * @return the results, or null if every attempt failed
     */
    private static ContentProviderResult[] executeBatchOperationWithRetry(BatchOperation batchOperation) {
        // Returns on the first attempt that does not throw. If SQLITE_OPERATION_MAX_RETRIES were
        // 3, three failures would mean three pauses of SLEEP_TIME_MS, the last one coming just
        // before giving up. Only the three caught exception types are retried; any other exception
        // leaves at once to the caller.
        for (int i = 0; i < Constants.SQLITE_OPERATION_MAX_RETRIES; i++) {
            try {
                return batchOperation.execute();
            } catch (SQLiteException e) {
                AmazonMetricsUtil.recordException(TAG, e);
                Log.w(TAG, "Error when executing batch operation. Retrying.", e);
            } catch (RemoteException e) {
                AmazonMetricsUtil.recordException(TAG, e);
                Log.w(TAG, "Error when executing batch operation. Retrying.", e);
            } catch (OperationApplicationException e) {
                AmazonMetricsUtil.recordException(TAG, e);
                Log.w(TAG, "Error when executing batch operation. Retrying.", e);
            }
            // An interrupt only cuts this pause short, and the next attempt starts straight away.
            try {
                Thread.sleep(Constants.SLEEP_TIME_MS);
            } catch (InterruptedException e) {
            }          
        }
        // Clearing drops the failed operations so a later flush of the same batch does not replay
        // them. The null return tells the caller that every attempt failed.
        batchOperation.clearBatch();
        AmazonMetricsUtil.recordCount(TAG, "UpdateFacebookLocalContactStateFailure", 1);
        return null;
    }



    /**
     * Deletes all Facebook friends
     * @param context 
     * @param account 
     */
    public static void deleteAllContacts(Context context, Account account) {
        
        // The duration and count metrics are recorded only when an account is given; a null
        // account does nothing.
        long metricStart = System.nanoTime();
        
        if (account != null) {

            final ContentResolver resolver = context.getContentResolver();
            // One direct provider delete rather than a batch, matching every non-deleted raw
            // contact of the account. The arguments go type then name, matching
            // AllContactsToDeleteQuery.WHERE, and the returned row count feeds the log and the
            // count metric.
            final int numberDeleted = resolver.delete(
                    AllContactsToDeleteQuery.CONTENT_URI,
                    AllContactsToDeleteQuery.WHERE, 
                    new String[] {account.type, account.name});
    
            Log.d(TAG, "Deleted all "  + numberDeleted + " Facebook friends from Contacts for account: " + account);
    
            // Bump up the metric by # of friends deleted.
            AmazonMetricsUtil.recordCount(METRIC_SOURCE, "FacebookFriendsDeletedCount", numberDeleted);
            
            // Clean up call took, record time.
            AmazonMetricsUtil.recordDeleteAllContactsDuration(METRIC_SOURCE, metricStart);
        }
    }

    /**
     * Queues an insert for a new raw contact keyed by the record's source id. In cache mode only
     * the display name and a photo row are added. Otherwise the name parts, email, mobile phone,
     * birthday, website, organization and location follow, plus a profile action for the id. The
     * photo row always starts with an empty URL, and updateContacts separately records the real
     * URL in FBUserPictureUrlInfo.
     */
    private static void addContact(Context context, Account account,
            FacebookUser contact, boolean inSync, BatchOperation batchOperation,
            boolean cacheMode) {
        
        Log.d(TAG, "addContact account = " + account  + ", " +
                      "contact id = " + contact.getId() +
                      ", rawContact: " + contact);
        
        final ContactStorageOperations contactOp = 
                ContactStorageOperations.createNewContact(
                        context, 
                        contact.getId(), 
                        account,
                        inSync,
                        batchOperation,
                        cacheMode);

        if (cacheMode) {
            // Add the minimum data needed for the contact caching
            contactOp.addName(contact.getName(), 
                /*firstName*/ null,
                /*middleName*/ null,
                /*lastName*/ null)
            .addPicture("")
            ;
        } else {
            // Add more fields
            contactOp.addName(
                    contact.getName(), 
                    contact.getFirstName(), 
                    contact.getMiddleName(),
                    contact.getLastName())
            .addEmail(
                    contact.getEmail())
            .addPhone(
                    contact.getPhone(), 
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
            .addPicture("")
            .addBirthday(
                    contact.getBirthday())
            .addWebsite(
                    contact.getWebsite())
            .addOrganization(
                    contact.getWorkEmployer(), 
                    contact.getWorkPosition(),
                    contact.getWorkLocation())
            .addLocation(
                    contact.getLocation())
            ;
            
            // Add the profile action
            contactOp.addProfileAction(contact.getId());
        }
    }

    /**
     * Updates a contact with the rawContactId, adding the data rows
     * that are missing.
     * @param context the context
     * @param resolver the content resolver
     * @param rawContact the RawContact object with data used to update the contact
     * @param updateServerId true to update server id
     * @param updateStatus true to update aggregated status
     * @param updateAvatar true to update aggregated avatar
     * @param inSync true if performed as part of sync
     * @param rawContactId the raw contact ID for which we update the entry
     * @param batchOperation batch operation context
     * @param cacheMode true if performed as part of contact caching
     * @return true if photo URL changed
     */
    private static boolean updateContact(
            Context context, 
            ContentResolver resolver, 
            FacebookUser rawContact,
            boolean updateServerId, 
            boolean updateStatus, 
            boolean updateAvatar,
            boolean inSync, 
            long rawContactId, 
            BatchOperation batchOperation,
            boolean cacheMode) {

        // Set when the stored photo URL differs from the record's, or when no photo row exists and
        // the record has a non-empty URL. updateContacts then reports the URL for storing.
        boolean photoUrlChanged = false;

        // Each flag marks that a row of that mimetype already exists, and any kind still false
        // after the scan gets a new row below. Structured names have no flag, so a missing name
        // row is not added here.
        boolean hasNumber = false;
        boolean hasEmail = false;
        boolean hasPicture = false;
        boolean hasBirthday = false;
        boolean hasWebsite = false;
        boolean hasWorkInformation = false;
        boolean hasLocation = false;

        final Cursor c = resolver.query(
                DataQuery.CONTENT_URI,
                DataQuery.PROJECTION, 
                DataQuery.SELECTION,
                new String[] { String.valueOf(rawContactId) }, null);

        final ContactStorageOperations contactOp = 
                ContactStorageOperations.updateExistingContact(
                        context, 
                        rawContactId, 
                        inSync,
                        batchOperation,
                        cacheMode);

        // Retrieve current contact data from local storage
        try {
            // Every row of a handled mimetype gets its own update call with the stored and the new
            // values. For example, two phone rows each receive an updatePhone call with the
            // record's single phone number.
            while (c != null && c.moveToNext()) {
                final long id = c.getLong(c.getColumnIndex(DataQuery.ID));
                final String mimeType = c.getString(c.getColumnIndex(DataQuery.MIMETYPE));
                
                final Uri dataUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    // Takes the stored given, middle, family and display names first, then the
                    // record's first, middle, last and full names, then the row's URI.
                    contactOp.updateName(
                            c.getString(c.getColumnIndex(DataQuery.GIVEN_NAME)),
                            c.getString(c.getColumnIndex(DataQuery.MIDDLE_NAME)),
                            c.getString(c.getColumnIndex(DataQuery.FAMILY_NAME)),
                            c.getString(c.getColumnIndex(DataQuery.FULL_NAME)),
                            rawContact.getFirstName(),
                            rawContact.getMiddleName(),
                            rawContact.getLastName(),
                            rawContact.getName(),
                            dataUri);
                    
                } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                    hasNumber = true;
                    contactOp.updatePhone(
                            c.getString(c.getColumnIndex(DataQuery.PHONE)),
                            rawContact.getPhone(),
                            dataUri);
                    
                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    hasEmail = true;
                    // updateEmail takes the new address first and the stored one second, the
                    // opposite order to updatePhone and the other update calls.
                    contactOp.updateEmail(
                            rawContact.getEmail(),
                            c.getString(c.getColumnIndex(DataQuery.EMAIL)), 
                            dataUri);
                    
                } else if (mimeType.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                    hasPicture = true;
                    // Worked cases: stored 'a' with new 'b' marks a change and queues nothing
                    // here; stored 'a' with new '' marks a change and clears the URL. A null
                    // stored URL with a new '' also counts as different, because TextUtils.equals
                    // treats null and '' as unequal, so the clear is queued.
                    final String existingPhotoUrl = c.getString(c.getColumnIndex(DataQuery.PHOTO_URL));
                    if (!TextUtils.equals(existingPhotoUrl, rawContact.getPictureUrl())) {
                        Log.d(TAG, "Photo changed, updating from " + existingPhotoUrl + " to: " + rawContact.getPictureUrl());
                        photoUrlChanged = true;
                        // Clear the stored photo URL when the new one is empty
                        if (TextUtils.isEmpty(rawContact.getPictureUrl())) {
                            contactOp.updatePicture("", dataUri);
                        }
                    }
                    
                } else if (mimeType.equals(CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                    hasBirthday = true;
                    contactOp.updateBirthday(
                            c.getString(c.getColumnIndex(DataQuery.BIRTHDAY)),
                            rawContact.getBirthday(), dataUri);
                    
                } else if (mimeType.equals(CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                    hasWebsite = true;
                    contactOp.updateWebsite(c.getString(c.getColumnIndex(DataQuery.WEBSITE)),
                            rawContact.getWebsite(), dataUri);

                } else if (mimeType.equals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    hasLocation = true;
                    contactOp.updateLocation(c.getString(c.getColumnIndex(DataQuery.LOCATION)),
                            rawContact.getLocation(), dataUri);

                } else if (mimeType.equals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    hasWorkInformation = true;
                    contactOp.updateOrganization(
                            c.getString(c.getColumnIndex(DataQuery.ORGANIZATION_COMPANY)),
                            c.getString(c.getColumnIndex(DataQuery.ORGANIZATION_TITLE)), 
                            c.getString(c.getColumnIndex(DataQuery.ORGANIZATION_OFFICE_LOCATION)),
                            rawContact.getWorkEmployer(),
                            rawContact.getWorkPosition(),
                            rawContact.getWorkLocation(),
                            dataUri);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Add the missing data rows

        if (!hasNumber) {
            // Missing kinds are added with the record's current values, using the same calls
            // addContact uses for a new contact.
            contactOp.addPhone(rawContact.getPhone(), Phone.TYPE_MOBILE);
        }

        if (!hasEmail) {
            contactOp.addEmail(rawContact.getEmail());
        }

        // A missing photo row gets an empty placeholder. The change flag is raised only when there
        // is a URL to store, so an empty URL adds the row without reporting anything.
        if (!hasPicture) {
            contactOp.addPicture("");
            if (!TextUtils.isEmpty(rawContact.getPictureUrl())) {
                Log.d(TAG, "No existing picture, setting photo url to: " + rawContact.getPictureUrl());
                photoUrlChanged = true;
            }
        }

        if (!hasBirthday) {
            contactOp.addBirthday(rawContact.getBirthday());
        }

        if (!hasWebsite) {
            contactOp.addWebsite(rawContact.getWebsite());
        }

        if (!hasLocation) {
            contactOp.addLocation(rawContact.getLocation());
        }

        if (!hasWorkInformation) {
            contactOp.addOrganization(rawContact.getWorkEmployer(), rawContact.getWorkPosition(), 
                    rawContact.getWorkLocation());
        }
        
        return photoUrlChanged;
    }
    
    /**
     * Returns the contact in this account with the rawContactId = rawContactId
     * @param context 
     * @param rawContactId 
     * @return the contact built from the stored data rows
     */
    public static FacebookUser getRawContact(Context context, long rawContactId) {
        // Fields start as empty strings, so a kind with no data row comes back as ''. With no rows
        // at all, the result holds only rawContactId and empty fields.
        String firstName = "";
        String lastName ="";
        String middleName = "";
        String fullName = "";
        String phone = "";
        String email = "";
        String location = "";
        String birthday = "";
        String website = "";
        String pictureUrl = "";
        String workEmployer = "";
        String workLocation = "";
        String workPosition = "";
        String serverContactId = "";
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(
                DataQuery.CONTENT_URI,
                DataQuery.PROJECTION, 
                DataQuery.SELECTION,
                new String[] { String.valueOf(rawContactId) }, 
                null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                final String mimeType = cursor.getString(cursor.getColumnIndex(DataQuery.MIMETYPE));
                // SOURCE_ID belongs to the raw contact, so every row carries the same value and
                // any single row is enough to set it. If a mimetype occurs more than once, the
                // last row read wins for its fields.
                serverContactId = cursor.getString(cursor.getColumnIndex(DataQuery.SOURCE_ID));
                if (mimeType.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    lastName = cursor.getString(cursor.getColumnIndex(DataQuery.FAMILY_NAME));
                    middleName = cursor.getString(cursor.getColumnIndex(DataQuery.MIDDLE_NAME));
                    firstName = cursor.getString(cursor.getColumnIndex(DataQuery.GIVEN_NAME));
                    fullName = cursor.getString(cursor.getColumnIndex(DataQuery.FULL_NAME));
                } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                    phone = cursor.getString(cursor.getColumnIndex(DataQuery.PHONE));
                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    email = cursor.getString(cursor.getColumnIndex(DataQuery.EMAIL));
                } else if (mimeType.equals(CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                    birthday = cursor.getString(cursor.getColumnIndex(DataQuery.BIRTHDAY)); 
                } else if (mimeType.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                    pictureUrl = cursor.getString(cursor.getColumnIndex(DataQuery.PHOTO_URL));
                } else if (mimeType.equals(CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                    website = cursor.getString(cursor.getColumnIndex(DataQuery.WEBSITE));
                } else if (mimeType.equals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    location = cursor.getString(cursor.getColumnIndex(DataQuery.LOCATION));
                } else if (mimeType.equals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    workEmployer = cursor.getString(cursor.getColumnIndex(DataQuery.ORGANIZATION_COMPANY));
                    workLocation = cursor.getString(cursor.getColumnIndex(DataQuery.ORGANIZATION_OFFICE_LOCATION));
                    workPosition = cursor.getString(cursor.getColumnIndex(DataQuery.ORGANIZATION_TITLE));
                } 
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        final FacebookUser contact = new FacebookUser();
        contact.setRawContactId(rawContactId);
        contact.setId(serverContactId);
        contact.setName(fullName);
        contact.setFirstName(firstName);
        contact.setMiddleName(middleName);
        contact.setLastName(lastName);
        contact.setPhone(phone);
        contact.setEmail(email);
        contact.setLocation(location);
        contact.setBirthday(birthday); 
        contact.setWebsite(website); 
        contact.setPictureUrl(pictureUrl); 
        contact.setWorkEmployer(workEmployer);
        contact.setWorkLocation(workLocation);
        contact.setWorkPosition(workPosition);
        return contact;
    }

    /**
     * Given a userId string, this method will return the rawContactId
     * of the corresponding contact inside our account, if any
     * @param resolver the ContentResolver object for the current Android environment
     * @param sourceId the string contact id we want to match
     * @param account the Account associated with the contact. 
     * @return the rawContactId (or 0 if none was found)
     */
    public static long lookupRawContact(ContentResolver resolver, String sourceId, Account account) {
        
        // 0 is the not-found value, and updateContacts treats it as no match, which leads to an
        // insert.
        long rawContactId = 0;
        Cursor c = null;
        try {
            // Arguments go name, type, source id to match UserIdQuery.SELECTION, which is the
            // reverse account order of AllContactsQuery. Deleted rows are excluded, and if several
            // rows match, the first one returned is used.
            c = resolver.query(UserIdQuery.CONTENT_URI, UserIdQuery.PROJECTION, UserIdQuery.SELECTION, 
                    new String[] { account.name, account.type, sourceId }, null);
            if (c != null && c.moveToFirst()) {
                rawContactId = c.getLong(c.getColumnIndex(RawContacts._ID));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rawContactId;
    }

    /**
     * Constants for a query to find all local Facebook friends
     */
    private static interface AllContactsQuery {

        /**
         * The sync-adapter parameter marks these queries as coming from the account's sync
         * adapter.
         */
        public static final Uri CONTENT_URI = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();

        /**
         * Used by getContactSourceIds: every raw contact of the account not flagged deleted,
         * whether dirty or not.
         */
        public static final String SELECTION_SERVER =
                RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=?" + " AND "
                        + RawContacts.DELETED + "= 0";

        /**
         * Used by getContacts: this account's raw contacts not flagged dirty. It does not filter
         * on DELETED.
         */
        public static final String SELECTION_CLEAN =
            RawContacts.DIRTY + "= 0 AND " + RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=?";

        public static final String[] PROJECTION = {
            RawContacts._ID,
            RawContacts.SOURCE_ID
        };

        // Column names read from the cursor
        public static final String ID = RawContacts._ID;
        public static final String SOURCE_ID = RawContacts.SOURCE_ID;
    }

    /**
     * Constants for a query to find all non-deleted contacts of an account for deletion
     */
    private static interface AllContactsToDeleteQuery {

        /**
         * Plain raw contacts URI, without the sync-adapter parameter that AllContactsQuery adds.
         */
        public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;

        /**
         * Arguments are type then name; only rows not already flagged deleted are matched.
         */
        public static final String WHERE =
                RawContacts.ACCOUNT_TYPE + "=? AND " +
                RawContacts.ACCOUNT_NAME + "=?" +
                " AND " + RawContacts.DELETED + " = 0" ;
    }

    /**
     * Constants for a query to find the raw contact having a given source id
     */
    private static interface UserIdQuery {

        public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;

        /**
         * Finds a non-deleted raw contact by account and source id, with arguments in the order
         * name, type, source id.
         */
        public static final String SELECTION =
                RawContacts.ACCOUNT_NAME + "=? AND " +
                RawContacts.ACCOUNT_TYPE + "=? AND " +
                RawContacts.SOURCE_ID + "=?" +
                " AND " + RawContacts.DELETED + " = 0";

        public static final String[] PROJECTION = {
                RawContacts._ID,
                RawContacts.CONTACT_ID,
        };
    }

    /**
     * Constants for a query to find the data rows of a raw contact.
     */
    private static interface DataQuery {

        /**
         * Queried through the Data view, which also exposes the owning raw contact's SOURCE_ID on
         * every data row.
         */
        public static final Uri CONTENT_URI = Data.CONTENT_URI;

        public static final String SELECTION = Data.RAW_CONTACT_ID + "=?";

        /**
         * Projects DATA1, data2, DATA3, DATA5, DATA6, DATA9 and DATA15. The aliases below map each
         * mimetype's fields onto these columns, so getColumnIndex finds them.
         */
        public static final String[] PROJECTION = {
                Data._ID,
                RawContacts.SOURCE_ID,
                Data.MIMETYPE,
                Data.DATA1,
                PHOTO_URL_CUSTOM_COLUMN,
                Data.DATA3,
                Data.DATA5,
                Data.DATA6,
                Data.DATA9,
                Data.DATA15,
        };
        // Column names read from the cursor; several mimetypes share a data column
        public static final String ID = Data._ID;
        public static final String SOURCE_ID = RawContacts.SOURCE_ID;
        public static final String MIMETYPE = Data.MIMETYPE;
        /**
         * PHONE, EMAIL, FULL_NAME, BIRTHDAY, WEBSITE, LOCATION and ORGANIZATION_COMPANY all
         * resolve to data1, so the mimetype check decides what a data1 value means.
         */
        public static final String PHONE = Phone.NUMBER;
        public static final String PHOTO_URL = PHOTO_URL_CUSTOM_COLUMN;
        /**
         * GIVEN_NAME resolves to data2, the same column as PHOTO_URL, so one projected column
         * serves both kinds of row.
         */
        public static final String GIVEN_NAME = StructuredName.GIVEN_NAME;
        /**
         * MIDDLE_NAME resolves to data5 and FAMILY_NAME to data3, both in the projection.
         */
        public static final String MIDDLE_NAME = StructuredName.MIDDLE_NAME;
        /**
         * The title is read from data6 by name, and the office location resolves to data9; both
         * are projected.
         */
        public static final String ORGANIZATION_TITLE = Data.DATA6;
        public static final String ORGANIZATION_OFFICE_LOCATION = CommonDataKinds.Organization.OFFICE_LOCATION;
        public static final String WEBSITE = CommonDataKinds.Website.URL;

        public static final String FAMILY_NAME = StructuredName.FAMILY_NAME;
        public static final String FULL_NAME = StructuredName.DISPLAY_NAME;
        public static final String BIRTHDAY = CommonDataKinds.Event.START_DATE;
        public static final String EMAIL = Email.ADDRESS;
        public static final String LOCATION = CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS;
        public static final String ORGANIZATION_COMPANY = CommonDataKinds.Organization.COMPANY;
    }
}
