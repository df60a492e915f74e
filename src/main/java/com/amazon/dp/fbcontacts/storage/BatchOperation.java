package com.amazon.dp.fbcontacts.storage;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.dp.fbcontacts.Constants;

import java.util.ArrayList;

/**
 * Queues ContentProviderOperations and applies them to the contacts provider as one batch.
 * Back references in the queued operations are indexes into this queue.
 */
public class BatchOperation {

    private static final String TAG = BatchOperation.class.getSimpleName();

    private final ContentResolver mResolver;

    private final ArrayList<ContentProviderOperation> mOperations =
            new ArrayList<ContentProviderOperation>();

    public BatchOperation(Context context, ContentResolver resolver) {
        mResolver = resolver;
    }

    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }

    /**
     * Applies the queued operations and empties the queue. An empty queue returns an empty array
     * without calling the provider. On an exception the queue is kept, so the caller can retry.
     * @return the provider's results, one per queued operation
     */
    public ContentProviderResult[] execute() throws RemoteException, OperationApplicationException {
        if (mOperations.isEmpty()) {
            return new ContentProviderResult[0];
        }
        Log.d(TAG, "Applying " + mOperations.size() + " operations");
        final ContentProviderResult[] results =
                mResolver.applyBatch(Constants.CONTACTS_AUTHORITY, mOperations);
        mOperations.clear();
        return results;
    }

    public void clearBatch() {
        mOperations.clear();
    }
}
