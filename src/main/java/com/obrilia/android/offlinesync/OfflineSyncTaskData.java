package com.obrilia.android.offlinesync;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * A queued offline task as it is stored: its name, id and data. The runnable task is rebuilt from
 * them.
 */
public class OfflineSyncTaskData extends BaseModel {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "taskId", canBeNull = false, unique = true)
	private long taskId;

	@DatabaseField(columnName = "taskname", canBeNull = false)
	private String taskname;

	@DatabaseField(columnName = "data")
	private String data;

	private transient IOfflineRunTask task;

	public long getTaskId() {
		return taskId;
	}

	public String getTaskname() {
		return taskname;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public IOfflineRunTask getTask() {
		return task;
	}

	public void setTask(IOfflineRunTask task) {
		this.task = task;
	}
}
