/*
 * Builds contacts-provider operations that create one raw contact under this app's account type
 * and attach data rows to it. The account constructor queues the raw-contact insert into the
 * shared BatchOperation and records that insert's position. Each add method then refills the
 * shared ContentValues, and addDataRow queues a Data insert that back-references that position.
 * The rows therefore only resolve when the whole batch is applied together, in the order it was
 * queued. Add methods return this for chaining, and every URI carries the sync-adapter query
 * parameter.
 */
package com.braranor.cocovoice.activity.contacts.sync.syncoperation;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.braranor.cocovoice.activity.contacts.sync.bean.SyncUser;
import com.braranor.cocovoice.utils.HelperFunc;

@SuppressLint("NewApi")
public class ContactOperations {
    /**
     * Scratch values reused by every add method; each clears it first, so a row never carries
     * columns left over from the previous row.
     */
    private final ContentValues values;
    private final BatchOperation batchOperation;
    private ContentProviderOperation.Builder builder;
    private long rawContactId;
    /**
     * Position of this contact's raw-contact insert within the batch. Data rows and the
     * aggregation exception back-reference it to obtain the new raw contact id when the batch is
     * applied.
     */
    private int rawContactBatchIndex;
    /**
     * True only through the account constructor; it makes data rows link by back-reference instead
     * of writing the stored rawContactId.
     */
    private boolean isNewContact;
    /**
     * Starts true so the first data row queued by this object may be a yield point; addDataRow
     * clears it.
     */
    private boolean yieldAllowed;

    public static ContactOperations createNewContact(Context context, long userId, String userAccount, BatchOperation batchOperation) {
        return new ContactOperations(context, userId, userAccount, batchOperation);
    }

    public ContactOperations(Context context, long userId, String userAccount, BatchOperation batchOperation) {
        this(context, batchOperation);
        // Read before the insert is added, so the index is the insert's own position: if the batch
        // already holds 12 operations, the raw contact goes in at index 12.
        this.rawContactBatchIndex = this.batchOperation.size();
        this.isNewContact = true;
        this.values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.braranor.baba");
        this.values.put(ContactsContract.RawContacts.ACCOUNT_NAME, userAccount);
        this.builder = newInsertBuilder(ContactsContract.RawContacts.CONTENT_URI, true).withValues(this.values);
        this.batchOperation.add(this.builder.build());
    }

    public ContactOperations(Context context, BatchOperation batch) {
        this.values = new ContentValues();
        this.yieldAllowed = true;
        this.batchOperation = batch;
    }

    /**
     * Queues nothing for a null or empty name, because values then stays empty and the size check
     * skips addDataRow.
     */
    public ContactOperations addName(String displayName) {
        this.values.clear();
        if (!TextUtils.isEmpty(displayName)) {
            this.values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
            this.values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, "vnd.android.cursor.item/name");
        }

        if (this.values.size() > 0) {
            this.addDataRow();
        }

