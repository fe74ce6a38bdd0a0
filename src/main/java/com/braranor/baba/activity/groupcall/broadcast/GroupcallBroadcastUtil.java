/*
 * Sends in-process local broadcasts that tell group-call screens what to redraw. Room,
 * member-state, member-video and member-list refreshes all share ACTION_REFRESH_UI and differ only
 * by a FLAG_ value stored in the intent's flags field, with EXTRA_UID added for the two per-member
 * kinds. Duration, audio-volume and speakerphone events each use their own action. Each method
 * builds a fresh Intent and passes it to CocoLocalBroadcastUtil.sendLocalBroadcast.
 */
package com.braranor.baba.activity.groupcall.broadcast;

import android.content.Intent;

import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

public class GroupcallBroadcastUtil {

	/**
	 * Refresh kinds are carried with Intent.setFlags instead of an extra, so receivers read them
	 * with getFlags(). The four values 1 to 4 must stay distinct.
	 */
	public static final int FLAG_ROOM = 1;

	public static final int FLAG_MEMBER_STATE = 2;

	public static final int FLAG_MEMBER_VIDEO = 3;

	public static final int FLAG_MEMBERS_CHANGE = 4;
	
	public static final String ACTION_REFRESH_UI = "ACTION_REFRESH_GCCONTAINER";
	
	public static final String ACTION_UPDATE_DURATION = "ACTION_UPDATE_DURATION";
	
	public static final String ACTION_AUDIOVOLUMEINDICATION = "ACTION_AUDIOVOLUMEINDICATION";
	
	public static final String ACTION_SPEAKERPHONEONCHANGE = "ACTION_SPEAKERPHONEONCHANGE";
	
	public static final String EXTRA_UID = "extra_uid";

	
	public static void broadcastRefreshUI4Room(){
		Intent intent = new Intent(ACTION_REFRESH_UI);
		intent.setFlags(FLAG_ROOM);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	public static void broadcastRefreshUI4MemberState(long uid){
		Intent intent = new Intent(ACTION_REFRESH_UI);
		intent.setFlags(FLAG_MEMBER_STATE);
		// The uid is stored as a long, so receivers must read it with getLongExtra.
		intent.putExtra(EXTRA_UID, uid);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	public static void broadcastRefreshUI4MemberVideo(long uid){
		Intent intent = new Intent(ACTION_REFRESH_UI);
		intent.setFlags(FLAG_MEMBER_VIDEO);
		intent.putExtra(EXTRA_UID, uid);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	public static void broadcastRefreshDuration(){
		Intent intent = new Intent(ACTION_UPDATE_DURATION);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	public static void broadcastRefreshUI4MembersChange(){
		Intent intent = new Intent(ACTION_REFRESH_UI);
		intent.setFlags(FLAG_MEMBERS_CHANGE);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	/**
	 * Only the uid is attached; no volume level travels with this broadcast.
	 */
	public static void broadcastAudioVolumeIndication(long uid){
		Intent intent = new Intent(ACTION_AUDIOVOLUMEINDICATION);
		intent.putExtra(EXTRA_UID, uid);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	public static void broadcastSpeakerphoneOnChange(){
		Intent intent = new Intent(ACTION_SPEAKERPHONEONCHANGE);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
}
