/*
 * Builds ContentProviderOperations for one raw contact and queues them on a shared BatchOperation.
 * The bulk constructor queues the raw contact insert under the app's account type and records its
 * index in the batch. Each later data row uses that index as a back reference, because the new raw
 * contact id exists only once the batch runs. Every add method clears a shared ContentValues,
 * fills one Data row and queues it, returning this for chaining. All URIs carry the
 * CALLER_IS_SYNCADAPTER flag.
 */
package com.braranor.cocovoice.activity.contacts.sync.adapter;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.braranor.cocovoice.activity.contacts.sync.model.SyncUser;
import com.braranor.cocovoice.utils.AppUtils;

/**
 * 添加一个新的原始联系人，并且支持链接它与现有的联系人，表中的数据
 */
@SuppressLint("NewApi")
public class RawContactOps {
    private final BatchOperation sink;
    /**
     * Used as Data.RAW_CONTACT_ID only when the instance was not made by the bulk constructor.
     */
    private long rawContactId;
    /**
     * Index of the raw contact insert within the batch; data rows and linkRawContact resolve the
     * new row id from it.
     */
    private int backReferenceId;
    /**
     * True only for instances made by the bulk constructor; it decides between a back reference
     * and rawContactId.
     */
    private boolean isRawInsert;
    private ContentProviderOperation.Builder opBuilder;
    /**
     * Reused by every builder method, so each one clears it before filling it.
     */
    private final ContentValues values = new ContentValues();
    /**
     * Only the first data row queued by an instance allows a yield, so the batch may yield only at
     * the start of that contact's rows.
     */
    private boolean needsYield = true;

    /**
     * Shorthand for the bulk constructor; it queues the raw contact insert at once.
     */
    public static RawContactOps create(Context context, long contactId, String username,BatchOperation ob) {
        return new RawContactOps(context, contactId, username, ob);
    }

    /**
     * Queues nothing, so backReferenceId stays 0 and isRawInsert stays false for this form.
     */
    public RawContactOps(Context context, BatchOperation sink) {
        this.sink = sink;
    }


    /**
     * Constructor for bulk inserts.
     */
    public RawContactOps(Context context, long contactId, String username, BatchOperation ob) {
        // Must run before ob.count() is read below, because the delegated constructor stores the
        // sink.
        this(context, ob);

        // 存储这个行为的后应用引用点，它计算为操作批次的当前大小
        this.backReferenceId = ob.count();
        this.isRawInsert = true;

        // Account type and name decide which account owns the raw contact; the name is the user id
        // string.
        values.put("account_type", "com.braranor.baba");
        values.put("account_name", username);

        // The raw contact insert allows a yield, so the batch can pause before each new contact.
        opBuilder = newInsertBuilder(ContactsContract.RawContacts.CONTENT_URI, true).withValues(values);

        ob.enqueue(opBuilder.build());

    }


    /**
     * 增加联系人名称
     *
     * @param displayName 显示名称
     * @return the current instance for chaining method calls
     */
    public RawContactOps setDisplayName(String displayName) {
        // An empty name queues nothing and leaves values empty.
        values.clear();
        if (TextUtils.isEmpty(displayName)) {
            return this;
        }

        // For the StructuredName type, DATA1 is the display name column.
        values.put(Data.DATA1, displayName);
        values.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        if (values.size() > 0) {
            insertDataRow();
        }

        return this;

    }


    /**
     * Adds a phone row to a raw contact
     *
     * @param phoneNo The phone number in any format
     * @param type    the phone type
     * @return the current instance for chaining method calls
     */
    public RawContactOps addPhone(String phoneNo, int type) {
        // An empty number queues nothing; for the Phone type, DATA1 is the number and DATA2 its
        // type.
        values.clear();

        if (TextUtils.isEmpty(phoneNo)) {
            return this;
        }

        values.put(Data.DATA1, phoneNo);
        values.put(Data.DATA2, type);
        values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

        insertDataRow();

        return this;

    }

    /**
     * 增加关联配置文件的操作
     *
     * @return the current instance for chaining method calls
     */
    public RawContactOps addProfile(Context context, SyncUser user) {

        // Queues one row with the app's profile MIME type. The phone is stored in DATA1, DATA3 and
        // DATA4 and the user id in DATA5, and a null user queues nothing.
        values.clear();
        if (user == null) {
            return this;
        }
        values.put(Data.DATA1, user.phone);
        values.put(Data.DATA2, AppUtils.getContactSummary());
        values.put(Data.DATA3, user.phone);
        values.put(Data.DATA4, user.phone);
        values.put(Data.DATA5, user.userId);
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.profile");

        insertDataRow();

        return this;
    }

