/*
 * Wraps a user model as a mention item; its display name is the user's notification name, and its
 * item type 513 separates it from fixed entries.
 */
package com.braranor.cocovoice.activity.chat.mention;

import com.braranor.cocovoice.dao.model.UserModel;

public class MentionUserEntry implements MentionItem
{
	
	private UserModel user;
	
	public MentionUserEntry(UserModel user)
	{
		this.user = user;
	}
	
	public String getNotificationName()
	{
		return user.getNotificationName(true);
	}

	@Override
	public String getDisplayName()
	{
		return getNotificationName();
	}
	
	public UserModel getUser()
	{
		return user;
	}

	@Override
	public int getItemType()
	{
		return 513;
	}
}
