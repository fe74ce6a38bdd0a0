package com.braranor.cocovoice.activity.contacts.sync.syncoperation;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.obrilia.android.util.AZusLog;

import java.util.ArrayList;

/**
 * Queues provider operations and applies them together in one applyBatch call on the contacts
 * authority.
 */
public class BatchOperation {

    private final ContentResolver contentResolver;
    // Holds all batched operations
    ArrayList<ContentProviderOperation> operations;

    /**
     * Create a batch operation.
     * 
     * @param context Calling context
     * @param contentResolver The resolver to use to contact the framework
     */
    public BatchOperation(Context context, ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        operations = new ArrayList<ContentProviderOperation>();
    }

    /**
     * Get the size of the batch.
     */
    public int size() {
        return operations.size();
    }

    /**
     * Add a single operation to the batch.
     * 
     * @param contentProviderOperation The operation
     */
    public void add(ContentProviderOperation contentProviderOperation) {
        operations.add(contentProviderOperation);
    }

    /**
     * Execute all batched operations.
     */
    public void execute() {
        // An empty batch makes no provider call.
        if (operations.size() == 0) {
            return;
        }
        try {
            // Apply the operations
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (OperationApplicationException e) {
            // Failures are only logged. The caller gets no signal that the batch was not applied.
            AZusLog.e("BatchOperation", "storing contact data failed", e);
        } catch (RemoteException e) {
            AZusLog.e("BatchOperation", "storing contact data failed", e);
        }
        // Cleared whether or not the apply succeeded, so failed operations are dropped, not
        // retried.
        operations.clear();
    }
}
