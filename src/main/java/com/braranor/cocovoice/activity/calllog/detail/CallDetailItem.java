/*
 * List row for the call-detail screen that shows one call, taken from either an RTC voice/video
 * message or a walkie-talkie log; each constructor sets just one of the two sources. createView
 * registers the four child views in the ViewCache, and bindView reads them back to set the
 * direction icon, type label, status or duration text and time from whichever source is present.
 * formatTime turns a timestamp into a today, yesterday, weekday or full-date label, measured
 * against the start of the current server day.
 */
package com.braranor.cocovoice.activity.calllog.detail;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CallDetailItem extends CallDetailBaseItem {
	private RtcChatMessage rtcMessage;
	private BibiCallFullLogModel walkieLog;

	public CallDetailItem(RtcChatMessage message) {
		this.rtcMessage = message;
	}

	public CallDetailItem(BibiCallFullLogModel walkieCallLog) {
		this.walkieLog = walkieCallLog;
	}

	/**
	 * Prefers the RTC message's row id, then the walkie log's; a row with neither source returns
	 * 0.
	 */
	public long getRowId(){
		if(rtcMessage != null)
			return rtcMessage.getRowid();
		if(walkieLog != null)
			return walkieLog.getRowid();
		return 0;
	}
	
    @Override
    public View createView(Context context,ViewCache viewCache, int position, ViewGroup parent) {
    	View v = super.createView(context,viewCache,position,parent);
    	viewCache.setViewFor(v, R.id.item_call_type_img);
    	viewCache.setViewFor(v, R.id.item_call_type_tv);
    	viewCache.setViewFor(v, R.id.item_call_time);
    	viewCache.setViewFor(v, R.id.item_call_duration);
		return v;
	}

	@Override
	public void bindView(ViewCache viewCache, int position, View convertView,
			ViewGroup parent) {
    	ImageView typeImg = (ImageView) viewCache.getView2(R.id.item_call_type_img);
    	TextView typeTv = (TextView)viewCache.getView2(R.id.item_call_type_tv);
        TextView timeTv = (TextView) viewCache.getView2(R.id.item_call_time);
        TextView durationTv = (TextView) viewCache.getView2(R.id.item_call_duration);
    	if(rtcMessage != null) {
    		boolean isIncoming = false;
    		// A call counts as incoming whenever its sender is not the current user.
    		isIncoming = (rtcMessage.getFromuid() != AppUtils.getMyUid());
    		if (isIncoming) {
    			// A negative duration marks a missed incoming call; zero or more shows the
    			// incoming icon.
    			if (rtcMessage.getDuration() >= 0) {
    				typeImg.setImageResource(R.drawable.ic_groupcall_incoming);
    			} else {
    				typeImg.setImageResource(R.drawable.ic_groupcall_missed);
    			}
    		} else {
    			typeImg.setImageResource(R.drawable.ic_groupcall_outgoing);
    		}
    		
    		// An RTC type of 1 gets the video-call title; any other value gets the voice-call
    		// title.
    		typeTv.setText(rtcMessage.getRtcType() == 1?R.string.send_videocall_title:R.string.send_voicecall_title);
    		// Both a negative duration and a zero-length rejected call get a status word instead
    		// of a duration. An incoming, unrejected call with duration -1 shows missed; an
    		// outgoing call with duration 0 that was rejected shows cancelled. An incoming
    		// rejected call with duration 0 keeps the incoming icon but shows cancelled.
    		if (rtcMessage.getDuration() < 0 || (rtcMessage.getDuration() == 0 && rtcMessage.isReject())) {
    			if(isIncoming && !rtcMessage.isReject()){
    				durationTv.setText(R.string.voip_missed);// 未接
    			}else{
    				durationTv.setText(R.string.baba_calls_cancelled);
    			}
    		}else{
                durationTv.setText(VoipManager.formatDuration(rtcMessage.getDuration()));
    		}
    		
    		
            timeTv.setText(formatTime(rtcMessage.getMsgtime()));
    	}
    	
		// This is a separate if, not an else, so if both sources were set, the walkie values would
		// overwrite the RTC ones.
		if (walkieLog != null) {
			if (!walkieLog.isOutGo()) {
				if (walkieLog.getActioned() == 1) {
					typeImg.setImageResource(R.drawable.ic_walkie_talkie_missed);
				} else {
					typeImg.setImageResource(R.drawable.ic_walkie_talkie_incoming);
				}
			} else {
				typeImg.setImageResource(R.drawable.ic_walkie_talkie_outgoing);
			}
			
			typeTv.setText(R.string.sem_name);
			// The cancelled check runs before the missed check. A log with actioned 1 whose room
			// is rejected therefore shows the missed icon but the cancelled text.
			if (walkieLog.getActioned() == 4 || walkieLog.getActioned() == 3 || BibiTalkManager.isRoomRejected(walkieLog.getRoomId())) {
			    durationTv.setText(R.string.sem_cancelled);
			}else if (walkieLog.getActioned() == 1) {
                durationTv.setText(R.string.sem_missed);
            }else{
            	// The walkie status reads as ongoing only when this log's room id equals the room
            	// held in the call state manager; otherwise it reads as ended.
            	if(walkieLog.getRoomId() == CallStateManager.getInstance().getWalkieTalkState()){
            	   durationTv.setText(R.string.sem_ongoing);
            	}else{
            		durationTv.setText(R.string.sem_ended);
            	}
            }
            timeTv.setText(formatTime(walkieLog.getCreated()));
		}

	}
	
    private static String formatTime(long time) {
        // A zero timestamp gives an empty string, so the time view is cleared.
        if (time == 0) {
            return "";
        }
        Context context = BabaApplication.getAppContext();
        Locale locale = LanguageManager.getInstance().getLocale();
        Date newDate = new Date(time);
        // The day boundary comes from server time, not the device clock, so a device clock that is
        // set wrong does not move the today and yesterday labels.
        Date today0 = AppUtils.getDayStart(new Date(SessionManager.getInstance().getServerTime()));
        long offset = newDate.getTime() - today0.getTime();

        String format;
        if (is24HourFormat()) {
            format = "HH:mm";
        } else {
            format = "h:mm a";
        }

        // A non-negative offset, including a time later than now, is labelled today.
        if (offset >= 0) {// 今天
            SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
            String tempTime = sdf.format(newDate);
            return context.getResources().getString(R.string.baba_today) + " "
                    + context.getResources().getString(R.string.baba_lastseen_at) + " " + tempTime;
        } else if (offset + 24 * 60 * 60 * 1000 >= 0) {// 前一天
            SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
            String tempTime = sdf.format(newDate);
            return context.getResources().getString(com.norlanex.mdt.R.string.yesterday) + " "
                    + context.getResources().getString(R.string.baba_lastseen_at) + " " + tempTime;
        } else {// 早于昨天
            // Older times within six days of today's start, under 518,400,000 ms, show the weekday
            // name. For example, 20:00 two days ago gives an offset of -28 hours, which falls in
            // this branch.
            if (-offset < 6 * 24 * 60 * 60 * 1000) { // 小于6天前
                SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
                String tempTime = sdf.format(newDate);
                return getDayOfWeekName(newDate) + " "
                        + context.getResources().getString(R.string.baba_lastseen_at) + " " + tempTime ;
            } else { // 大于6天
                 // Anything older shows only the date, with no time.
                 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
                return sdf.format(newDate);
            }
        }
    }
	
	/**
	 * A null setting follows the locale's default; any other value than "24" gives the 12-hour format.
	 */
	public static boolean is24HourFormat() {
	    String strTimeFormat = Settings.System.getString(BabaApplication.getAppContext().getContentResolver(),
	            Settings.System.TIME_12_24);
	    if (strTimeFormat == null) {
	        return android.text.format.DateFormat.is24HourFormat(BabaApplication.getAppContext());
	    }
	    return "24".equals(strTimeFormat);
	}
	
	public static String getDayOfWeekName(Date d) {
		String[] days = BabaApplication.getAppContext().getResources().getStringArray(R.array.day_of_week);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		
	    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is 0 to 6. This needs
	    // the day_of_week array to hold seven entries in that Sunday-first order.
	    return days[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.list_item_calldetail;
	}

}
