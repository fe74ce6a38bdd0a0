/*
 * Holds one coin record query result: its records, whether more remain, a timestamp and a status
 * code.
 */
package com.braranor.cocovoice.activity.coinrecords;

import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;

import java.util.LinkedList;
import java.util.List;

public class CoinRecordPage {
    public List<GetCoinRecordByClientPB> records = new LinkedList<>();
    public boolean hasMore;
    public long timestamp;
    public int status;
}