        return this;
    }

    /**
     * Queues a phone row only for a non-empty number; phoneType is stored unchanged in the
     * Phone.TYPE column.
     */
    public ContactOperations addPhone(String phone, int phoneType) {
        this.values.clear();
        if (!TextUtils.isEmpty(phone)) {
            this.values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            this.values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
            this.values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            this.addDataRow();
        }

        return this;
    }

    /**
     * DATA1, DATA3 and DATA4 all hold the user's phone, DATA2 the app label and DATA5 the user id;
     * a null user queues nothing. The chat, video-call and voice-call methods use the same layout,
     * except that DATA3 holds an action label with the user id appended.
     */
    public ContactOperations addProfileAction(Context context, SyncUser user) {
        this.values.clear();
        if (user != null) {
            this.values.put(ContactsContract.Data.DATA1, user.mPhone);
            this.values.put(ContactsContract.Data.DATA2, HelperFunc.getAppLabel());
            this.values.put(ContactsContract.Data.DATA3, user.mPhone);
            this.values.put(ContactsContract.Data.DATA4, user.mPhone);
            this.values.put(ContactsContract.Data.DATA5, user.mUserId);
            this.values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.profile");
            this.addDataRow();
        }

        return this;
    }

    public ContactOperations addChatAction(Context context, SyncUser user) {
        this.values.clear();
        if (user != null) {
            this.values.put(ContactsContract.Data.DATA1, user.mPhone);
            this.values.put(ContactsContract.Data.DATA2, HelperFunc.getAppLabel());
            this.values.put(ContactsContract.Data.DATA3, appendContactIdLabel(HelperFunc.getChatLabel(), user.mUserId));
            this.values.put(ContactsContract.Data.DATA4, user.mPhone);
            this.values.put(ContactsContract.Data.DATA5, user.mUserId);
            this.values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.chat");
            this.addDataRow();
        }

        return this;
    }

    public ContactOperations addVideocallAction(Context context, SyncUser user) {
        this.values.clear();
        if (user != null) {
            this.values.put(ContactsContract.Data.DATA1, user.mPhone);
            this.values.put(ContactsContract.Data.DATA2, HelperFunc.getAppLabel());
            this.values.put(ContactsContract.Data.DATA3, appendContactIdLabel(HelperFunc.getVideoCallLabel(), user.mUserId));
            this.values.put(ContactsContract.Data.DATA4, user.mPhone);
            this.values.put(ContactsContract.Data.DATA5, user.mUserId);
            this.values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.call.video");
            this.addDataRow();
        }

        return this;
    }

    public ContactOperations addVoicecallAction(Context context, SyncUser user) {
        this.values.clear();
        if (user != null) {
            this.values.put(ContactsContract.Data.DATA1, user.mPhone);
            this.values.put(ContactsContract.Data.DATA2, HelperFunc.getAppLabel());
            this.values.put(ContactsContract.Data.DATA3, appendContactIdLabel(HelperFunc.getVoiceCallLabel(), user.mUserId));
            this.values.put(ContactsContract.Data.DATA4, user.mPhone);
            this.values.put(ContactsContract.Data.DATA5, user.mUserId);
            this.values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.call.voice");
            this.addDataRow();
        }

        return this;
    }

    /**
     * Queues an aggregation-exception update with type 1, the platform's keep-together value. It
     * pairs the given existing raw contact with this object's new raw contact through the
     * back-referenced index. Yield is disabled for this operation.
     */
    public ContactOperations addAggExceptions(long rawContactId) {
        this.batchOperation.add(ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI).withYieldAllowed(false).withValue(ContactsContract.AggregationExceptions.TYPE, 1).withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactId).withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, this.rawContactBatchIndex).build());
        return this;
    }

    /**
     * Links the row to its raw contact, by back-reference for a new contact or by the stored
     * rawContactId otherwise, then appends the insert to the batch.
     */
    private void addDataRow() {
        if (!this.isNewContact) {
            this.values.put(ContactsContract.Data.RAW_CONTACT_ID, this.rawContactId);
        }

        this.builder = newInsertBuilder(withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI), this.yieldAllowed);
        this.builder.withValues(this.values);
        if (this.isNewContact) {
            this.builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, this.rawContactBatchIndex);
        }

        // Every row after the first is queued without a yield point, so the remaining rows of this
        // contact are applied without yielding between them.
        this.yieldAllowed = false;
        this.batchOperation.add(this.builder.build());
    }

    private static ContentProviderOperation.Builder newInsertBuilder(Uri uri, boolean allowYield) {
        return ContentProviderOperation.newInsert(withSyncAdapterFlag(uri)).withYieldAllowed(allowYield);
    }

    /**
     * Public counterpart for deletes: it returns an unbuilt builder carrying the sync-adapter
     * marking, for the caller to finish and queue.
     */
    public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean allowYield) {
        return ContentProviderOperation.newDelete(withSyncAdapterFlag(uri)).withYieldAllowed(allowYield);
    }

    /**
     * Appends caller_is_syncadapter=true, the query parameter the contacts provider uses to
     * recognise writes made by a sync adapter.
     */
    private static Uri withSyncAdapterFlag(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Produces, for example, "Chat (+42)" from the label "Chat" and user id 42.
     */
    private static String appendContactIdLabel(String labelStr, long userId) {
        return labelStr + " (+" + userId + ")";
    }
}
