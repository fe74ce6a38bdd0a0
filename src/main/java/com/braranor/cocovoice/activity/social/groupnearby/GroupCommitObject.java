/*
 * Holds a group's name, avatar, language, description and tag list; tagList starts as an empty
 * list, not null.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import com.braranor.cocovoice.utils.Placeholder;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import java.util.ArrayList;
import java.util.List;

public final class GroupCommitObject extends Placeholder {

	public String groupName;
	public String groupAvatar;
	public String groupLanguage;
	public String groupDesc ; 
	public List<SocialGroupTag> tagList =  new ArrayList<SocialGroupTag>();

}
