/*
 * Counts user actions per user, action id and hour, and reports the counts to the server in
 * batches. recordAction reloads the user's stored list through incrementIfMatches, raises the
 * count of a matching record or appends a new one. collectPendingActions then picks records to
 * send: the first 20 once 20 or more are pending, otherwise all of them when the hour differs from
 * the last upload hour. reportActions saves what is left and sends the batch over the socket RPC;
 * its callbacks either store the current hour as the upload time or append the batch to the log
 * again. The static actionLog is shared by these methods, and recordAction and both callbacks
 * touch it under the class lock.
 */
package com.braranor.cocovoice.activity.burying;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.DateUtil;
import com.obrilia.android.util.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.cocovoice.activity.burying.model.ActionRecord;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.misc.proto.ReportUserActionRequest;
import com.selvevik.javaserver.misc.proto.ReportUserActionResponse;
import com.selvevik.javaserver.misc.proto.UserActionPB;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UserActionTracker {
    public static final Integer ACTION_2001 = Integer.valueOf(2001);
    public static final Integer ACTION_2002 = Integer.valueOf(2002);
    public static final Integer ACTION_20000 = Integer.valueOf(20000);
    public static final Integer ACTION_20100 = Integer.valueOf(20100);
    public static final Integer ACTION_20101 = Integer.valueOf(20101);
    public static final Integer ACTION_20102 = Integer.valueOf(20102);
    public static final Integer ACTION_20103 = Integer.valueOf(20103);
    public static final Integer ACTION_20104 = Integer.valueOf(20104);
    public static final Integer ACTION_20200 = Integer.valueOf(20200);
    public static final Integer ACTION_20300 = Integer.valueOf(20300);
    public static final Integer ACTION_20301 = Integer.valueOf(20301);
    public static final Integer ACTION_20302 = Integer.valueOf(20302);
    public static final Integer ACTION_21000 = Integer.valueOf(21000);
    public static final Integer ACTION_21100 = Integer.valueOf(21100);
    public static final Integer ACTION_22000 = Integer.valueOf(22000);
    public static final Integer ACTION_22100 = Integer.valueOf(22100);
    public static final Integer ACTION_22200 = Integer.valueOf(22200);
    public static final Integer ACTION_22300 = Integer.valueOf(22300);
    public static final Integer ACTION_22400 = Integer.valueOf(22400);
    public static final Integer ACTION_22500 = Integer.valueOf(22500);
    public static final Integer ACTION_22600 = Integer.valueOf(22600);
    public static final Integer ACTION_22700 = Integer.valueOf(22700);
    public static final Integer ACTION_22701 = Integer.valueOf(22701);
    public static final Integer ACTION_22702 = Integer.valueOf(22702);
    public static final Integer ACTION_22703 = Integer.valueOf(22703);
    public static final Integer ACTION_22704 = Integer.valueOf(22704);
    public static final Integer ACTION_22705 = Integer.valueOf(22705);
    public static final Integer ACTION_22706 = Integer.valueOf(22706);
    public static final Integer ACTION_22800 = Integer.valueOf(22800);
    public static final Integer ACTION_25000 = Integer.valueOf(25000);
    public static final Integer ACTION_25100 = Integer.valueOf(25100);
    public static final Integer ACTION_25200 = Integer.valueOf(25200);
    public static final Integer ACTION_25300 = Integer.valueOf(25300);
    public static final Integer ACTION_25400 = Integer.valueOf(25400);
    /**
     * In-memory copy of the pending records; incrementIfMatches replaces it with the stored list,
     * or with an empty list when nothing is stored.
     */
    private static List<ActionRecord> actionLog = new ArrayList();

    /**
     * Expects a logged-in user. The stored list is reloaded first, so counts written by earlier
     * calls are kept; a new record with count 1 is appended and the whole list saved only when no
     * record matches this action and hour.
     */
    public static synchronized void recordAction(Integer actionId) {
        long userId = LoginedUserManager.getCurrentUser().getUserId();
        // All actions within one clock hour share this stamp, so repeated calls in that hour raise
        // a single record's count.
        Long currentHourStamp = currentHourStamp();
        if (!incrementIfMatches(Long.valueOf(userId), actionId, currentHourStamp)) {
            ActionRecord actionRecord = new ActionRecord();
            actionRecord.setUserId(Long.valueOf(userId));
            actionRecord.setCount(Integer.valueOf(1));
            actionRecord.setActionId(actionId);
            actionRecord.setHourStamp(currentHourStamp);
            actionLog.add(actionRecord);
            String json = JSONUtils.toJson(actionLog);
            putStringPref("" + userId, json);
        }
        // Reporting is checked after every recorded action; the returned list is not used here.
        collectPendingActions(Long.valueOf(userId));
    }

    /**
     * Reloads the stored actions and, if one with the same action, user and hour exists,
     * increments its count and stores the list again.
     */
    public static boolean incrementIfMatches(Long userId, Integer actionId, Long hourStamp) {
        boolean matched = true;
        // The list is stored with the user id as its key, in the preferences file of the current
        // user.
        String stringPref = getStringPref("" + userId, null);
        if (TextUtils.isEmpty(stringPref)) {
            // With nothing stored, the in-memory log is reset as well, so records held only in
            // memory are dropped and the caller then adds a fresh one.
            actionLog = new ArrayList();
            return false;
        }
        try {
            List list = (List) new Gson().fromJson(stringPref, new TypeToken<List<ActionRecord>>() {
            }.getType());
            // A parse error is thrown before this point, which leaves the old list in place and
            // returns false; otherwise the old in-memory list is cleared and replaced by the
            // parsed one.
            clearActions();
            actionLog = list;
            String json = null;
            if (actionLog != null && actionLog.size() > 0) {
                for (int i = 0; i < actionLog.size(); i++) {
                    ActionRecord actionRecord = actionLog.get(i);
                    if (actionRecord.getActionId().equals(actionId) && actionRecord.getUserId().equals(userId) && actionRecord.getHourStamp().equals(hourStamp)) {
                        // The matched record moves to the end of the list with its count raised by
                        // one, and the loop stops at the first match. Example: a stored count of 3
                        // for this action and hour becomes 4 and is saved.
                        removeAction(actionRecord);
                        actionRecord.setCount(Integer.valueOf(actionRecord.getCount().intValue() + 1));
                        actionLog.add(actionRecord);
                        json = JSONUtils.toJson(actionLog);
                        break;
                    }
                }
            }
            String prefix = "";
            // json stays null when the list is empty or nothing matched, and that is what makes
            // recordAction add a new record.
            if (TextUtils.isEmpty(json)) {
                matched = false;
            } else {
                putStringPref(prefix + userId, json);
            }
            return matched;
        } catch (Exception e) {
            return false;
        }
    }

    private static List<UserActionPB> collectPendingActions(Long userId) {
        List<UserActionPB> arrayList = new ArrayList();
        Long currentHourStamp = currentHourStamp();
        // The last upload hour, in epoch seconds, is kept in a separate preferences file; 0 means
        // there has been no upload yet, and isDifferentHour treats that as a new hour.
        Long longPref = getLongPref(new StringBuilder().append("").append(userId).toString(), Long.valueOf(0));
        boolean isDifferentHour = isDifferentHour(currentHourStamp, longPref);
        // More than 20 pending actions: report the first 20 at once
        if (actionLog != null && actionLog.size() > 19) {
            // This branch ignores the hour. The index runs down from 19, so removing an element
            // never shifts the ones still to be read; the records go out in reverse order, and any
            // past the twentieth stay in the log. Example: 25 records send the first 20 and keep
            // 5.
            int i = 19;
            while (i >= 0) {
                arrayList.add(new UserActionPB(actionLog.get(i).getHourStamp(), actionLog.get(i).getActionId(), actionLog.get(i).getCount()));
                removeAction(actionLog.get(i));
                i--;
            }
            reportActions(arrayList);
        } else if (isDifferentHour && actionLog != null && actionLog.size() > 0) {
            // Otherwise report all pending actions once the hour of the last upload has passed
            for (int i = actionLog.size() - 1; i >= 0; i--) {
                // Walks backwards for the same index reason; once the hour has changed, every
                // record is sent and the log is emptied.
                arrayList.add(new UserActionPB(actionLog.get(i).getHourStamp(), actionLog.get(i).getActionId(), actionLog.get(i).getCount()));
                removeAction(actionLog.get(i));
            }
            // reportActions stores the records left, so the removed ones are not loaded again
            // while the report is under way; a failed report puts them back.
            reportActions(arrayList);
        }
        return arrayList;
    }

    private static boolean isDifferentHour(Long current, Long last) {
        // A last hour of 0 counts as different, so the first report can happen in any hour.
        if (last.longValue() == 0) {
            return true;
        }
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        try {
            // Both stamps are formatted and parsed back at hour precision, then compared through
            // their difference in milliseconds. Example: a current hour of 14:00 and a last hour
            // of 13:00 give 3,600,000 ms, which is 0 whole days and 1 hour, so true. The same hour
            // gives false, as does a last hour later than the current one or a null current stamp,
            // which ends in the catch.
            Date parse = simpleDateFormat.parse(formatTime("yyyy-MM-dd HH", current.longValue()));
            Date parse2 = simpleDateFormat.parse(formatTime("yyyy-MM-dd HH", last.longValue()));
            long time = parse.getTime() - parse2.getTime();
            long days = time / 86400000;
            return days > 0 ? true : (time - (days * 86400000)) / 3600000 > 0 ? true : false;
        } catch (Exception e) {
            return false;
        }
    }

    public static String formatTime(String pattern, long seconds) {
        // The input is in seconds, not milliseconds; 0 gives an empty string instead of a date.
        if (seconds == 0) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    public static void removeAction(Object obj) {
        // List.remove(Object) drops the first element that ActionRecord's equals finds equal to
        // obj.
        actionLog.remove(obj);
    }

    public static void clearActions() {
        actionLog.clear();
    }

    public static Long currentHourStamp() {
        try {
            // Formats the current time to the hour, rebuilds it as "yyyy-MM-dd HH" and parses it
            // back, so minutes and seconds are cut off; dividing by 1000 gives epoch seconds of
            // the hour's start. Example: 14:37:05 becomes the stamp for 14:00:00.
            String[] split = DateUtil.formatDate(new Date(), "yyyy-MM-dd-HH").split("-");
            return Long.valueOf(parseHourMillis(split[0] + "-" + split[1] + "-" + split[2] + " " + split[3]) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long parseHourMillis(String text) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        Date date = new Date();
        try {
            return simpleDateFormat.parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that fails to parse yields the current time in milliseconds, not the start of
            // the hour.
            return date.getTime();
        }
    }

    public static String getStringPref(String key, String defValue) {
        SharedPreferences buryingPrefs = getBuryingPrefs();
        return buryingPrefs != null ? buryingPrefs.getString(key, defValue) : defValue;
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences buryingPrefs = getBuryingPrefs();
        if (buryingPrefs != null) {
            // The whole file named "Burying_" plus the key is cleared before the write. In every
            // call shown the key is the current user's id, so this is the file getBuryingPrefs
            // opens, and the file ends up holding only this one entry.
            clearBuryingPrefs(key);
            SharedPreferences.Editor edit = buryingPrefs.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    public static void clearBuryingPrefs(String suffix) {
        SharedPreferences.Editor edit = ApplicationHelper.getContext().getSharedPreferences("Burying_" + suffix, 0).edit();
        edit.clear();
        edit.commit();
    }

    private static SharedPreferences getBuryingPrefs() {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        // With no user, or a negative user id, this gives null; reads then return the default and
        // writes do nothing.
        return (currentUser == null || currentUser.getUserId() < 0) ? null : ApplicationHelper.getContext().getSharedPreferences("Burying_" + currentUser.getUserId(), 0);
    }

    public static void putLongPref(String key, Long value) {
        SharedPreferences uploadPrefs = getUploadPrefs();
        if (uploadPrefs != null) {
            // Same clear-then-write pattern as putStringPref, applied to the file named
            // "last_upload_time" plus the key.
            clearLongPref(key);
            SharedPreferences.Editor edit = uploadPrefs.edit();
            edit.putLong(key, value.longValue());
            edit.commit();
        }
    }

    public static Long getLongPref(String key, Long defValue) {
        SharedPreferences uploadPrefs = getUploadPrefs();
        return uploadPrefs != null ? Long.valueOf(uploadPrefs.getLong(key, defValue.longValue())) : defValue;
    }

    public static void clearLongPref(String suffix) {
        SharedPreferences.Editor edit = ApplicationHelper.getContext().getSharedPreferences("last_upload_time" + suffix, 0).edit();
        edit.clear();
        edit.commit();
    }

    private static SharedPreferences getUploadPrefs() {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        return (currentUser == null || currentUser.getUserId() < 0) ? null : ApplicationHelper.getContext().getSharedPreferences("last_upload_time" + currentUser.getUserId(), 0);
    }

    public static void reportActions(final List<UserActionPB> list) {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        // With no user, nothing is sent or stored; records already removed in memory by
        // collectPendingActions are still in the stored list and come back on the next reload.
        if (currentUser != null) {
            ReportUserActionRequest.Builder builder = new ReportUserActionRequest.Builder();
            builder.uid(Long.valueOf(currentUser.getUserId()));
            builder.baseinfo(AppUtils.getBaseInfo());
            builder.action = list;
            // Each request carries a fresh random id written as 32 hex digits with no dashes.
            builder.uuid = UUID.randomUUID().toString().replace("-", "");
            putStringPref("" + currentUser.getUserId(), JSONUtils.toJson(actionLog));
            SocketRpcClient.callMethod("miscproxy.reportUserAction", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam) {
                    super.ResponseFail(errorcode, errstr, method, reqParam);
                    // The reported records go back into the log, to be reported again later
                    synchronized (UserActionTracker.class) {
                        for (UserActionPB action : list) {
                            // Each record is rebuilt from the message that was sent, so its count,
                            // action and hour are kept, and it goes to the end of the log.
                            ActionRecord actionRecord = new ActionRecord();
                            actionRecord.setUserId(Long.valueOf(currentUser.getUserId()));
                            actionRecord.setCount(action.func_count);
                            actionRecord.setActionId(action.func_id);
                            actionRecord.setHourStamp(action.time_point);
                            actionLog.add(actionRecord);
                        }
                        putStringPref("" + currentUser.getUserId(), JSONUtils.toJson(actionLog));
                    }
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(method, reqParam, rspParam);
                    try {
                        // A parse error is swallowed by the empty catch below, so neither the
                        // success path nor the failure path runs and the reported records are not
                        // put back.
                        ReportUserActionResponse reportUserActionResponse = WireUtils.parseMessage(rspParam, ReportUserActionResponse.class);
                        // On an OK response, the records still in actionLog are stored and the
                        // current hour becomes the last upload time. Any other answer, like a
                        // failed call, puts the reported records back and leaves the upload time
                        // unchanged.
                        if (reportUserActionResponse != null && reportUserActionResponse.ret.intValue() == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                            // Store the remaining actions and remember the upload hour
                            synchronized (UserActionTracker.class) {
                                UserActionTracker.putStringPref("" + currentUser.getUserId(), JSONUtils.toJson(UserActionTracker.actionLog));
                                UserActionTracker.putLongPref("" + currentUser.getUserId(), UserActionTracker.currentHourStamp());
                            }
                        } else {
                            ResponseFail(-1, "", method, reqParam);
                        }
                    } catch (Exception e) {
                    }
                }
            }, true, false);
        }
    }
}
