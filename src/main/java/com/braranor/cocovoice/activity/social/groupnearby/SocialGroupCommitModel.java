/*
 * Carries a group's edited fields to submitGroup; GroupNearbyEditBase fills every field except
 * mode, which keeps its default of 0.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import com.braranor.cocovoice.utils.UnProguard;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

@UnProguard
public class SocialGroupCommitModel {

    public long groupId;
    public String groupName;
    public String groupDesc;
    public String groupAvatar;
    public String groupAvatarPrevUrl;
    public String groupLanguage;
    public SocialGroupTag groupTag;
    public int mode;

}
