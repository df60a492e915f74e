package com.amazon.dp.fbcontacts.storage;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

/**
 * Queues the operations that write one Facebook friend into the contacts provider. Each field is
 * written to the data column ContactStorageManager.DataQuery reads it back from. Operations made
 * in a sync carry CALLER_IS_SYNCADAPTER, so deletes really remove rows and updates leave the raw
 * contact clean. In cache mode only the name and picture rows are added.
 */
public class ContactStorageOperations {

    private static final String TAG = ContactStorageOperations.class.getSimpleName();

    /**
     * Mimetype of the row that opens the friend's Facebook profile: data1 is the Facebook id,
     * data2 a summary and data3 the profile URL.
     */
    public static final String PROFILE_MIMETYPE =
            "vnd.android.cursor.item/vnd.com.amazon.account.facebook.profile";

    private static final String PROFILE_SUMMARY = "Facebook Profile";

    /** Photo rows keep the picture URL here; ContactStorageManager reads it from the same column. */
    private static final String PHOTO_URL_COLUMN = "data2";

    /** ContactStorageManager reads the work position from DATA6. */
    private static final String ORGANIZATION_POSITION_COLUMN = Data.DATA6;

    private final BatchOperation mBatchOperation;
    private final boolean mIsSyncOperation;
    private final boolean mCacheMode;
    private final long mRawContactId;
    /** Index in the batch of the raw contact insert, for a new contact; -1 otherwise. */
    private final int mBackReference;
    /** Only the first operation queued for a contact lets the provider yield. */
    private boolean mIsYieldAllowed = true;

    private ContactStorageOperations(BatchOperation batchOperation, boolean isSyncOperation,
            boolean cacheMode, long rawContactId, int backReference) {
        mBatchOperation = batchOperation;
        mIsSyncOperation = isSyncOperation;
        mCacheMode = cacheMode;
        mRawContactId = rawContactId;
        mBackReference = backReference;
    }

