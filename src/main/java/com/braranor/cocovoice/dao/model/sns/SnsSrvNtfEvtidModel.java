package com.braranor.cocovoice.dao.model.sns;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * Id of a feed event notification already handled, so a repeated push is not processed twice.
 */
public class SnsSrvNtfEvtidModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public static final String COLUMN_EVTID = "evtid";

    @DatabaseField(canBeNull = false, columnName = COLUMN_EVTID, unique = true, index = true)
    private long evtid;

    public SnsSrvNtfEvtidModel() {
    }

    public SnsSrvNtfEvtidModel(long evtid) {
        this.evtid = evtid;
    }
}
