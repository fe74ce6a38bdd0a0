package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.calllog.CallLogModel;

import java.util.List;

/**
 * Call logs keyed by phone number; getCallLog also takes an int date.
 */
public interface CallLogDao extends BaseDao {

    public List<CallLogModel> getCallLogs();

    public CallLogModel getCallLog(String number, int date);

    public CallLogModel getLatestCallLog(String number);

    public void save(CallLogModel model);

    public void deleteAll();

    public void deleteByNumber(String number);

}
