package com.obrilia.android.offlinesync;

/**
 * A piece of work that must reach the server and is retried until it does.
 */
public interface IOfflineRunTask {

	/**
	 * Runs the work; true when it is done.
	 */
	boolean run();

	/**
	 * True while the task wants to wait and let the tasks behind it run first.
	 */
	boolean isDelayRunAndContinue();

	/**
	 * How many times the task is tried before it is given up; 0 or less for the default.
	 */
	int getRetryCount();

	/**
	 * Merges the data of a newer task with the same id into this task's; returns the merged data.
	 */
	String mergeOp(String newerData);
}
