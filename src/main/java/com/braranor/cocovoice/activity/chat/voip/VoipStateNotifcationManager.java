/*
 * Broadcasts the elapsed call time each second while a call runs. startNotify starts a Timer only
 * when idle, so repeated calls keep the first start time and a single timer. cancel broadcasts the
 * end, stops the timer and returns to idle.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.content.Intent;

import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoipStateNotifcationManager{
	private static VoipStateNotifcationManager instance;
	long startTime;
	private Timer timer;
	private TimerTask timerTask;
	AtomicBoolean idle = new AtomicBoolean(true) ;
	
	public synchronized static VoipStateNotifcationManager getInstance(){
		
		if(instance==null){
			instance = new VoipStateNotifcationManager();
		}
		return instance;
	}
	
	private VoipStateNotifcationManager(){
		
	}
	
	public void startNotify(long startTime){
		if(idle.get()){
			this.startTime = startTime;
			startTimer();
		}
	}
	
	private void startTimer(){
		idle.set(false);
		timer = new Timer();
		timerTask = new TimerTask() {
		 @Override
		 public void run(){
			// A tick that runs after cancel has set idle sends nothing.
			if(!idle.get()){
				
				int timeDuration = VoipUtil.genDuration(startTime);
				// One second is taken off, with a floor of 0: a duration of 65 is shown as 64, and
				// 0 stays 0.
				timeDuration = timeDuration>0 ? timeDuration-1 : 0;
				String time = VoipUtil.secToTime(timeDuration);
				Intent intent= new Intent("voip_running_action");
				intent.putExtra("voip_running_time_key", time);
				
				CocoLocalBroadcastUtil.sendLocalBroadcast(intent) ;
			  }
			}
		};
		
		// The first tick runs at once and then every 1000 ms.
		timer.schedule(timerTask, 0l, 1000L);
	}
	
	
	public void cancel(){
		// The end broadcast is sent even if no timer was running.
		CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("voip_end_action"));
		
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(timerTask !=null){
			timerTask.cancel();
			timerTask= null;
		}
		
		idle.set(true);
	}

}
