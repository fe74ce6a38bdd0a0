package com.obrilia.android.database;

/**
 * The write that a {@link DBOperateAsyncListener} is told about.
 */
public enum DatabaseOptionType {
	INSERT, REPLACE, UPDATE
}
