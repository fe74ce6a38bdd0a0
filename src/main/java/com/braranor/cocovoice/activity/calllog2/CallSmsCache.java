package com.braranor.cocovoice.activity.calllog2;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory list of the address book's recently contacted numbers, refreshed on each contact load.
 */
public class CallSmsCache {

    private static final CallSmsCache instance = new CallSmsCache();

    private final List<SystemCallAndSmsModel> records = new ArrayList<SystemCallAndSmsModel>();

    public static CallSmsCache getInstance() {
        return instance;
    }

    public synchronized void setRecords(List<SystemCallAndSmsModel> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
    }

    /**
     * A copy, so the caller may change it while a new load replaces the records.
     */
    public synchronized List<SystemCallAndSmsModel> getRecords() {
        return new ArrayList<SystemCallAndSmsModel>(records);
    }
}
