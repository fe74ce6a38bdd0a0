/*
 * Reads and writes contact rows kept for upload in the main database, fetching a fresh
 * DatabaseManager from CocoDBFactory on each call. Loaders select all rows, rows not yet uploaded,
 * rows not yet matched, rows flagged invalid, or one row by phone. The two filtered WHERE clauses
 * are built once and kept in static fields. Writes and deletes either run through the manager's
 * asynchronous calls and report to DBOperationCallback from the completion listener, or run
 * synchronously and call the callback directly. When no database is available, loaders return null
 * and writers return without notifying the callback.
 */
package com.braranor.cocovoice.dao.impl;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.UploadContactDao;
import com.braranor.cocovoice.dao.model.UploadContactModel;

import java.util.ArrayList;
import java.util.List;

public class UploadContactLogicDaoImpl implements UploadContactDao{

    private static final String logTag = UploadContactLogicDaoImpl.class.getSimpleName();
    /**
     * Cached WHERE clause for rows with uploaded = 0 and valid = 1; it stays empty until
     * buildUnuploadSelection first runs.
     */
    private static String uploadQuerySelection = "";
    /**
     * Cached WHERE clause for rows with matched = 0 and valid = 1; it stays empty until
     * buildUnmatchSelection first runs.
     */
    private static String unmatchQuerySelection = "";

    private static String unusedSelectionD = "";
    private static String unusedSelectionE = "";
    /**
     * 加载所有的模型
     */
    @Override
    public List<UploadContactModel> loadAllModels() {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        List<UploadContactModel> inviteFriends = new ArrayList<UploadContactModel>();
        // Callers get null here, not an empty list, when the database is unavailable.
        if (backDB == null) {
            return null;
        }

        // Reads the table in pages of 500 using the "offset,count" limit form, and start advances
        // by the rows actually returned. For 1200 rows the pages return 500, 500 and 200, and the
        // short third page ends the loop. For exactly 1000 rows, a third, empty page ends it.
        int start = 0;
        int limit = 500;
        while (true) {
            // Every page, the first included, waits 500 ms first; an interrupt is only printed and
            // the loop carries on.
            try {
                // delay for next loop
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            List<UploadContactModel> ret = backDB.select(UploadContactModel.class, null, null,
                    null, null, null, null, start + "," + limit);
            if (ret == null || ret.isEmpty()) {
                break;
            }

            start += ret.size();
            inviteFriends.addAll(ret);

            if (ret.size() < limit) {
                //less than limit indicate that the results have been finished
                break;
            }
        }

        return inviteFriends;
    }

    @Override
    public void clearCache() {
    }

    /**
     * Always reports not loaded, since this class keeps no row cache; clearCache likewise has
     * nothing to clear.
     */
    @Override
    public boolean isLoaded() {
        return false;
    }


    @Override
    public List<UploadContactModel> loadUnUploadModel(int maxEntities) {
        List<UploadContactModel> inviteFriends = null;
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB != null) {
            // 选择条件
            String whereClause = buildUnuploadSelection();
            // 返回的个数
            String limit = maxEntities > 0 ? String.valueOf(maxEntities) : null;
            // A maxEntities of zero or less gives a null limit, so every row matching the clause
            // is returned.
            inviteFriends = backDB.select(UploadContactModel.class, null, whereClause,
                    null, null, null, null, limit);
        }
        return inviteFriends;
    }

