/*
 * Keeps a timed retry table of pending ResendWork items, keyed by row id, and keeps re-running
 * their doResendWork until they are removed or, for RtcChatMessage, until they expire. A Timer
 * calls checkAndResend once a second on its own thread. requeueTask and finishTask pass their map
 * changes to a dedicated HandlerThread, and the other methods change the map on the caller's
 * thread. Every read and write of resendMap happens while synchronized on the manager itself.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.bizlogicservice.ResendTaskQueue;
import com.braranor.cocovoice.bizlogicservice.ResendWork;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ResendManager implements ResendTaskQueue {
	private Handler handler;

	/**
	 * Bookkeeping for one row id. lastSendTime is set only when the record is first created, so it
	 * marks the first enqueue rather than the latest send.
	 */
	private final class ResendRecord {
		private long lastSendTime;
		private long nextResendTime;
		private ResendWork message;
		private boolean sending;

		public long getLastSendTime() {
			return lastSendTime;
		}

		public void setLastSendTime(long lastSendTime) {
			this.lastSendTime = lastSendTime;
		}

		private boolean isSending() {
			return sending;
		}

		private void setSending(boolean sending) {
			this.sending = sending;
		}

		private long getNextResendTime() {
			return nextResendTime;
		}

		private void setNextResendTime(long nextResendTime) {
			this.nextResendTime = nextResendTime;
		}

		private ResendWork getMessage() {
			return message;
		}

		private void setMessage(ResendWork message) {
			this.message = message;
		}
	}

	/**
	 * The catch matters because a TimerTask that throws cancels its whole Timer, which would stop
	 * every later check.
	 */
	private final class ResendTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				checkAndResend();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private HashMap<Long, ResendRecord> resendMap = new HashMap<Long, ResendRecord>();
	private Timer timer = null;

	public ResendManager() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new ResendTimerTask(), 1000, 1000);
		HandlerThread thread = new HandlerThread("changeresendable");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public void addTask(ResendWork task) {
		// Example: at server time 100000, an RtcChatMessage is first due at 101200 and any other
		// work at 105000.
		int timeout = 5000;
		if (task instanceof RtcChatMessage) {
			timeout = 1200;
		}

		long resendTime = SessionManager.getInstance().getServerTime()
				+ timeout;
		synchronized (this) {
			ResendRecord record = resendMap.get(task.getRowid());
			// Re-adding a known row id only pushes back its due time and clears the sending flag.
			// The stored work object and lastSendTime stay as they were.
			if (record != null) {
				record.setNextResendTime(resendTime);
				record.setSending(false);
			} else {
				record = new ResendRecord();
				record.setMessage(task);
				record.setNextResendTime(resendTime);
				record.setLastSendTime(SessionManager.getInstance()
						.getServerTime());
				record.setSending(false);
				resendMap.put(task.getRowid(), record);
			}
		}
	}

	@Override
	public void requeueTask(final ResendWork task) {
		// Runs addTask later on the handler thread, so the map has not changed yet when this
		// method returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				addTask(task);
			}
		});
	}

	@Override
	public void removeTask(ResendWork task) {
		synchronized (this) {
			resendMap.remove(task.getRowid());
		}
	}

	@Override
	public void finishTask(final ResendWork task) {
		// Drops the record through removeTask on the handler thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeTask(task);
			}
		});
	}

	@Override
	public void clearTasks() {
		synchronized (this) {
			// Swaps in a fresh map under the lock instead of emptying the old one.
			resendMap = new HashMap<Long, ResendRecord>();
		}
	}

	private boolean isExpired(final ResendRecord rec) {
		ResendWork work = rec.getMessage();
		boolean retval = false;

		// RTC messages give up after 60 seconds or more than 20 retries
		if (work instanceof ChatMessageModel) {
			ChatMessageModel message = (ChatMessageModel) work;
			if (message instanceof RtcChatMessage) {
				retval = SessionManager.getInstance().getServerTime()
						- rec.getLastSendTime() > 60000
						|| message.getRetryCount() > 20;
			}
		}
		return retval;
	}

	private void checkAndResend() {
		final ArrayList<ResendRecord> expired = new ArrayList<ResendRecord>();

		synchronized (this) {
			for (ResendRecord rec : resendMap.values()) {
				if (isExpired(rec)) {
					expired.add(rec);
				}
			}

			// Removal is done in a second loop because removing from a HashMap while iterating its
			// values throws ConcurrentModificationException.
			for (ResendRecord rec : expired) {
				ResendWork message = rec.getMessage();
				resendMap.remove(message.getRowid());
			}
		}
		synchronized (this) {
			// Due records are resent; RTC messages are resent every 5 seconds
			// even while still sending.
			long now = SessionManager.getInstance().getServerTime();

			for (ResendRecord rec : resendMap.values()) {
				// A non-RTC record is sent once and then stays blocked by its sending flag until
				// addTask clears it. An RTC record is sent whenever it is due and then rescheduled
				// five seconds ahead.
				if (rec.getNextResendTime() <= now
						&& ((rec.getMessage() instanceof RtcChatMessage) || ((false == rec
								.isSending())))) {
					// doResendWork runs on the timer thread while the lock on the manager is held.
					resend(rec);
					if (rec.getMessage() instanceof RtcChatMessage) {
						rec.setNextResendTime(5000 + now);
					}
				}
			}
		}
	}

	private void resend(ResendRecord rec) {
		rec.setSending(true);
		ResendWork work = rec.getMessage();
		if (work != null) {
			work.doResendWork();
		}
	}
}
