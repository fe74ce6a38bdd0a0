package com.obrilia.android.offlinesync;

/**
 * Rebuilds a stored task from its name, id and data.
 */
public interface IOfflineRunTaskFactory {

	IOfflineRunTask makeTask(String taskName, String taskId, String data);
}
