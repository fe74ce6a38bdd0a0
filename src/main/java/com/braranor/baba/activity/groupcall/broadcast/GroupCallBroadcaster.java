/*
 * Sends group call UI events as local broadcasts through LocalBroadcastHelper, each as a fresh
 * Intent identified by its action string. Four methods share ACTION_REFRESH_GCCONTAINER. They
 * differ only in the value passed to setFlags and in whether the user id goes into extra_uid, so a
 * receiver must read both to tell them apart. The other actions carry either nothing or a single
 * extra_uid.
 */
package com.braranor.baba.activity.groupcall.broadcast;

import android.content.Intent;

import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class GroupCallBroadcaster {

    public static void sendContainerRefresh() {
        Intent starterIntent = new Intent("ACTION_REFRESH_GCCONTAINER");
        // setFlags replaces any existing flags with this exact value rather than OR-ing it in, so
        // keep the four refresh values distinct.
        starterIntent.setFlags(1);
        LocalBroadcastHelper.sendLocalBroadcast(starterIntent);
    }

    public static void sendContainerRefreshForUser(long userId) {
        Intent starterIntent = new Intent("ACTION_REFRESH_GCCONTAINER");
        starterIntent.setFlags(2);
        starterIntent.putExtra("extra_uid", userId);
        LocalBroadcastHelper.sendLocalBroadcast(starterIntent);
    }

    public static void sendContainerUserRefresh(long userId) {
        Intent starterIntent = new Intent("ACTION_REFRESH_GCCONTAINER");
        starterIntent.setFlags(3);
        starterIntent.putExtra("extra_uid", userId);
        LocalBroadcastHelper.sendLocalBroadcast(starterIntent);
    }

    public static void sendDurationUpdate() {
        Intent starterIntent = new Intent("ACTION_UPDATE_DURATION");
        LocalBroadcastHelper.sendLocalBroadcast(starterIntent);
    }

    public static void sendContainerStateRefresh() {
        Intent starterIntent = new Intent("ACTION_REFRESH_GCCONTAINER");
        starterIntent.setFlags(4);
        LocalBroadcastHelper.sendLocalBroadcast(starterIntent);
    }

    public static void sendVolumeIndication(long nativeUid) {
        Intent starterIntent = new Intent("ACTION_AUDIOVOLUMEINDICATION");
        starterIntent.putExtra("extra_uid", nativeUid);
        LocalBroadcastHelper.sendLocalBroadcast(starterIntent);
    }

    public static void sendSpeakerphoneChange() {
        Intent starterIntent = new Intent("ACTION_SPEAKERPHONEONCHANGE");
        LocalBroadcastHelper.sendLocalBroadcast(starterIntent);
    }
}
