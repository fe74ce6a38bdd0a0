/*
 * Runs loadData from the refresh loop, but caps how many runs happen in a window measured on
 * server time. The window start and the run count are read from settings when the object is built
 * and written back on each change. Because of this, a new instance keeps counting from the stored
 * values. Once past the cap, each run first blocks for a fixed wait and then loads anyway.
 */
package com.braranor.cocovoice.activity.base;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.helper.SettingHelper;

/**
 * 限定一天 不超过200次
 * 每次读取数据 都存储 当前服务器时间 和读取次数，用于触发sleep
 * 
 *
 */
public abstract class AbstractTaskThreadLimitCount extends AbstractRefreshUIThread {

	private final String logTag = getClass().getSimpleName();
    private int maxLoopCount=200;
    /**
     * 60 * 60000 = 3,600,000 ms, or one hour.
     */
    private int waitMillis=60*60000;
    private Object waitLock=new Object();
    /**
     * 1000*60*60*24 = 86,400,000 ms, or one day.
     */
    private int resetIntervalMillis=1000*60*60*24;
    private String settingKey=getClass().getSimpleName();
    private long startTime=SettingHelper.getAbstractThreadLimitCountStartTime(settingKey);
    private int loopCount=SettingHelper.getAbstractThreadLimitCountLoopCount(settingKey);

    protected AbstractTaskThreadLimitCount() {
    }

    protected final void loadUIData() {
    	long mstime=BabaAppRuntime.getInstance().getServerTimeMillisecond();
    	// Math.abs also starts a new window when server time falls behind startTime by more than
    	// the interval.
    	if ((Math.abs(mstime-startTime))>resetIntervalMillis) {
			//重置
    		loopCount=0;
    		startTime=mstime;
    		SettingHelper.setAbstractThreadLimitCountStartTime(settingKey,startTime);
    		SettingHelper.setAbstractThreadLimitCountLoopCount(settingKey, loopCount);
			AZusLog.e(logTag,"loopCount limit sleep. "+"loopCount ="+loopCount);
		}
        // This is checked before the increment, so with the default cap the runs at counts 0 to
        // 200 go straight through and the 202nd run waits.
        if(loopCount>maxLoopCount){
        	AZusLog.e(logTag,"loopCount limit sleep. "+"loopCount ="+loopCount);
        	synchronized (waitLock) {
        		try{
        			waitLock.wait(waitMillis);
        		}
        		catch(Exception ex){
        			AZusLog.e(logTag, ex);
        		}
        	}
        }

        loopCount++;
        AZusLog.e(logTag,"load");
        SettingHelper.setAbstractThreadLimitCountLoopCount(settingKey, loopCount);
        loadData();
    }

    protected abstract void loadData();

	public void setLoop_count_perday(int loop_count_perday) {
		this.maxLoopCount = loop_count_perday;
	}

	public void setTime_sleep(int time_sleep) {
		this.waitMillis = time_sleep;
	}

    public void setTime_interval(int interval) {
    	 this.resetIntervalMillis = interval;
 	}
}