    @Override
    public List<UploadContactModel> loadInvalidModel(int maxEntities){
        List<UploadContactModel> inviteFriends = null;
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB != null) {
            // 选择条件
            String whereClause = "valid = 0 ";
            AZusLog.d(logTag, "loadInvalidInvite selection:" + whereClause);

            // 返回的个数
            String limit = maxEntities > 0 ? String.valueOf(maxEntities) : null;
            // Selects rows flagged valid = 0, with the same limit rule as loadUnUploadModel.
            inviteFriends = backDB.select(UploadContactModel.class, null, whereClause,
                    null, null, null, null, limit);
        }
        return inviteFriends;
    }

    /**
     * Builds the clause on the first call, stores "( (uploaded = 0 ) AND (valid = 1 ))" in
     * uploadQuerySelection, and logs it once. Later calls return the stored text without
     * rebuilding. Being synchronized keeps two first calls on the same instance from building it
     * at once.
     */
    private synchronized String buildUnuploadSelection() {

        String retQuerySelection;
        if (TextUtils.isEmpty(uploadQuerySelection)) {

            StringBuilder sb = new StringBuilder();
            sb.append("(");

            StringBuilder esb = new StringBuilder();
            esb.append(" (").append("uploaded").append(" = 0").append(" )");
            sb.append(esb.toString());

            esb = new StringBuilder();
            esb.append(" AND (").append("valid").append(" = 1").append(" )");
            sb.append(esb.toString());
            sb.append(")");
            uploadQuerySelection = sb.toString();

            AZusLog.d(logTag, "mQueryUnuploadSelection--" + uploadQuerySelection);
        }
        retQuerySelection = uploadQuerySelection;
        return retQuerySelection;
    }

    /**
     * Same build-once pattern as buildUnuploadSelection; the first call stores "( (matched = 0 )
     * AND (valid = 1 ))" in unmatchQuerySelection.
     */
    private synchronized String buildUnmatchSelection() {

        String retQuerySelection;
        if (TextUtils.isEmpty(unmatchQuerySelection)) {

            StringBuilder sb = new StringBuilder();
            sb.append("(");

            StringBuilder esb = new StringBuilder();
            esb.append(" (").append("matched").append(" = 0").append(" )");
            sb.append(esb.toString());

            esb = new StringBuilder();
            esb.append(" AND (").append("valid").append(" = 1").append(" )");
            sb.append(esb.toString());
            sb.append(")");
            unmatchQuerySelection = sb.toString();

            AZusLog.d(logTag, "mQueryUnMatchSelection--" + unmatchQuerySelection);
        }
        retQuerySelection = unmatchQuerySelection;
        return retQuerySelection;
    }

    @Override
    public List<UploadContactModel> loadUnMatchModels(int maxEntities) {
        List<UploadContactModel> inviteFriends = null;
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB != null) {
            // 选择条件
            String whereClause = buildUnmatchSelection();
            // 返回的个数
            String limit = maxEntities > 0 ? String.valueOf(maxEntities) : null;
            inviteFriends = backDB.select(UploadContactModel.class, null, whereClause,
                    null, null, null, null, limit);
        }
        return inviteFriends;
    }

    /**
     * 保存邀请好友
     */
    @Override
    public void save(List<UploadContactModel> models, final DBOperationCallback listener) {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB == null) {
            return;
        }

        // Hands the whole list to the manager's asynchronous replace. The callback fires from the
        // completion listener without looking at which models succeeded or failed.
        backDB.replace(UploadContactModel.class, models, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute( DatabaseOptionType dboType, Class<T> modelType, List<T> inModels, List<T> outModels) {
                // 通知回调
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    /**
     * 删除邀请好友
     */
    @Override
    public void deleteModels(List<String> phones, final DBOperationCallback listener) {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB == null) {
            return;
        }

        // When phones are given, rows are deleted asynchronously and the callback fires once the
        // delete finishes, whatever count was removed. With a null or empty list nothing is
        // deleted, and the callback fires at once on the calling thread.
        if (phones != null && !phones.isEmpty()) {
            backDB.delete(UploadContactModel.class, "phone_key in ( " + buildQuotedPhoneList(phones) + ")",
                    null, new DBOperateDeleteListener() {
                @Override
                public <T extends BaseModel> void onDeleteCallback(Class<T> modelType, int countDeleted) {
                    // 通知回调
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
        } else if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Turns phone keys into a quoted list for the IN clause. Each key is followed by a comma, and
     * a final -1 closes the list, so ["12", "O'k"] becomes '12','O''k',-1 and no comma is left
     * dangling. String.valueOf turns a null key into the text null.
     */
    private static String buildQuotedPhoneList(List<String> phones) {
        StringBuilder sb = new StringBuilder();
        for (String key : phones) {
            sb.append("'");
            // escape quotes so the value stays a SQL string literal
            sb.append(String.valueOf(key).replace("'", "''"));
            sb.append("'");
            sb.append(",");
        }
        sb.append(-1);

        return sb.toString();
    }

    /**
     * 删除所有邀请好友
     */
    @Override
    public void deleteAllModels(final DBOperationCallback listener) {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB == null) {
            return;
        }
        // A null selection and null arguments delete every row of the table; the callback fires
        // from the delete listener.
        backDB.delete(UploadContactModel.class, null, null,
                new DBOperateDeleteListener() {
                    @Override
                    public <T extends BaseModel> void onDeleteCallback(
                            Class<T> modelClass, int rows) {
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
    }

    @Override
    public UploadContactModel getInviteFriendByPhone(String phone) {
        UploadContactModel inviteFriend = null;

        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB != null) {
            // The phone is bound as a query argument rather than spliced into the SQL. Only the
            // first of any matching rows is returned, and null when none match.
            List<UploadContactModel> models = backDB
                    .select(UploadContactModel.class, null,
                            "phone_key = ?",
                            new String[]{String.valueOf(phone)}, null, null, null, null);
            if (models != null && models.size() >= 1) {
                inviteFriend = models.get(0);
            }
        }
        return inviteFriend;
    }

    @Override
    public List<UploadContactModel> loadModels(int maxEntities) {
        List<UploadContactModel> inviteFriends = null;
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB != null) {
            // 返回的个数
            String limit = maxEntities > 0 ? String.valueOf(maxEntities) : null;
            // With no WHERE clause this returns up to maxEntities rows of the table, or all rows
            // when maxEntities is zero or less.
            inviteFriends = backDB.select(UploadContactModel.class, null, null,
                    null, null, null, null, limit);
        }
        return inviteFriends;
    }

    @Override
    public void syncInsert(List<UploadContactModel> models, DBOperationCallback listener) {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB == null) {
            return;
        }

        // Blocks until syncInsert returns, so the callback then runs on the calling thread.
        backDB.syncInsert(UploadContactModel.class, models);
        // 通知回调
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void syncDeleteAllModels(final DBOperationCallback listener) {
        DatabaseManager backDB = CocoDBFactory.getInstance().getMainDB();
        if (backDB == null) {
            return;
        }

        // Synchronous counterpart of deleteAllModels: it removes every row, then calls the
        // callback on the calling thread.
        backDB.syncDelete(UploadContactModel.class, null, null);
        if (listener != null) {
            listener.onFinished();
        }
    }

}
