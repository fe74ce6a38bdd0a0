/*
 * Keeps a last-read row id for each session tag.
 */
package com.braranor.cocovoice.dao;

public interface SessionLastReadDao extends CocoBaseDao {
	public long getSessionLastReadRow(String sessionTag);
	public void saveSessionLastReadRow(String sessionTag, long rowId);
}
