/*
 * Keeps per-user counts of chat activity in a private SharedPreferences file named "chat_usage".
 * The activities counted are messages, voice notes, pictures, locations, contacts, videos,
 * walkie-talkie clips and calls in each direction. Every key is a type prefix followed by the
 * current user's id, so each logged-in user has separate counters in the same file. Each increment
 * reads the current value through the matching getter and commits value + 1 synchronously. A
 * running total under the TOTAL_ prefix is seeded once per user from the sum of the per-type
 * counters, and after that only the two call increments add to it here. Both reset methods wipe
 * the whole file, so they reset every user's counters at once.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public final class ChatUsageCounter
{
    private static SharedPreferences prefs()
    {
        return BabaApplication.getAppContext().getSharedPreferences("chat_usage", Context.MODE_PRIVATE);
    }
    
    /**
     * Builds the per-user key by appending the user id to the prefix, e.g. "MSG_SENT_" and user id
     * 42 give "MSG_SENT_42". Returns null when there is no current user.
     */
    private static String buildKey(String key)
    {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if(user==null)
            return null;
        return key + user.getUserId();
    }
    
    public static void recordMessageUsage(ChatMessageModel msg, boolean is_outgoing) {
    	msg.recordUsage();
    }
    
    //--------------------------------------------Message---------------------------------------------
    public static void incrementMsgSent() {
        String key = buildKey("MSG_SENT_");
        SharedPreferences.Editor editor = prefs().edit();
        // The getter rebuilds the same key and defaults to 0, so the first increment stores 1.
        // commit() writes to disk before returning and blocks the calling thread.
        editor.putLong(key, getMsgSent() + 1);
        editor.commit();
    }
    
    public static long getMsgSent() {
        return readCount(buildKey("MSG_SENT_"));
    }
    
    public static void incrementMsgReceived() {
        String key = buildKey("MSG_REV_");
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getMsgReceived() + 1);
        editor.commit();
    }
    
    public static long getMsgReceived() {
        return readCount(buildKey("MSG_REV_"));
    }
    
    //--------------------------------------------Voice Call---------------------------------------------
    public static void incrementOutCall() {
    	// The total is bumped before the call counter. Example: with 3 messages sent, 2 outgoing
    	// calls and no total stored yet, the seeding sets the total to 5 and this step stores 6.
    	// OUT_CALL_ then becomes 3, so the total matches the new sum.
    	incrementTotal();
        String key = buildKey("OUT_CALL_");
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getOutCall() + 1);
        editor.commit();
    }
    
    public static long getOutCall() {
        return readCount(buildKey("OUT_CALL_"));
    }
    
    public static void incrementIncomeCall() {
    	// As with outgoing calls, the total is updated first, so a first-time seed sums the
    	// counters before this call is counted.
    	incrementTotal();
        String key = buildKey("INCOME_CALL_");
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getIncomeCall() + 1);
        editor.commit();
    }
    
    public static long getIncomeCall() {
        return readCount(buildKey("INCOME_CALL_"));
    }
    
    //--------------------------------------------VoiceSound---------------------------------------------
    public static void incrementVoiceSent() {
        String key = buildKey("VOICE_SENT_");
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getVoiceSent() + 1);
        editor.commit();
    }
    
    public static long getVoiceSent() {
        return readCount(buildKey("VOICE_SENT_"));
    }
    
    public static void incrementVoiceReceived() {
        String key = buildKey("VOICE_REV_");
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getVoiceReceived() + 1);
        editor.commit();
    }
    
    public static long getVoiceReceived() {
        return readCount(buildKey("VOICE_REV_"));
    }
    
    //--------------------------------------------PIC---------------------------------------------
    public static void incrementPicSent() {
        String key = buildKey("PIC_SENT_");
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getPicSent() + 1);
        editor.commit();
    }
    
    public static long getPicSent() {
        return readCount(buildKey("PIC_SENT_"));
    }
    
    public static void incrementPicReceived() {
        String key = buildKey("PIC_REV_");
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getPicReceived() + 1);
        editor.commit();
    }
    
    public static long getPicReceived() {
        return readCount(buildKey("PIC_REV_"));
    }
    //-----------------------------------------------Location------------------------------------------------------------------
    public static void incrementLocSent() {
	    String key = buildKey("LOC_SENT_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getLocSent() + 1);
        editor.commit();
    }
    
    public static long getLocSent() {
        return readCount(buildKey("LOC_SENT_"));
    }
    
    public static void incrementLocReceived() {
	    String key = buildKey("LOC_REV_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getLocReceived() + 1);
        editor.commit();
    }
    
    public static long getLocReceived() {
        return readCount(buildKey("LOC_REV_"));
    }
    //-----------------------------------Contact--------------------------------------------
    public static void incrementContactSent() {
	    String key = buildKey("CONTACT_SENT_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getContactSent() + 1);
        editor.commit();
    }
    
    public static long getContactSent() {
        return readCount(buildKey("CONTACT_SENT_"));
    }
    
    public static void incrementContactReceived() {
        String key = buildKey("CONTACT_REV_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getContactReceived() + 1);
        editor.commit();
    }
    
    public static long getContactReceived() {
        return readCount(buildKey("CONTACT_REV_"));
    }
    //-----------------------------------Video--------------------------------------------
    public static void incrementVideoSent() {
	    String key = buildKey("VIDEO_SENT_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getVideoSent() + 1);
        editor.commit();
    }
    
    public static long getVideoSent() {
        return readCount(buildKey("VIDEO_SENT_"));
    }
    
    public static void incrementVideoReceived() {
        String key = buildKey("VIDEO_REV_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getVideoReceived() + 1);
        editor.commit();
    }
    
    public static long getVideoReceived() {
        return readCount(buildKey("VIDEO_REV_"));
    }
    //-----------------------------------Walkie----------------------------------------------
    public static void incrementWalkieSent() {
	    String key = buildKey("WALKIE_TALKIE_SENT_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getWalkieSent() + 1);
        editor.commit();
    }
    
    public static long getWalkieSent() {
        return readCount(buildKey("WALKIE_TALKIE_SENT_"));
    }
    
    public static void incrementWalkieReceived() {
        String key = buildKey("WALKIE_TALKIE_REV_");
	    SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, getWalkieReceived() + 1);
        editor.commit();
    }
    
    public static long getWalkieReceived() {
        return readCount(buildKey("WALKIE_TALKIE_REV_"));
    }
    
    //---------------------------------------------Clean All-------------------------------------------------------------------------
    public static void resetWithTimestamp(){
    	SharedPreferences.Editor editor = prefs().edit();
	    // Editor.clear() is applied before the puts of the same commit, so the timestamp survives
	    // even though it is queued after the clear. The clear also drops every user's
	    // IS_CHECK_CALL_COUNT_ flag and TOTAL_ value, so the next getTotal re-seeds from the
	    // now-empty counters.
	    editor.clear();
	    // The reset time is stored only under the user who is current at reset time, taken from
	    // SessionManager's server time.
	    editor.putLong(buildKey("LASTRESETTIME_"), SessionManager.getInstance().getServerTime());
    	editor.commit();
    }
    
    public static void clearAll() {
    	SharedPreferences.Editor editor = prefs().edit();
    	// Unlike resetWithTimestamp, this leaves no LASTRESETTIME_ entry, so getLastResetTime
    	// returns 0 afterwards.
    	editor.clear();
    	editor.commit();
    }
    
    //-----------------------------------All MSG---------------------------------------
    public static long getTotal() {
    	// Seeds TOTAL_ on first use for this user, so the read below normally finds a stored
    	// value.
    	ensureTotalInitialized();
    	String key = buildKey("TOTAL_");
    	SharedPreferences preferences = prefs();
    	// -1 is a sentinel for "not stored", so a real total of 0 is told apart from a missing
    	// entry. A negative result falls back to recomputing and storing the sum.
    	long total = preferences.getLong(key, -1);
    	if(total<0){
    		total = computeTotal();
    		Editor editor = preferences.edit();
    		editor.putLong(key, total);
    		editor.commit();
    	}
    	return total;
    }
    
    private static long computeTotal(){
    	// Sums 14 counters: messages, voice notes, pictures, locations, contacts and videos in
    	// both directions, plus incoming and outgoing calls. The walkie-talkie counters are not
    	// part of this sum.
    	long total = getMsgReceived()+getMsgSent()
        		+getVoiceReceived()+getVoiceSent()
        		+getPicReceived()+getPicSent()
        		+getLocReceived()+getLocSent()
        		+getContactReceived()+getContactSent()
        		+getVideoReceived()+getVideoSent()
        		+getIncomeCall()+getOutCall();
    	return total;
    }
    
    public static void incrementTotal() {
    	String key = buildKey("TOTAL_");
        SharedPreferences.Editor editor = prefs().edit();
        // getTotal() may commit a freshly seeded total before this write replaces it with that
        // value + 1.
        editor.putLong(key, getTotal()+1);
		editor.commit();
    }
    
    public static void ensureTotalInitialized(){
    	// The flag is per user, so the sum is computed only once per user until the preferences
    	// are cleared. The total and the flag are then committed together.
    	boolean hasInit = prefs().getBoolean(buildKey("IS_CHECK_CALL_COUNT_"), false);
		if(hasInit){
			return;
		}
		
		Editor editor = prefs().edit();
		 
	    long total = computeTotal();
	    editor.putLong(buildKey("TOTAL_"), total);
	    editor.putBoolean(buildKey("IS_CHECK_CALL_COUNT_"), true);
	    editor.commit();
    }
    
    public static long getLastResetTime() {
        // Returns 0 when no reset with a timestamp was recorded for the current user.
        return readCount(buildKey("LASTRESETTIME_"));
    }
    
    private static long readCount(String key)
    {
        // Missing keys read as 0, so counters for a user with no history start at zero.
        return prefs().getLong(key, 0);
    }
   
}
