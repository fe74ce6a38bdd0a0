/*
 * Wraps either an RtcChatMessage or a BibiCallFullLogModel as one row of the call detail list.
 * creatItemView stores the four row views in the holder, and drawItemView later fetches them by
 * the same ids, so creatItemView must run first for a given holder. drawItemView picks the icon,
 * call-type label, outcome text and time from whichever source is set. formatMsgTime then renders
 * that timestamp as today, yesterday, a weekday or a plain date, measured against the server
 * clock.
 */
package com.braranor.cocovoice.activity.calls.calldetail.item;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CallDetailItem extends CallDetailItemBase {
    /**
     * Each constructor sets only one of these two fields and leaves the other null;
     * getSortCompareKey and drawItemView null-check both.
     */
    private RtcChatMessage rtcMessage;
    private BibiCallFullLogModel bibiCallLog;

    public CallDetailItem(RtcChatMessage rtcMsg) {
        this.rtcMessage = rtcMsg;
    }

    public CallDetailItem(BibiCallFullLogModel bibiCallLog) {
        this.bibiCallLog = bibiCallLog;
    }

    /**
     * Returns the row id of the RTC message if present, otherwise that of the call log; it falls
     * back to 0 only when the constructor was given null.
     */
    public long getSortCompareKey() {
        if (this.rtcMessage != null) {
            return this.rtcMessage.getRowid();
        }
        if (this.bibiCallLog != null) {
            return this.bibiCallLog.getRowid();
        }
        return 0;
    }

    public int getItemLayout() {
        return R.layout.list_item_calldetail;
    }

    /**
     * Stores the four views in the holder right after the base class supplies the view, so
     * drawItemView can fetch them without searching the layout again.
     */
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.item_call_type_img);
        holder.set(view, R.id.item_call_type_tv);
        holder.set(view, R.id.item_call_time);
        holder.set(view, R.id.item_call_duration);
        return view;
    }

    /**
     * Each source has its own block; with the constructors as written only one block runs, so the
     * views are filled once per draw.
     */
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        ImageView img = (ImageView) holder.get(R.id.item_call_type_img);
        TextView callType = (TextView) holder.get(R.id.item_call_type_tv);
        TextView time = (TextView) holder.get(R.id.item_call_time);
        TextView duration = (TextView) holder.get(R.id.item_call_duration);
        boolean isIncoming;
        if (this.rtcMessage != null) {
            // The call counts as incoming whenever the sender uid differs from the current user's
            // id.
            if (this.rtcMessage.getFromuid() != HelperFunc.getUserId()) {
                isIncoming = true;
            } else {
                isIncoming = false;
            }
            if (isIncoming) {
                int iconRes;
                // For incoming calls a negative duration gives the missed icon, and zero or more
                // gives the incoming icon; outgoing calls always get the outgoing icon.
                if (this.rtcMessage.getDuration() < 0) {
                    iconRes = R.drawable.ic_groupcall_missed;
                } else {
                    iconRes = R.drawable.ic_groupcall_incoming;
                }
                img.setImageResource(iconRes);
            } else {
                img.setImageResource(R.drawable.ic_groupcall_outgoing);
            }
            // rtcType 1 selects the video-call title, and any other value shows the voice-call
            // title.
            callType.setText(this.rtcMessage.getRtcType() == 1 ? R.string.send_videocall_title : R.string.send_voicecall_title);
            // With a negative duration, or zero duration plus the reject flag, no talk time is
            // shown. Incoming calls that were not rejected read missed, and everything else reads
            // cancelled. For example, incoming with duration -1 and no reject gives missed, and
            // outgoing with duration 0 and reject gives cancelled. Zero duration without reject
            // falls to secToTime(0).
            if (this.rtcMessage.getDuration() < 0 || (this.rtcMessage.getDuration() == 0 && this.rtcMessage.isReject())) {
                if (isIncoming && !this.rtcMessage.isReject()) {
                    duration.setText(R.string.voip_missed);
                } else {
                    duration.setText(R.string.baba_calls_cancelled);
                }
            } else {
                duration.setText(VoipUtil.secToTime(this.rtcMessage.getDuration()));
            }
            time.setText(formatMsgTime(this.rtcMessage.getMsgtime()));
        }
        if (this.bibiCallLog != null) {
            isIncoming = !this.bibiCallLog.isOutGo();
            if (isIncoming) {
                int iconRes;
                // On incoming logs an actioned value of 1 picks the missed icon; any other value
                // picks the incoming icon.
                if (this.bibiCallLog.getActioned() == 1) {
                    iconRes = R.drawable.ic_walkie_talkie_missed;
                } else {
                    iconRes = R.drawable.ic_walkie_talkie_incoming;
                }
                img.setImageResource(iconRes);
            } else {
                img.setImageResource(R.drawable.ic_walkie_talkie_outgoing);
            }
            callType.setText(R.string.sem_name);
            // Cancelled takes priority: actioned 3 or 4, or a room BibiTalkManager reports as
            // rejected. Otherwise actioned 1 reads missed, a room matching the current calling
            // room reads ongoing, and anything else reads ended.
            if (this.bibiCallLog.getActioned() == 4 || this.bibiCallLog.getActioned() == 3 || BibiTalkManager.isRoomRejected(this.bibiCallLog.getRoomId())) {
                duration.setText(R.string.sem_cancelled);
            } else {
                if (this.bibiCallLog.getActioned() == 1) {
                    duration.setText(R.string.sem_missed);
                } else if (this.bibiCallLog.getRoomId() == SomaVoipManager.getInstance().getBibiCallingRoomId()) {
                    duration.setText(R.string.sem_ongoing);
                } else {
                    duration.setText(R.string.sem_ended);
                }
            }
            time.setText(formatMsgTime(this.bibiCallLog.getCreated()));
        }
    }

    /**
     * diffTimeZero is the message time minus the zero time that HelperFunc.getZeroTime derives
     * from the server clock. Take that zero time as T. A message 3 hours before T gives a diff of
     * -10,800,000, and adding 86,400,000 stays non-negative, so it reads yesterday. At T minus 2
     * days, 172,800,000 is below 518,400,000, so it reads as the weekday. At T minus 7 days,
     * 604,800,000 is not below it, so it reads as the date.
     */
    private static String formatMsgTime(long msgTime) {
        // A zero timestamp yields an empty string and leaves the time view blank.
        if (msgTime == 0) {
            return "";
        }
        Locale locale = LanguageSettingHelper.getInstance().getTimeLocale();
        Date msgDate = new Date(msgTime);
        // Day boundaries follow the server's clock rather than the device's.
        Date caDate = new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        Date zeroTimeDate = HelperFunc.getZeroTime(caDate);
        long diffTimeZero = msgDate.getTime() - zeroTimeDate.getTime();
        SimpleDateFormat sdf;
        String time;
        // The 24-hour and 12-hour branches differ only in the time pattern, HH:mm versus h:mm a.
        // The date-only fallback is the same in both.
        if (isFormat24()) {
            sdf = new SimpleDateFormat("HH:mm", locale);
            if (diffTimeZero >= 0) {
                time = sdf.format(msgDate);
                return BabaApplication.getAppContext().getResources().getString(R.string.baba_today) + " " + BabaApplication.getAppContext().getResources().getString(R.string.baba_lastseen_at) + " " + time;
            } else if (86400000 + diffTimeZero >= 0) {
                time = sdf.format(msgDate);
                return BabaApplication.getAppContext().getResources().getString(R.string.yesterday) + " " + BabaApplication.getAppContext().getResources().getString(R.string.baba_lastseen_at) + " " + time;
            } else if (-diffTimeZero < 518400000) {
                String time2 = sdf.format(msgDate);
                return getDayOfWeek(msgDate) + " " + BabaApplication.getAppContext().getResources().getString(R.string.baba_lastseen_at) + " " + time2;
            } else {
                // Older messages show only a year-month-day date, with no "at" or clock time.
                sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
                return sdf.format(msgDate);
            }
        }
        // Reached whenever the system setting is anything other than "24", including when it is
        // unset.
        sdf = new SimpleDateFormat("h:mm a", locale);
        if (diffTimeZero >= 0) {
            time = sdf.format(msgDate);
            return BabaApplication.getAppContext().getResources().getString(R.string.baba_today) + " " + BabaApplication.getAppContext().getResources().getString(R.string.baba_lastseen_at) + " " + time;
        } else if (86400000 + diffTimeZero >= 0) {
            time = sdf.format(msgDate);
            return BabaApplication.getAppContext().getResources().getString(R.string.yesterday) + " " + BabaApplication.getAppContext().getResources().getString(R.string.baba_lastseen_at) + " " + time;
        } else if (-diffTimeZero < 518400000) {
            String day_str = getDayOfWeek(msgDate);
            return day_str + " " + BabaApplication.getAppContext().getResources().getString(R.string.baba_lastseen_at) + " " + sdf.format(msgDate);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
            return sdf.format(msgDate);
        }
    }

    public static boolean isFormat24() {
        // Only the exact string "24" selects the 24-hour clock, so a null or "12" value gives the
        // 12-hour format.
        if ("24".equals(Settings.System.getString(BabaApplication.getAppContext().getContentResolver(), "time_12_24"))) {
            return true;
        }
        return false;
    }

    public static String getDayOfWeek(Date date) {
        String[] day_arr = BabaApplication.getAppContext().getResources().getStringArray(R.array.day_of_week);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the day_of_week array resource
        // must hold seven names with Sunday first.
        return day_arr[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
