/*
 * Holds one record-list reply: a return code, whether more records exist, a next_extra_info value
 * and the records, which start as an empty list.
 */
package com.braranor.cocovoice.activity.coin.records;

import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;

import java.util.LinkedList;
import java.util.List;

public class CoinRecordsResult {
    public int ret;
    public boolean has_more;
    public long next_extra_info;
    public List<GetCoinRecordByClientPB> records = new LinkedList<>();
}