    /**
     * 增加聊天操作
     *
     * @return the current instance for chaining method calls
     */
    public RawContactOps addChat(Context context, SyncUser user) {

        // Chat action row; DATA3 is the chat label with the id suffix, so the user id shows in the
        // action text.
        values.clear();
        if (user == null) {
            return this;
        }

        values.put(Data.DATA1, user.phone);

        values.put(Data.DATA2, AppUtils.getContactSummary());

        values.put(Data.DATA3, appendIdSuffix(AppUtils.getChatLabel(), user.userId));

        values.put(Data.DATA4, user.phone);
        values.put(Data.DATA5, Long.valueOf(user.userId));
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.chat");

        insertDataRow();

        return this;
    }

    /**
     * 增加视频通话
     *
     * @return the current instance for chaining method calls
     */
    public RawContactOps addVideoCall(Context context, SyncUser user) {

        // Video call action row, laid out like addChat but with the video label and MIME type.
        values.clear();
        if (user == null) {
            return this;
        }

        values.put(Data.DATA1, user.phone);

        values.put(Data.DATA2, AppUtils.getContactSummary());

        values.put(Data.DATA3, appendIdSuffix(AppUtils.getVideoCallLabel(), user.userId));

        values.put(Data.DATA4, user.phone);
        values.put(Data.DATA5, Long.valueOf(user.userId));
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.call.video");

        insertDataRow();

        return this;
    }

    /**
     * 增加语音拨打
     *
     * @return the current instance for chaining method calls
     */
    public RawContactOps addVoiceCall(Context context, SyncUser user) {

        // Voice call action row, laid out like addChat but with the voice label and MIME type.
        values.clear();
        if (user == null) {
            return this;
        }

        values.put(Data.DATA1, user.phone);

        values.put(Data.DATA2, AppUtils.getContactSummary());

        values.put(Data.DATA3, appendIdSuffix(AppUtils.getVoiceCallLabel(), user.userId));

        values.put(Data.DATA4, user.phone);
        values.put(Data.DATA5, Long.valueOf(user.userId));
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.baba.call.voice");

        insertDataRow();

        return this;
    }

    /**
     * Links the raw contact with another raw contact
     *
     * @param mainRawContactId the main raw contact that acts as an anchor for
     *                         aggregation
     * @return the current instance for chaining method calls
     */
    public RawContactOps linkRawContact(long mainRawContactId) {
        // Queues a keep-together aggregation rule between an existing raw contact and the one
        // inserted at backReferenceId. That index is only set by the bulk constructor, so call
        // this only on such an instance, after the raw insert is queued.
        sink.enqueue(ContentProviderOperation
                .newUpdate(AggregationExceptions.CONTENT_URI)
                .withYieldAllowed(false)
                .withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER)
                .withValue(AggregationExceptions.RAW_CONTACT_ID1, mainRawContactId)
                .withValueBackReference(AggregationExceptions.RAW_CONTACT_ID2, backReferenceId)
                .build());
        return this;
    }

    // 增加一个数据集到数据表(联系人数据表)
    private void insertDataRow() {
        // Without a batch insert, the row points at a known raw contact id.
        if (!isRawInsert) { // 原始联系人ID
            values.put(Data.RAW_CONTACT_ID, rawContactId);
        }

        opBuilder = newInsertBuilder(syncAdapterUri(Data.CONTENT_URI), needsYield);

        opBuilder.withValues(values);
        // With a batch insert, the back reference sets RAW_CONTACT_ID when the batch runs.
        if (isRawInsert) {
            opBuilder.withValueBackReference(Data.RAW_CONTACT_ID, backReferenceId);
        }
        // Clears the yield flag so that no later row of this contact allows a yield.
        needsYield = false;
        sink.enqueue(opBuilder.build());
    }


    private static ContentProviderOperation.Builder newInsertBuilder(Uri contentUri, boolean yieldAllowed) {
        return ContentProviderOperation.newInsert(syncAdapterUri(contentUri)).withYieldAllowed(yieldAllowed);
    }

    /**
     * Public helper for callers that build deletes with the same sync-adapter flag.
     */
    public static ContentProviderOperation.Builder newDeleteBuilder(Uri contentUri, boolean yieldAllowed) {
        return ContentProviderOperation.newDelete(syncAdapterUri(contentUri)).withYieldAllowed(yieldAllowed);
    }

    /**
     * Marks the call as coming from a sync adapter by adding CALLER_IS_SYNCADAPTER=true to the
     * URI.
     */
    private static Uri syncAdapterUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * Appends the id in parentheses after the label, for example "label" and 42 give "label
     * (+42)".
     */
    private static String appendIdSuffix(String line, long cocoId) {

        return line + " (+" + cocoId + ")";
    }
}
