/*
 * Serializable record holding a user's uid, username, name, display name and avatar URL in public,
 * directly mutable fields.
 */
package com.braranor.cocovoice.activity.friends;

import java.io.Serializable;

public final class SimpleNameCard implements Serializable{

	public long uid;

	public String username;

	public String name;

	public String avatarUrl;
	
	public String displayName;

}
