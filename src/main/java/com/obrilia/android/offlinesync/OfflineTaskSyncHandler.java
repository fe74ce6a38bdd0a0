package com.obrilia.android.offlinesync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.util.AZusIntentConstant;
import com.obrilia.android.util.AZusLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs queued offline tasks one at a time on the given looper. Each message with what=1 triggers
 * one pass. taskList keeps the run order and taskMap indexes the same entries by task id string,
 * so both are changed together under the handler's lock.
 */
public class OfflineTaskSyncHandler extends Handler {

	private boolean bClosed = false;
	private LinkedList<OfflineSyncTaskData> taskList = new LinkedList<OfflineSyncTaskData>();
	private HashMap<String, OfflineSyncTaskData> taskMap = new HashMap<String, OfflineSyncTaskData>();
	private DatabaseManager dbManager;

	private int tryCount = 0;
	private boolean bTaskDelaying = false;
	private int lastPosition = 0;
	private IOfflineRunTaskFactory taskFactory;
	private AtomicLong idCounter;
	private MyBroadcastReceiver receiver;

	int netCommType;

	public OfflineTaskSyncHandler(Looper loopper,
			IOfflineRunTaskFactory taskFactory) {
		super(loopper);
		this.taskFactory = taskFactory;
		this.idCounter = new AtomicLong();
		long lastId = idCounter.get();
		this.receiver = new OfflineTaskSyncHandler.MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				AZusIntentConstant.ACTION_NETWORK_CHANGE);
		LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).registerReceiver(receiver, intentFilter);
		netCommType = ApplicationHelper.getCommType();
	}

	public void recycle() {
		this.bClosed = true;
		LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).unregisterReceiver(this.receiver);
		closeDB();
	}

	/**
	 * Any failure is caught here, including a manager that was never loaded, so dbManager always
	 * ends up null.
	 */
	void closeDB() {
		try {
			this.dbManager.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		dbManager = null;
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

		}

	}

	@SuppressWarnings("unchecked")
	public void loadFromDB(DatabaseManager dbManager) {
		this.dbManager = dbManager;
		List<OfflineSyncTaskData> taskDataList = null;
		try {
			// All-null arguments load every stored row. If the select fails, the queue stays
			// empty.
			taskDataList = dbManager.select(OfflineSyncTaskData.class, null,
					null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (taskDataList != null) {
			this.taskList.addAll(taskDataList);
			Iterator<OfflineSyncTaskData> taskIterator = this.taskList
					.iterator();
			while (taskIterator.hasNext()) {
				OfflineSyncTaskData task = taskIterator.next();
				// Stored rows hold only name, id and data, so each one's runnable is rebuilt
				// through the factory.
				task.setTask(this.taskFactory.makeTask(task.getTaskname(),
						task.getTaskId() + "", task.getData()));
				this.taskMap.put(task.getTaskId() + "", task);
			}
		}
	}

	public String addNewTask(IOfflineRunTask task) {
		String taskId = "";

		return taskId;
	}

	public void updateTask(IOfflineRunTask task) {

	}

	public void delTask(String taskId) {
		OfflineSyncTaskData task = null;
		synchronized (this) {
			task = this.taskMap.remove(taskId);
			if (task == null) {
				return;
			}
			this.taskList.remove(task);
		}
		if (this.dbManager != null) {
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// After recycle() sets bClosed, pending messages do nothing and schedule nothing more.
		if (bClosed) {
			return;
		}

		// no network: check again later
		if (this.netCommType == 0) {
			this.sendEmptyMessageDelayed(1, 30 * 1000);
			this.bTaskDelaying = true;
			return;
		}

		try {
			processNewTask(msg);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Reached only when processNewTask threw, so the queue is retried after 3 seconds.
		this.sendEmptyMessageDelayed(1, 3000);
	}

	void processNewTask(Message msg) {
		OfflineSyncTaskData task = null;
		synchronized (this) {
			if (this.taskList == null || this.taskList.isEmpty()) {
				bTaskDelaying = false;
				return;
			}
			// Scans from the head for the first task whose isDelayRunAndContinue() is false.
			// lastPosition counts the tasks skipped, so a failed task is put back at the same
			// place.
			this.lastPosition = 0;
			Iterator<OfflineSyncTaskData> taskIterator = this.taskList
					.iterator();
			while (taskIterator.hasNext()) {
				task = taskIterator.next();
				if (task.getTask().isDelayRunAndContinue()) {
					task = null;
					this.lastPosition++;
				} else {
					break;
				}
			}

			// Every queued task asked to wait, so the queue is polled again in 5 seconds.
			if (task == null) {
				bTaskDelaying = false;
				lastPosition = 0;

				this.sendEmptyMessageDelayed(1, 5000);
				return;
			}

			this.taskList.remove(task);
			this.taskMap.remove("" + task.getTaskId());
			bTaskDelaying = false;
		}

		int taskTryCount = task.getTask().getRetryCount();
		if (taskTryCount <= 0) {
			// A task reporting a retry count of zero or less gets 5 attempts.
			taskTryCount = 5;
		}

		// tryCount belongs to the handler, not the task. It is reset on success and on give-up.
		++this.tryCount;
		boolean success = false;

		try {
			success = task.getTask().run();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (success) {
			if (this.dbManager != null) {
				this.tryCount = 0;
				this.sendEmptyMessage(1);
			}
		} else {
			// The task was already removed from both collections, so giving up simply drops it and
			// moves straight to the next one.
			if (this.tryCount >= taskTryCount) {
				this.tryCount = 0;
				this.sendEmptyMessage(1);
				AZusLog.e("OfflineTaskSync", "taskId=" + task.getTaskId() + " ,tryCount="
						+ taskTryCount + " is exceed limit, give up now");
				return;
			}

			synchronized (this) {
				String taskId = task.getTaskId() + "";
				// If a task with the same id was queued while this one ran, its data is merged in
				// through mergeOp and this task takes its place.
				if (!this.taskMap.containsKey(taskId)) {
					this.taskList.add(Math.min(this.lastPosition, this.taskList.size()), task);
					this.taskMap.put(taskId, task);
				} else {
					OfflineSyncTaskData t = this.taskMap.remove(taskId);
					this.taskList.remove(t);
					task.setData(task.getTask().mergeOp(t.getData()));
					this.taskList.add(Math.min(this.lastPosition, this.taskList.size()), task);
					this.taskMap.put(taskId, task);
					if (this.dbManager != null) {
					}
				}
				this.bTaskDelaying = true;
			}
			// exponential backoff, capped at 2^5 seconds
			int delay = (int) (1000D * Math.pow(2.0D, Math.min(this.tryCount, 5)));
			// With the default limit of 5, retries wait 2, 4, 8 and 16 seconds before the fifth
			// failure gives up.
			this.sendEmptyMessageDelayed(1, delay);
		}
	}
}
