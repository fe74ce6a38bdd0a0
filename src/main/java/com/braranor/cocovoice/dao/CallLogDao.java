package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.calllog.CallLogModel;

import java.util.List;

/**
 * Call logs keyed by phone number; getCallLog also takes an int date.
 */
public interface CallLogDao extends BaseDao {

    default List<CallLogModel> getCallLogs() {
        CallLogDao other = DaoManager.getInstance().getCallLogDao();
        if (other != null && other != this) {
            return other.getCallLogs();
        }
        return null;
    }

    default CallLogModel getCallLog(String number, int date) {
        CallLogDao other = DaoManager.getInstance().getCallLogDao();
        if (other != null && other != this) {
            return other.getCallLog(number, date);
        }
        return null;
    }

    default CallLogModel getLatestCallLog(String number) {
        CallLogDao other = DaoManager.getInstance().getCallLogDao();
        if (other != null && other != this) {
            return other.getLatestCallLog(number);
        }
        return null;
    }

    default void save(CallLogModel model) {
        CallLogDao other = DaoManager.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.save(model);
        }
    }

    default void deleteOldCallLogs() {
        CallLogDao other = DaoManager.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.deleteOldCallLogs();
        }
    }

    default void deleteByNumber(String number) {
        CallLogDao other = DaoManager.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.deleteByNumber(number);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default CallLogModel getCallLogModelCallId(String callid) {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            return other.getCallLogModelCallId(callid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default CallLogModel getCallLogModelCallId(String callid, int type) {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            return other.getCallLogModelCallId(callid, type);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveCallLog(CallLogModel mCallLogModel) {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.saveCallLog(mCallLogModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveCallLog(List<CallLogModel> callLogList, DBOperationCallback callback) {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.saveCallLog(callLogList, callback);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteCallLog(CallLogModel callLogModel) {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.deleteCallLog(callLogModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteCallLogByCallId(String callId) {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.deleteCallLogByCallId(callId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<CallLogModel> loadAllCallLogs() {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            return other.loadAllCallLogs();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAllCallLogs() {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.deleteAllCallLogs();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void clearExpiredLogs() {
        CallLogDao other = CocoDBFactory.getInstance().getCallLogDao();
        if (other != null && other != this) {
            other.clearExpiredLogs();
        }
    }

    /**
     * Told once a batch of call logs is stored.
     */
    interface DBOperationCallback {
        void onFinished();
    }
}
