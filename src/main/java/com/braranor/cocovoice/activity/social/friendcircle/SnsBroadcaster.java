/*
 * Sends the local broadcasts for draft and publish events through LocalBroadcastHelper, each
 * carrying its payload as an intent extra; the three methods share no state and may be called in
 * any order.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Intent;

import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public final class SnsBroadcaster {

    /**
     * A null draft sends nothing. Otherwise the draft is broadcast first and then added to
     * FriendCircleFragment's cache.
     */
    public static void sendDraftAdded(SnsDraftModel draft) {
        if (draft == null) {
            return;
        }

        Intent intent = new Intent("ACTION_SNS_DRAFT_ADD");
        intent.putExtra("KEY_DRAFT", draft);

        LocalBroadcastHelper.sendLocalBroadcast(intent);
        
        FriendCircleFragment.addDraftToCache(draft);
    }
    
    public static void sendPublishEnded (boolean status){
        Intent intent = new Intent("ACTION_SNS_PUBLISHACTION_END");
        intent.putExtra("KEY_PUBLISHSTATUS", status);
        
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }
    
    /**
     * Unlike sendDraftAdded, a null draft is not filtered out and is put into the extra as is.
     */
    public static void sendDraftRefresh(SnsDraftModel draft) {
        Intent intent = new Intent("ACTION_SNS_REFRESH");
        intent.putExtra("KEY_DRAFT", draft);
        
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

}
