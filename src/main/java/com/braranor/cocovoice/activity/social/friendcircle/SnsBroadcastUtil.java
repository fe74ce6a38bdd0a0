/*
 * Sends local broadcasts through CocoLocalBroadcastUtil for three feed events: a draft added, a
 * publish finished with a success flag, and a refresh. The action and key constants are public so
 * that receivers can match them. The send methods use the same literal values.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Intent;

import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

public final class SnsBroadcastUtil {
   /**
    * The value is "ACTION_SNS_DRAFT_ADD", without the "ED" in the constant's name, so receivers
    * must register with this constant.
    */
   public static final String ACTION_SNS_DRAFT_ADDED = "ACTION_SNS_DRAFT_ADD";
   /**
    * Shared by the draft-added and refresh broadcasts as the key for the draft extra.
    */
   public static final String KEY_DRAFT = "KEY_DRAFT";
   public static final String ACTION_SNS_PUBLISHACTION_END = "ACTION_SNS_PUBLISHACTION_END";
   public static final String KEY_PUBLISHSTATUS = "KEY_PUBLISHSTATUS";
   public static final String ACTION_SNS_REFRESH = "ACTION_SNS_REFRESH";

   /**
    * A null draft sends nothing. Otherwise the draft is broadcast locally and also offered to
    * FriendCircleFragment's cache for when that page does not exist.
    */
   public static void broadcastDraftAdded(SnsDraftModel draft) {
      if (draft != null) {
         Intent intent = new Intent("ACTION_SNS_DRAFT_ADD");
         intent.putExtra("KEY_DRAFT", draft);
         CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
         FriendCircleFragment.addDraftToCache(draft);
      }

   }

   public static void broadcastPublishTopicEnd(boolean whetherok) {
      Intent intent = new Intent("ACTION_SNS_PUBLISHACTION_END");
      intent.putExtra("KEY_PUBLISHSTATUS", whetherok);
      CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
   }

   /**
    * Unlike broadcastDraftAdded, a null draft is not filtered out: the broadcast is still sent.
    * FriendCircleFragment's draft cache is not touched here.
    */
   public static void broadcastSnsRefresh(SnsDraftModel draft) {
      Intent intent = new Intent("ACTION_SNS_REFRESH");
      intent.putExtra("KEY_DRAFT", draft);
      CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
   }
}
