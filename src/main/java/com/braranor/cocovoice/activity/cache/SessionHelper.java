/*
 * Static helpers for chat sessions. Reads and writes go to the session DAO from DaoManager, and
 * they return null, an empty list, or do nothing when it is unavailable. Pin, mute and hide
 * options go to the message service with an option index. Time labels are formatted against the
 * start of today in server time. Refresh requests are sent as local broadcasts.
 */
package com.braranor.cocovoice.activity.cache;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.norlanex.mdt.R;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionHelper {
    
    public static void setSessionPinned(String sessionId, int sessionType, boolean pinned) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return;
        }
        dao.setPinned(sessionId, sessionType, pinned);
    }

    public static void deleteSession(String sessionId, int sessionType) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return;
        }
        // The session row is removed before its messages are deleted.
        dao.removeSession(sessionId, sessionType);
        ChatMessageSender.deleteSessionMessages(sessionId, sessionType);
        if (sessionType == 2) {
            onSessionChanged();
        }
    }

    public static String getSessionName(String sessionId, int sessionType) {
        // This call takes (type, id), the reverse of this method's parameters, and goes through
        // SessionMessageUtil rather than the DAO.
        SessionModel session = SessionMessageUtil.getSession(sessionType, sessionId);

        if (session != null) {
            return session.getSessionName();
        }


        return null;
    }

    public static void decrementUnreadCount(String sessionId, int sessionType) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return;
        }
        dao.decrementUnreadCount(sessionId, sessionType);
    }

    public static void saveSession(final SessionModel model) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return;
        }
        dao.saveSession(model);
    }

    /**
     * Picks a label by distance from the start of today. Today or later shows a time of day. Up to
     * 24 hours before shows "yesterday". Less than six days before shows the weekday. Anything
     * older shows the full date.
     */
    public static void setSessionTimeText(final TextView time_text, long timestamp) {
        Locale locale = LanguageManager.getInstance().getLocale();
        Date date = new Date(timestamp);
        Date cur = new Date(SessionManager.getInstance().getServerTime());
        cur = AppUtils.getDayStart(cur);
        BabaApplication.getAppContext();
        SimpleDateFormat simpleDateFormat;
        boolean is24hour = LastSeenUtil.is24HourFormat();
        long during = date.getTime() - cur.getTime();
        // Future timestamps also land in this time-of-day branch.
        if (during >= 0) {
            if (is24hour) {
                simpleDateFormat = new SimpleDateFormat("HH:mm", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("h:mm a", locale);
            }
            time_text.setText(simpleDateFormat.format(date));
        } else {
            // Example: with today's start at T and a timestamp of T-30h, during is -108,000,000.
            // Adding 86,400,000 still leaves it negative, and 108,000,000 < 518,400,000, so the
            // weekday is shown.
            if (during + 86400000L >= 0) {
                time_text.setText(R.string.yesterday);
            } else if (-during < 86400000L * 6) {
                time_text.setText(LastSeenUtil.getDayOfWeek(date));
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                time_text.setText(simpleDateFormat.format(date));
            }
        }
    }

    public static void setMonthText(final TextView time_text, long timestamp) {
        Locale locale = LanguageManager.getInstance().getLocale();
        Date date = new Date(timestamp);

        // Year and month only, in the app's chosen locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", locale);
        time_text.setText(simpleDateFormat.format(date));
    }

    public static List<SessionModel> getSessions() {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return null;
        }
        return dao.listSessions(false);
    }

    public static List<Long> getAllSessionIds() {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return null;
        }
        return dao.listSessionIds();
    }

    public static SessionModel getSession(int sessionType, String identifier) {
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return null;
        }
        return dao.getSession(sessionType, identifier);
    }

    /**
     * Never returns null: when the DAO or listing is unavailable, the result is an empty list.
     * Only sessions of type 0 contribute their uid.
     */
    public static List<Long> getSingleChatUserIds() {
        List<Long> list = new ArrayList<Long>();
        SessionDao dao = DaoManager.getInstance().getSessionCache();
        if (dao == null) {
            return list;
        }
        List<SessionModel> sessions = dao.listSessions(false);
        if (sessions == null) {
            return list;
        }
        for (SessionModel session : sessions) {
            if (session.getSessionType() == 0) {
                list.add(session.getUid());
            }
        }
        return list;
    }

    /**
     * Uses the user's display name when a record exists. Otherwise it formats "+uid" as a phone
     * number, and a null result becomes an empty string. Session type 1 or 2 selects its own
     * string resource; any other value uses the default one.
     */
    public static String getJoinRequestText(long uid, int sessionType, boolean isJoin) {
        UserModel user = UserDataManager.getUser(uid);
        String joinName;
        if (user != null) {
            joinName = user.getDisplayName();
        } else {
            joinName = PhoneNumberFormatter.formatWithCountryCode(null, "+" + uid);
        }
        if (joinName == null) {
            joinName = "";
        }
        // The resource id is resolved against the baba R class, not the R class imported above.
        int sid = com.braranor.baba.R.string.baba_joinsoma;
        if (1 == sessionType)
            sid = com.braranor.baba.R.string.baba_social_group_yhaccreq;
        else if (2 == sessionType)
            sid = com.braranor.baba.R.string.baba_social_group_yhaccyfreq;
        String join_format = BabaApplication.getAppContext().getString(sid);
        if (TextUtils.isEmpty(joinName)) {
            return String.format(join_format, "");
        }

        return String.format(join_format, joinName);
    }

    /**
     * The self session uses session type 0 and the user's own id as its identifier. It is created
     * with content type 101 on first use. Every call stamps both update and message time with
     * server time and saves the session. Returns null when no user is logged in.
     */
    public static SessionModel getOrCreateSelfSession() {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        SessionModel session = getSession(0, String.valueOf(currentUser.getUserId()));
        if (session == null) {
            session = new SessionModel();
            session.setSessionId(String.valueOf(currentUser.getUserId()));
            session.setSessionType(0);
            session.setContentType(101);
            // A row id is allocated only on creation, so an existing self session keeps its id.
            long rowid = SessionManager.getInstance().allocateRowId();
            session.setRowid(rowid);
        }
        long now = SessionManager.getInstance().getServerTime();
        session.setUpdateTime(now);
        session.setMsgTime(now);
        SessionHelper.saveSession(session);
        return session;
    }

	public static void setSessionTop(long roomId, long top) {
		// The third argument selects the option: 0 here, 1 for mute and 2 for hidden, with the
		// value passed through unchanged.
		ServiceLocator.getMessageService().setSessionOption(roomId, top, 0);
	}
	
	public static void setSessionMute(long roomId, long mute) {
		ServiceLocator.getMessageService().setSessionOption(roomId, mute, 1);
	}
	
	public static void setSessionHidden(long roomId, long hidden) {
		ServiceLocator.getMessageService().setSessionOption(roomId, hidden, 2);
	}

	public static void notifySessionRefresh() {
		// Local broadcast; only receivers registered for this action string see it.
		Intent intent = new Intent("action_refreshsession");
		LocalBroadcastHelper.sendLocalBroadcast(intent);
	}
	public static void notifySmoothDisappear(){
		Intent intent = new Intent("action_smoothdisappearratesoma");
		LocalBroadcastHelper.sendLocalBroadcast(intent);
	}

	public static void onSessionChanged() {
	}
}
