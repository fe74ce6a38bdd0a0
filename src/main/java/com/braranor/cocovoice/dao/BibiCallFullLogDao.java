/*
 * Declares storage for call log models: lookup by numeric id or by call id, listing and deleting
 * by friend uid, saving, and updating a log's type or status by id.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;

import java.util.List;

public interface BibiCallFullLogDao extends BaseDao {

    public BibiCallFullLogModel getCallLog(int id);

    public List<BibiCallFullLogModel> getCallLogs(long friendUid);

    public void save(BibiCallFullLogModel callLog);

    public BibiCallFullLogModel getCallLogByCallId(long callId);

    public void updateCallType(int id, int callType);

    public void updateCallStatus(int id, int status);

    public void deleteCallLog(long friendUid);

}
