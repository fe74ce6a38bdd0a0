/*
 * Static helpers for chat sessions: most methods fetch SessionDao from CocoDBFactory and quietly
 * skip the call when it is null. The date methods turn a millisecond timestamp into a label on a
 * TextView, in the locale from LanguageSettingHelper. getAddFriendMsg builds the text shown when a
 * contact joins, and the last two methods send local broadcasts using this class's action
 * constants.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.braranor.cocovoice.utils.PhoneFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionHelper {
    /**
     * Action strings for the Intents that refreshSession and smoothDisappearRateSoma send through
     * CocoLocalBroadcastUtil.
     */
    public static final String ACTION_REFRESHSESSION = "action_refreshsession";
    public static final String ACTION_SMOOTHDISAPPEARRATESOMA = "action_smoothdisappearratesoma";


    public static void clearHistory(String sessionid, int sessionType) {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();
        if (dao != null) dao.clearSession(sessionid, sessionType);
    }

    public static boolean isAlwaysOnTop(String sessionid, int sessionType) {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();
        if (dao != null)
            return dao.isAlwaysOnTop(sessionid, sessionType);
        return false;
    }

    public static void setAlwaysOnTop(String sessionid, int sessionType, boolean isOnTop) {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();
        if (dao != null) dao.setAlwaysOnTop(sessionid, sessionType, isOnTop);
    }

    /**
     * With a DAO present, removes both the session row and its messages; neither happens without
     * one.
     */
    public static void deleteSession(String sessionid, int sessionType) {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();
        if (dao != null) {
            dao.deleteSession(sessionid, sessionType);
            ChatMessageHelper.deleteMessages(sessionid, sessionType);
            // type 2: public account session
            if (sessionType == 2)
                sortAndUpdatePublicAccountSession();
        }
    }

    public static void sortAndUpdatePublicAccountSession() {
    }

    /**
     * Returns the session's name, or null if no session is found.
     */
    public static String getSessionName(String sessionId, int type) {
        SessionModel session = SessionUtil.getSession(type, sessionId);
        return session != null ? session.getSessionName() : null;
    }



    public static void saveSession(SessionModel model) {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();
        if (dao != null)
            dao.saveSession(model);
    }


    /**
     * Sets a message timestamp label by comparing it with the day boundary that
     * HelperFunc.getZeroTime gives for the current server time.
     */
    public static void setDateString(TextView tv, long time) {
        Locale timeLocale = LanguageSettingHelper.getInstance().getTimeLocale();
        Date now = new Date(time);
        Date today = new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        today = HelperFunc.getZeroTime(today);
        BabaApplication.getAppContext();
        // Negative diff means the time is before that boundary. For example, 22:00 two days ago
        // gives diff of minus 26 hours: that is past the 24-hour yesterday window but inside the
        // 6-day weekday window, so the weekday name is shown.
        long diff = now.getTime() - today.getTime();
        // Times at or after the boundary, future times included, show only the clock time, in
        // 24-hour or 12-hour form as LastSeenTimeManager says.
        if (diff >= 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(LastSeenTimeManager.isFormat24()
                    ? "HH:mm" : "h:mm a", timeLocale);
            String txt = sdf.format(now);
            tv.setText(txt);
        } else if ((long) 1000 * 3600 * 24 + diff >= 0) {
            tv.setText(R.string.yesterday);
        } else if (-diff < (long) 1000 * 3600 * 24 * 6) {
            tv.setText(LastSeenTimeManager.getDayOfWeek(now));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", timeLocale);
            String txt = sdf.format(now);
            tv.setText(txt);
        }

    }

    /**
     * Shows only year and month, such as 2-digit month after a 4-digit year, for grouping
     * pictures.
     */
    public static void setPicDate(TextView tv, long time) {
        Locale timeLocale = LanguageSettingHelper.getInstance().getTimeLocale();
        Date now = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", timeLocale);
        String txt = sdf.format(now);
        tv.setText(txt);
    }


    /**
     * The false argument is passed straight to loadAllSession; the result is null when no DAO is
     * available.
     */
    public static List<SessionModel> loadAll() {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();

        List<SessionModel> list = null;
        if (dao != null) {
            list = dao.loadAllSession(false);
        }
        return list;
    }

    public static List<Long> getGroupsInSession() {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();

        List<Long> list = null;
        if (dao != null) {
            list = dao.listSessionIds();
        }
        return list;
    }

    /**
     * Reads through SessionDao directly, while getSessionName goes through SessionUtil.getSession
     * with its arguments in the other order.
     */
    public static SessionModel getSessionModel(int sessionType, String sessionId) {
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();

        SessionModel model = null;
        if (dao != null) {
            model = dao.getSession(sessionType, sessionId);
        }
        return model;
    }

    /**
     * Always returns a list, empty when the DAO or its session list is missing, and collects the
     * uid of each single-chat session.
     */
    public static List<Long> getAllP2pSessionUid() {
        List<Long> list = new ArrayList<Long>();
        SessionDao dao = CocoDBFactory.getInstance().getSessionDao();
        if (dao != null) {
            List<SessionModel> sessionList = dao.loadAllSession(false);
            if (sessionList != null) {
                for (SessionModel sessionModel : sessionList) {
                    // type 0: single (p2p) chat
                    if (sessionModel.getSessionType() == 0) {
                        list.add(sessionModel.getUid());
                    }
                }
            }
        }

        return list;
    }


    /**
     * Uses the user's display name, or else the uid formatted as a phone number with a leading
     * plus. A null result becomes an empty string, which is then put into the baba_joinsoma
     * resource text.
     */
    public static String getAddFriendMsg(long uid, boolean isNotification) {
        UserModel user = UserHelper.getUserModel(uid);
        String nickName = "";
        if (user != null) {
            nickName = user.getDisplayName();
        } else {
            nickName = PhoneFormatUtils.getFormatPhone(null, "+" + uid);
        }

        if (nickName == null) {
            nickName = "";
        }
        String msg = "";
        Context context = BabaApplication.getAppContext();
        msg = context.getString(R.string.baba_joinsoma);
        if (!TextUtils.isEmpty(nickName)) {
            msg = String.format(msg, nickName);
        } else {
            msg = String.format(msg, "");
        }
        return msg;
    }

    /**
     * Delegates to the P2P chat service to store the first received system text message for that
     * uid at the given time.
     */
    public static void updateSessionByMatchFriend(long uid, long timeStamp) {
        CocoBizServiceMgr.getP2PChatMessageService().saveFirstRecvSysTextMessage(uid, timeStamp);
    }

    public static void refreshSession() {

        CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(ACTION_REFRESHSESSION));
    }

    public static void smoothDisappearRateSoma() {
        CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(ACTION_SMOOTHDISAPPEARRATESOMA));
    }


}
