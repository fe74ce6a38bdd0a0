/*
 * Holds a first and last id and a first and last time as boxed values, so each is null until its
 * setter is called. It has only getters and setters.
 */
package com.braranor.cocovoice.activity.state;

public class ActivityCounters {
	private Integer firstId;

	private Integer lastId;

	private Long firstTime;

	private Long lastTime;

	public ActivityCounters() {
	}

	public Integer getFirstId() {
		return firstId;
	}

	public void setFirstId(Integer firstId) {
		this.firstId = firstId;
	}

	public Integer getLastId() {
		return lastId;
	}

	public void setLastId(Integer lastId) {
		this.lastId = lastId;
	}

	public Long getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(Long firstTime) {
		this.firstTime = firstTime;
	}

	public Long getLastTime() {
		return lastTime;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}
}
