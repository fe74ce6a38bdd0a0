/*
 * Keeps a table of pending Resendable items keyed by row id and retries them from a timer. Items
 * enter through addResendable, either directly or posted to a private handler thread, with a
 * deadline taken from server time. A Timer ticking once a second calls runResendCheck, which first
 * drops expired entries and then runs doResendWork on each entry whose deadline has passed. The
 * map is shared by caller threads, the handler thread and the timer thread, and every access to it
 * happens under the lock on this instance.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.bizlogicservice.ResendService;
import com.braranor.cocovoice.bizlogicservice.Resendable;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ResendServiceImpl implements ResendService {	
	/**
	 * The timer first fires one second after construction and then every second, so a deadline is
	 * acted on up to about a second late. The handler thread runs the *Post variants in the order
	 * they were posted.
	 */
	public ResendServiceImpl(){
		timer = new Timer();
		timer.scheduleAtFixedRate(new ResendTimerTask(), 1000, 1000);
		
		HandlerThread handlerThread = new HandlerThread("changeresendable");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	/**
	 * Keyed by getRowid(), so two resendables with the same row id share one entry rather than
	 * both being stored.
	 */
	private HashMap<Long, ResendEntry> mResendables = new HashMap<Long, ResendServiceImpl.ResendEntry>();
	private Timer timer = null;
	private Handler handler = null;
	
	@Override
	public void addResendable(Resendable resendable) {
		// The deadline is server time plus 5000 ms, or plus 1200 ms for an RtcChatMessage. For
		// example, an RtcChatMessage added at server time 10000 becomes due at 11200 and is picked
		// up by the first tick at or after that.
		int delaylength = 5000;
		if( resendable instanceof RtcChatMessage){
			delaylength = 1200;
		}
		long deadline = BabaAppRuntime.getInstance().getServerTimeMillisecond() + delaylength;
		
		synchronized (this) {
			ResendEntry resendEntry = mResendables.get(resendable.getRowid());
			// For a known row id only the deadline and sent flag are reset. The stored resendable
			// and addTime stay from the first add, so re-adding does not restart the 60 s expiry
			// window.
			if(resendEntry != null){
				resendEntry.setDeadline(deadline);
				resendEntry.setSent(false);
			}else{
				resendEntry = new ResendEntry();
				resendEntry.setResendable(resendable);
				resendEntry.setDeadline(deadline);
				resendEntry.setAddTime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
				resendEntry.setSent(false);
				mResendables.put(resendable.getRowid(), resendEntry);
			}
			
		}
	}

	@Override
	public void addResendablePost(final Resendable resendable) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				addResendable(resendable);
				
			}
		});
	}
	
	@Override
	public void removeResendable(Resendable resendable) {
		synchronized (this) {
			this.mResendables.remove(resendable.getRowid());
		}
	}

	@Override
	public void removeResendable(long rowid) {
		synchronized (this) {
			this.mResendables.remove(rowid);
		}
	}
	
	@Override
	public void removeResendablePost(final Resendable resendable) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				removeResendable(resendable);
				
			}
		});
		
	}

	@Override
	public void clearAll() {
		synchronized (this) {
			// Swaps in a new map instead of clearing the old one. The timer only reads the field
			// under the same lock, so it sees either the old map or the new one.
			this.mResendables = new HashMap<Long, ResendEntry>();
		}
	}

	private final class ResendEntry {
		private boolean sent;
		private long deadline;
		private Resendable resendable;
		private long addTime;
		
		public long getAddTime() {
			return addTime;
		}
		public void setAddTime(long addTime) {
			this.addTime = addTime;
		}
		private boolean isSent() {
			return sent;
		}
		private void setSent(boolean sent) {
			this.sent = sent;
		}
		private long getDeadline() {
			return deadline;
		}
		private void setDeadline(long deadline) {
			this.deadline = deadline;
		}
		
		private Resendable getResendable() {
			return resendable;
		}
		
		private void setResendable(Resendable resendable) {
			this.resendable = resendable;
		}
		
		
		
	}
	private final class ResendTimerTask extends TimerTask {

		@Override
		public void run() {
			// Exceptions are caught here because one escaping a TimerTask ends the java.util.Timer
			// thread, which would stop every later check.
			try {
				runResendCheck();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only RtcChatMessage entries can expire. They expire once more than 60000 ms have passed
	 * since addTime or retryCount exceeds 20. Every other type stays until it is removed or
	 * cleared.
	 */
	private boolean isExpired(ResendEntry e) {
		Resendable resendable = e.getResendable();
		if (resendable instanceof ChatMessageModel) {
			ChatMessageModel chatMessage = (ChatMessageModel) resendable;
			//超过1分钟第不重发,或者重发次数超过20次, 就不再重发
			long curTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
			if ((chatMessage instanceof RtcChatMessage)) {
				if (curTime - e.getAddTime() > 60 * 1000 || chatMessage.getRetryCount() > 20) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void runResendCheck() {
		// Expired entries are collected first and removed in a second loop, because removing from
		// the map while iterating its values throws ConcurrentModificationException.
		final ArrayList<ResendEntry> deleteEntries = new ArrayList<ResendEntry>();
		// Find deleteable entries.
		synchronized (this) {
			for (ResendEntry e : mResendables.values()) {
				if (isExpired(e)) {
					deleteEntries.add(e);
				}
			}
			for (ResendEntry e : deleteEntries) {
				Resendable r = e.getResendable();
				mResendables.remove(r.getRowid());
			}
		}

		// Find entries to resend, and do so.
		synchronized (this) {
			// The two phases take the lock separately, so another thread can add or remove between
			// them. doResendWork runs while the lock is held, so add and remove calls wait until
			// every due entry has been handled.
			long curtime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
			for (ResendEntry e : mResendables.values()) {
				if (e.getDeadline() <= curtime) {
					// An RtcChatMessage is resent at every due deadline. Any other type is resent
					// once and then stays in the map with sent set until addResendable resets it.
					if ((e.getResendable() instanceof RtcChatMessage) || !e.isSent()) {
						doResend(e);
						if (e.getResendable() instanceof RtcChatMessage) {
							// Uses the curtime read at the start of the pass; for example, a pass
							// at 11200 makes the next attempt due at 16200.
							e.setDeadline(curtime + 5000);
						}
					}
				}
			}
		}
	}
	
	private void doResend(ResendEntry e) {
		// The sent flag is set before the work runs, so a resendable whose work throws still
		// counts as sent.
		e.setSent(true);
		doResendWork(e);
	}

	private void doResendWork(ResendEntry e) {
		Resendable r = e.getResendable();
		if (r != null) {
			r.doResendWork();
		}
	}
}
