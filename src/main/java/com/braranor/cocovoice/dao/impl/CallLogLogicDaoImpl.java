/*
 * Implements call log storage directly on the main database obtained from CocoDBFactory, with no
 * caching. Each method that touches the database fetches it first and does nothing when it is
 * null. Lookups run selects and pass rows through CallLogHelper.decodeModelBlob; saves encode
 * blobs first, and most writes and deletes announce changes through CocoDaoBroadcastUtil from
 * their completion listeners. The protected Inner lookups let a subclass reach the database
 * without going through its own overrides of the public lookups.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.helper.CallLogHelper;
import com.braranor.cocovoice.dao.CallLogDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.List;

public class CallLogLogicDaoImpl implements CallLogDao {

    @Override
    public CallLogModel getCallLogModelCallId(String callid) {
        return getCallLogModelInner(callid);
    }

    @Override
    public CallLogModel getCallLogModelCallId(String callid, int type) {
        return getCallLogModelInner(callid,type);
    }

    /**
     * Returns the decoded first row matching the call id, or null when there is no database or no
     * row; with several matches only the first is used.
     */
    protected CallLogModel getCallLogModelInner(String callid) {
        DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
        if(dm != null) {

            List<CallLogModel> list = dm.select(CallLogModel.class, null, "callid=?", new String[]{callid}, null, null, null, null);
            if(!HelperFunc.isEmpty(list)) {
                return CallLogHelper.decodeModelBlob(list.get(0));
            }
        }
        return null;
    }

    /**
     * Like the one-argument lookup, but the row must also have the given msgtype, passed as its
     * decimal string.
     */
    protected CallLogModel getCallLogModelInner(String callid,int type) {
        DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
        if(dm != null) {

            List<CallLogModel> list = dm.select(CallLogModel.class, null, "callid=? and msgtype=?", new String[]{callid, String.valueOf(type)}, null, null, null, null);
            if(!HelperFunc.isEmpty(list)) {
                return CallLogHelper.decodeModelBlob(list.get(0));
            }
        }
        return null;
    }
    
    
    @Override
    public void saveCallLog(final CallLogModel mCallLogModel) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null && mCallLogModel != null) {
            // The blob is encoded in place before the write, so the caller's model is changed.
            mCallLogModel.encodeBlob();
            db.replace(CallLogModel.class, mCallLogModel, new DBOperateAsyncListener() {

                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
                    List<T> successModels, List<T> failModels) {
                    // Fires once the replace finishes, whether the model ended up in successModels
                    // or failModels.
                    CocoDaoBroadcastUtil.sendCallLogReplaceIntent(mCallLogModel);
                }
            });
        }
    }
    
    

    @Override
    public void saveCallLog(final List<CallLogModel> callLogList, final DBOperationCallback callback) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null && !HelperFunc.isEmpty(callLogList)) {
            for (CallLogModel item : callLogList) {
                item.encodeBlob();
            }
            db.replace(CallLogModel.class, callLogList, new DBOperateAsyncListener() {

                @Override
                public <T extends BaseModel> void onPostExecute(DatabaseOptionType operationType, Class<T> modelClass,
                                                                List<T> successModels, List<T> failModels) {
                    // The broadcast carries the whole list, sent once after the batch replace
                    // completes.
                    CocoDaoBroadcastUtil.sendCallLogReplaceIntent(callLogList);
                }
            });
        }
    }
    

    @Override
    public void deleteCallLog(final CallLogModel callLogModel) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null && callLogModel != null) {
            // Matches on call id alone, so every row sharing it is removed whatever its msgtype;
            // the listener sends a replace intent carrying the deleted model.
            db.delete(CallLogModel.class, "callid=?", new String[] { callLogModel.getCallId() }, new DBOperateDeleteListener() {

                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int rows) {
                    CocoDaoBroadcastUtil.sendCallLogReplaceIntent(callLogModel);
                }
            });
        }
    }

    /**
     * Nothing is cached here, so there is nothing to clear.
     */
    @Override
    public void clearCache() {
    }

    @Override
    public void deleteCallLogByCallId(String callId) {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null && !TextUtils.isEmpty(callId)) {
            db.delete(CallLogModel.class, "callid=?", new String[] { callId }, new DBOperateDeleteListener() {
                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int rows) {
                    // Unlike deleteCallLog, this sends a remove intent that carries no model.
                    CocoDaoBroadcastUtil.sendCallLogRemoveIntent();
                }
            });
        }
    }

    @Override
    public List<CallLogModel> loadAllCallLogs() {
        List<CallLogModel> list = null;
        DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
        if (dm != null) {
            // Rows of msgtype 8 or 16 are read in full and unordered.
            List<CallLogModel> ListCall = dm.select(CallLogModel.class, null, "msgtype in (?,?)", new String[] {
                    String.valueOf(8), String.valueOf(16) }, null, null,
                    null, null);
            // Rows of msgtype 508 are limited to the 300 with the latest msgtime, newest first,
            // and are appended after the first group.
            List<CallLogModel> ListVoip = dm.select(CallLogModel.class, null, "msgtype = 508",
                    null, null, null, "msgtime desc ",
                    String.valueOf(300));
            List<CallLogModel> list_tmp = new ArrayList<CallLogModel>();
            if (!HelperFunc.isEmpty(ListCall)) {
                list_tmp.addAll(ListCall);
            }
            if (!HelperFunc.isEmpty(ListVoip)) {
                list_tmp.addAll(ListVoip);
            }
            // With a database but no rows the result is an empty list; it is null only when no
            // database is available.
            list = new ArrayList<CallLogModel>();
            if (!HelperFunc.isEmpty(list_tmp)) {
                for (CallLogModel item : list_tmp) {
                    // The decoded model returned by the helper is stored, not the raw row.
                    item = CallLogHelper.decodeModelBlob(item);
                    list.add(item);
                }
            }
        }

        return list;
    }

    @Override
    public void deleteAllCallLogs() {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // A null selection deletes every row of the table.
            db.delete(CallLogModel.class, null, null, new DBOperateDeleteListener() {
                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int rows) {
                    CocoDaoBroadcastUtil.sendCallLogRemoveIntent();
                }
            });
        }
    }

    @Override
    public void clearExpiredLogs() {
        DatabaseManager db = CocoDBFactory.getInstance().getMainDB();
        if (db != null) {
            // 90 days in milliseconds
            long extDay = 7776000000L;
            StringBuilder timeBoundaryBuilder = new StringBuilder();
            timeBoundaryBuilder.append("msgtime");
            timeBoundaryBuilder.append(" <= ");
            // The cutoff uses server time, not device time: with a server time of 10,000,000,000
            // ms the clause reads msgtime <= 2224000000, so rows exactly 90 days old are deleted
            // too.
            timeBoundaryBuilder.append(BabaAppRuntime.getInstance().getServerTimeMillisecond() - extDay);
            timeBoundaryBuilder.append(" ");
            // No listener is passed, so no broadcast follows this delete.
            db.delete(CallLogModel.class, timeBoundaryBuilder.toString(), null, null);
        }
    }
}