    /**
     * Queues the insert of a raw contact of the account with the given source id. Data rows added
     * afterwards refer back to it.
     */
    public static ContactStorageOperations createNewContact(Context context, String sourceId,
            Account account, boolean inSync, BatchOperation batchOperation, boolean cacheMode) {
        final ContactStorageOperations op = new ContactStorageOperations(batchOperation, inSync,
                cacheMode, 0, batchOperation.size());
        final ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, account.name);
        values.put(RawContacts.ACCOUNT_TYPE, account.type);
        values.put(RawContacts.SOURCE_ID, sourceId);
        op.add(ContentProviderOperation.newInsert(
                addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, inSync)).withValues(values));
        return op;
    }

    /**
     * Returns operations that add data rows to, and update data rows of, an existing raw contact.
     */
    public static ContactStorageOperations updateExistingContact(Context context,
            long rawContactId, boolean inSync, BatchOperation batchOperation, boolean cacheMode) {
        return new ContactStorageOperations(batchOperation, inSync, cacheMode, rawContactId, -1);
    }

    public static ContentProviderOperation.Builder newDeleteOperation(Uri uri,
            boolean isSyncOperation, boolean isYieldAllowed) {
        return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri, isSyncOperation))
                .withYieldAllowed(isYieldAllowed);
    }

    public ContactStorageOperations addName(String fullName, String firstName, String middleName,
            String lastName) {
        return addData(StructuredName.CONTENT_ITEM_TYPE,
                nameValues(fullName, firstName, middleName, lastName));
    }

    public ContactStorageOperations addEmail(String email) {
        if (mCacheMode) {
            return this;
        }
        final ContentValues values = new ContentValues();
        values.put(Email.ADDRESS, email);
        return addData(Email.CONTENT_ITEM_TYPE, values);
    }

    public ContactStorageOperations addPhone(String phone, int phoneType) {
        if (mCacheMode) {
            return this;
        }
        final ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, phone);
        values.put(Phone.TYPE, phoneType);
        return addData(Phone.CONTENT_ITEM_TYPE, values);
    }

    /** Adds the photo row; the picture bytes are written later through the display_photo uri. */
    public ContactStorageOperations addPicture(String pictureUrl) {
        final ContentValues values = new ContentValues();
        values.put(PHOTO_URL_COLUMN, pictureUrl);
        return addData(Photo.CONTENT_ITEM_TYPE, values);
    }

    public ContactStorageOperations addBirthday(String birthday) {
        if (mCacheMode) {
            return this;
        }
        final ContentValues values = new ContentValues();
        values.put(Event.START_DATE, birthday);
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        return addData(Event.CONTENT_ITEM_TYPE, values);
    }

    public ContactStorageOperations addWebsite(String website) {
        if (mCacheMode) {
            return this;
        }
        final ContentValues values = new ContentValues();
        values.put(Website.URL, website);
        return addData(Website.CONTENT_ITEM_TYPE, values);
    }

    public ContactStorageOperations addOrganization(String company, String position,
            String officeLocation) {
        if (mCacheMode) {
            return this;
        }
        return addData(Organization.CONTENT_ITEM_TYPE,
                organizationValues(company, position, officeLocation));
    }

    public ContactStorageOperations addLocation(String location) {
        if (mCacheMode) {
            return this;
        }
        final ContentValues values = new ContentValues();
        values.put(StructuredPostal.FORMATTED_ADDRESS, location);
        return addData(StructuredPostal.CONTENT_ITEM_TYPE, values);
    }

    /** Adds the row that opens the friend's Facebook profile. */
    public ContactStorageOperations addProfileAction(String sourceId) {
        if (mCacheMode) {
            return this;
        }
        final ContentValues values = new ContentValues();
        values.put(Data.DATA1, sourceId);
        values.put(Data.DATA2, PROFILE_SUMMARY);
        values.put(Data.DATA3, com.amazon.social.snds.Constants.FACEBOOK_URL + sourceId);
        return addData(PROFILE_MIMETYPE, values);
    }

    /** Writes all four name columns when any of them changed. */
    public void updateName(String storedFirstName, String storedMiddleName, String storedLastName,
            String storedFullName, String firstName, String middleName, String lastName,
            String fullName, Uri uri) {
        if (!TextUtils.equals(storedFirstName, firstName)
                || !TextUtils.equals(storedMiddleName, middleName)
                || !TextUtils.equals(storedLastName, lastName)
                || !TextUtils.equals(storedFullName, fullName)) {
            updateData(uri, nameValues(fullName, firstName, middleName, lastName));
        }
    }

    public void updatePhone(String storedPhone, String phone, Uri uri) {
        updateIfChanged(uri, Phone.NUMBER, storedPhone, phone);
    }

    /** Note the order: the new value comes first here. */
    public void updateEmail(String email, String storedEmail, Uri uri) {
        updateIfChanged(uri, Email.ADDRESS, storedEmail, email);
    }

    /** Always queues the update; the callers compare the URLs. */
    public void updatePicture(String pictureUrl, Uri uri) {
        final ContentValues values = new ContentValues();
        values.put(PHOTO_URL_COLUMN, pictureUrl);
        updateData(uri, values);
    }

    public void updateBirthday(String storedBirthday, String birthday, Uri uri) {
        updateIfChanged(uri, Event.START_DATE, storedBirthday, birthday);
    }

    public void updateWebsite(String storedWebsite, String website, Uri uri) {
        updateIfChanged(uri, Website.URL, storedWebsite, website);
    }

    public void updateLocation(String storedLocation, String location, Uri uri) {
        updateIfChanged(uri, StructuredPostal.FORMATTED_ADDRESS, storedLocation, location);
    }

    /** Writes the three work columns when any of them changed. */
    public void updateOrganization(String storedCompany, String storedPosition,
            String storedOfficeLocation, String company, String position, String officeLocation,
            Uri uri) {
        if (!TextUtils.equals(storedCompany, company)
                || !TextUtils.equals(storedPosition, position)
                || !TextUtils.equals(storedOfficeLocation, officeLocation)) {
            updateData(uri, organizationValues(company, position, officeLocation));
        }
    }

    private static ContentValues nameValues(String fullName, String firstName, String middleName,
            String lastName) {
        final ContentValues values = new ContentValues();
        values.put(StructuredName.DISPLAY_NAME, fullName);
        values.put(StructuredName.GIVEN_NAME, firstName);
        values.put(StructuredName.MIDDLE_NAME, middleName);
        values.put(StructuredName.FAMILY_NAME, lastName);
        return values;
    }

    private static ContentValues organizationValues(String company, String position,
            String officeLocation) {
        final ContentValues values = new ContentValues();
        values.put(Organization.COMPANY, company);
        values.put(ORGANIZATION_POSITION_COLUMN, position);
        values.put(Organization.OFFICE_LOCATION, officeLocation);
        return values;
    }

    private void updateIfChanged(Uri uri, String column, String storedValue, String value) {
        if (!TextUtils.equals(storedValue, value)) {
            final ContentValues values = new ContentValues();
            values.put(column, value);
            updateData(uri, values);
        }
    }

    private void updateData(Uri uri, ContentValues values) {
        Log.d(TAG, "Updating " + uri + " with " + values);
        add(ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri, mIsSyncOperation))
                .withValues(values));
    }

    /**
     * Queues the insert of a data row: a new contact's row refers back to the raw contact insert,
     * an existing contact's row names its raw contact id.
     */
    private ContactStorageOperations addData(String mimeType, ContentValues values) {
        values.put(Data.MIMETYPE, mimeType);
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                addCallerIsSyncAdapterParameter(Data.CONTENT_URI, mIsSyncOperation)).withValues(values);
        if (mBackReference >= 0) {
            builder.withValueBackReference(Data.RAW_CONTACT_ID, mBackReference);
        } else {
            builder.withValue(Data.RAW_CONTACT_ID, mRawContactId);
        }
        add(builder);
        return this;
    }

    private void add(ContentProviderOperation.Builder builder) {
        mBatchOperation.add(builder.withYieldAllowed(mIsYieldAllowed).build());
        mIsYieldAllowed = false;
    }

    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }
}
