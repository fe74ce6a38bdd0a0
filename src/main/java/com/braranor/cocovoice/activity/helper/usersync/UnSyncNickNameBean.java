/*
 * Holds one pending nickname change for a user id, with the time that change was made.
 */
package com.braranor.cocovoice.activity.helper.usersync;

public class UnSyncNickNameBean {

	public UnSyncNickNameBean(long uid,String nickName,long updateTime) {
		this.uid = uid;
		this.nickName = nickName;
		this.updateTime = updateTime;
	}
	public long uid;
	public String nickName;
	public long updateTime;

}
