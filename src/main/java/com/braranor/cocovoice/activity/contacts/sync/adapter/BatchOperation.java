/*
 * Collects ContentProviderOperations in memory and sends them to the contacts provider as one
 * applyBatch call when flush runs. ContactManager flushes every 50 operations and once more at the
 * end.
 */
package com.braranor.cocovoice.activity.contacts.sync.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.obrilia.android.util.AZusLog;

import java.util.ArrayList;

public class BatchOperation {
    private final ContentResolver resolver;
    // the operations
    ArrayList<ContentProviderOperation> operations;

    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList<ContentProviderOperation>();
    }

    public int count() {
        return operations.size();
    }

    public void enqueue(ContentProviderOperation operation) {
        operations.add(operation);

    }

    /**
     * An empty queue skips the provider call. Provider and remote failures are logged rather than
     * thrown, and the queue is cleared either way, so a failed batch is dropped and not retried by
     * the next flush.
     */
    public void flush() {
        if (operations.size() == 0) {
            return;
        }

        try {
            // Apply the operations
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (final OperationApplicationException e) {
	        AZusLog.e("BatchOperation", "storing contact data failed", e);
        } catch (final RemoteException e) {
	        AZusLog.e("BatchOperation", "storing contact data failed", e);
        }
        operations.clear();
    }
}
