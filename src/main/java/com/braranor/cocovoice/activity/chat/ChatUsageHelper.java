/*
 * Keeps per-user counters of chat and call activity in the "chat_usage" preferences file, each
 * stored as a long under a prefix joined to the logged-in user's id. Each add method reads its
 * counter through the matching getter and commits that value plus one. Getters return 0 when a key
 * is absent. A separate TOTAL_ counter is seeded once per user from the sum of the individual
 * counters, then incremented only by the two voice-call add methods through addTotalCount.
 * resetUsage and clear wipe the whole file for every user, so the seeding runs again afterwards.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.SharedPreferences;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public final class ChatUsageHelper {
    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the same named file and no handle is kept
     * here.
     */
    private static SharedPreferences getUsagePreferences() {
        return BabaApplication.getAppContext().getSharedPreferences("chat_usage", 0);
    }

    /**
     * Keys are the prefix plus the user id, e.g. "MSG_SENT_" and id 42 give "MSG_SENT_42", so the
     * counters of different accounts on one device are kept apart. Returns null when no user is
     * logged in.
     */
    private static String buildUserKey(String prefix) {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        return user == null ? null : prefix + user.getUserId();
    }

    private ChatUsageHelper() {}

    /**
     * Hands the work to the message's own recordUsage; none of the counters in this class change
     * here.
     */
    public static void recordSentUsage(ChatMessageModel message, boolean isSent) {
        message.recordUsage();
    }

    /**
     * The current count comes from getTextMessageSent, which builds the same user key again, and
     * commit() writes synchronously before returning. The same read-then-commit pattern is used by
     * every add method below.
     */
    public static void addTextMessageSent() {
        String key = buildUserKey("MSG_SENT_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getTextMessageSent() + 1L);
        editor.commit();
    }

    public static long getTextMessageSent() {
        return readStoredCount(buildUserKey("MSG_SENT_"));
    }

    public static void addTextMessageReceived() {
        String key = buildUserKey("MSG_REV_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getTextMessageReceived() + 1L);
        editor.commit();
    }

    public static long getTextMessageReceived() {
        return readStoredCount(buildUserKey("MSG_REV_"));
    }

    /**
     * Bumps TOTAL_ before its own counter. Text, voice-message, picture, location, contact, video
     * and walkie-talkie adds leave TOTAL_ unchanged.
     */
    public static void addVoiceCallOut() {
        addTotalCount();
        String key = buildUserKey("OUT_CALL_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getVoiceCallOut() + 1L);
        editor.commit();
    }

    public static long getVoiceCallOut() {
        return readStoredCount(buildUserKey("OUT_CALL_"));
    }

    public static void addVoiceCallIn() {
        addTotalCount();
        String key = buildUserKey("INCOME_CALL_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getVoiceCallIn() + 1L);
        editor.commit();
    }

    public static long getVoiceCallIn() {
        return readStoredCount(buildUserKey("INCOME_CALL_"));
    }

    public static void addVoiceSent() {
        String key = buildUserKey("VOICE_SENT_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getVoiceSent() + 1L);
        editor.commit();
    }

    public static long getVoiceSent() {
        return readStoredCount(buildUserKey("VOICE_SENT_"));
    }

    public static void addVoiceReceive() {
        String key = buildUserKey("VOICE_REV_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getVoiceReceive() + 1L);
        editor.commit();
    }

    public static long getVoiceReceive() {
        return readStoredCount(buildUserKey("VOICE_REV_"));
    }

    public static void addPicSent() {
        String key = buildUserKey("PIC_SENT_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getPicSent() + 1L);
        editor.commit();
    }

    public static long getPicSent() {
        return readStoredCount(buildUserKey("PIC_SENT_"));
    }

    public static void addPicReceive() {
        String key = buildUserKey("PIC_REV_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getPicReceive() + 1L);
        editor.commit();
    }

    public static long getPicReceive() {
        return readStoredCount(buildUserKey("PIC_REV_"));
    }

    /**
     * Clears every key in the file, including other users' counters and IS_CHECK_CALL_COUNT_
     * flags, then stores the server time as the current user's last reset, all in one commit. With
     * the flag gone, the next getSavedSmsCount reseeds TOTAL_ from the now-zero counters.
     */
    public static void resetUsage() {
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.clear();
        editor.putLong(buildUserKey("LASTRESETTIME_"), BabaAppRuntime.getInstance().getServerTimeMillisecond());
        editor.commit();
    }

    /**
     * Unlike resetUsage, leaves no LASTRESETTIME_ entry, so getLastResetTime returns 0 afterwards.
     */
    public static void clear() {
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.clear();
        editor.commit();
    }

    /**
     * checkCallInTotalCount runs first so a user seen for the first time gets a seeded total. The
     * -1 default marks a missing TOTAL_ key; in that case the sum is computed and stored so later
     * reads are plain lookups.
     */
    public static long getSavedSmsCount() {
        checkCallInTotalCount();
        String key = buildUserKey("TOTAL_");
        SharedPreferences sharedPreferences = getUsagePreferences();
        long total = sharedPreferences.getLong(key, -1L);
        if (total < 0L) {
            total = sumAllCounts();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, total);
            editor.commit();
        }
        return total;
    }

    /**
     * Adds fourteen counters; the walkie-talkie counters are not part of the sum. Example: 3 texts
     * sent, 2 received and 1 outgoing call give 6.
     */
    private static long sumAllCounts() {
        return getTextMessageReceived() + getTextMessageSent()
                + getVoiceReceive() + getVoiceSent()
                + getPicReceive() + getPicSent()
                + getLocReceive() + getLocSent()
                + getContactReceive() + getContactSent()
                + getVideoReceive() + getVideoSent()
                + getVoiceCallIn() + getVoiceCallOut();
    }

    /**
     * Goes through getSavedSmsCount, so the seeding check runs before the increment. Continuing
     * the example, the first addVoiceCallOut seeds TOTAL_ with 6, stores 7, and only then moves
     * OUT_CALL_ from 1 to 2.
     */
    public static void addTotalCount() {
        String key = buildUserKey("TOTAL_");
        long total = getSavedSmsCount() + 1L;
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, total);
        editor.commit();
    }

    // Recomputes the total once per user, guarded by a stored flag.
    public static void checkCallInTotalCount() {
        // The flag key is per user and reads as false when missing, so each account is seeded on
        // its first check. The total and the flag go in one commit, so the flag is never stored
        // without the total.
        if (!getUsagePreferences().getBoolean(buildUserKey("IS_CHECK_CALL_COUNT_"), false)) {
            SharedPreferences.Editor editor = getUsagePreferences().edit();
            long total = sumAllCounts();
            editor.putLong(buildUserKey("TOTAL_"), total);
            editor.putBoolean(buildUserKey("IS_CHECK_CALL_COUNT_"), true);
            editor.commit();
        }
    }

    /**
     * Returns 0 if no reset has been recorded for the current user, e.g. after clear().
     */
    public static long getLastResetTime() {
        return readStoredCount(buildUserKey("LASTRESETTIME_"));
    }

    /**
     * Shared by all getters, so every absent key reads as 0.
     */
    private static long readStoredCount(String key) {
        return getUsagePreferences().getLong(key, 0L);
    }

    /**
     * Location, contact, video and walkie-talkie counters below use the same read-then-commit
     * pattern under their own prefixes.
     */
    public static void addLocSent() {
        String key = buildUserKey("LOC_SENT_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getLocSent() + 1L);
        editor.commit();
    }

    public static long getLocSent() {
        return readStoredCount(buildUserKey("LOC_SENT_"));
    }

    public static void addLocReceive() {
        String key = buildUserKey("LOC_REV_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getLocReceive() + 1L);
        editor.commit();
    }

    public static long getLocReceive() {
        return readStoredCount(buildUserKey("LOC_REV_"));
    }

    public static void addContactSent() {
        String key = buildUserKey("CONTACT_SENT_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getContactSent() + 1L);
        editor.commit();
    }

    public static long getContactSent() {
        return readStoredCount(buildUserKey("CONTACT_SENT_"));
    }

    public static void addContactReceive() {
        String key = buildUserKey("CONTACT_REV_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getContactReceive() + 1L);
        editor.commit();
    }

    public static long getContactReceive() {
        return readStoredCount(buildUserKey("CONTACT_REV_"));
    }

    public static void addVideoSent() {
        String key = buildUserKey("VIDEO_SENT_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getVideoSent() + 1L);
        editor.commit();
    }

    public static long getVideoSent() {
        return readStoredCount(buildUserKey("VIDEO_SENT_"));
    }

    public static void addVideoReceive() {
        String key = buildUserKey("VIDEO_REV_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getVideoReceive() + 1L);
        editor.commit();
    }

    public static long getVideoReceive() {
        return readStoredCount(buildUserKey("VIDEO_REV_"));
    }

    /**
     * Neither this nor addWalkieTalkieReceive touches TOTAL_.
     */
    public static void addWalkieTalkieSent() {
        String key = buildUserKey("WALKIE_TALKIE_SENT_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getWalkieTalkieSent() + 1L);
        editor.commit();
    }

    public static long getWalkieTalkieSent() {
        return readStoredCount(buildUserKey("WALKIE_TALKIE_SENT_"));
    }

    public static void addWalkieTalkieReceive() {
        String key = buildUserKey("WALKIE_TALKIE_REV_");
        SharedPreferences.Editor editor = getUsagePreferences().edit();
        editor.putLong(key, getWalkieTalkieReceive() + 1L);
        editor.commit();
    }

    public static long getWalkieTalkieReceive() {
        return readStoredCount(buildUserKey("WALKIE_TALKIE_REV_"));
    }
}
