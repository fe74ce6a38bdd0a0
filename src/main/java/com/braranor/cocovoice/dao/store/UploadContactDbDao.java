/*
 * Reads every upload contact row from the database in pages of 500 and joins them into one list.
 * clearAll does nothing at this level.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UploadContactDao;
import com.braranor.cocovoice.dao.model.UploadContactModel;

import java.util.ArrayList;
import java.util.List;

public class UploadContactDbDao implements UploadContactDao {

    private static final String TAG = "ax";

    private static String reserved1 = "";
    private static String reserved2 = "";
    private static String reserved3 = "";
    private static String reserved4 = "";

    /**
     * 从本地读取上传通讯录
     * 
     */
    @Override
    public List<UploadContactModel> getUploadContacts() {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        final List<UploadContactModel> result = new ArrayList<UploadContactModel>();
        if (dm == null)
            return null;

        // Example: 1,100 rows are read as pages of 500, 500 and 100, with the offset going 0, 500,
        // 1,000. The short last page ends the loop.
        int limit = 500;
        int offset = 0;

        List<UploadContactModel> current = null;

        do {

            try {
                // Every page, the first included, waits half a second before querying. An
                // interrupt only prints its stack trace and the read carries on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The limit goes as an "offset,limit" string, for example "500,500" for the second
            // page. No order is given, so page boundaries follow the database's own row order.
            current = dm.select(UploadContactModel.class, null, null, null, null, null, null, offset + "," + limit);
            // A null or empty page ends the read. A row count that is an exact multiple of 500
            // takes one extra, empty query.
            if (current == null || current.isEmpty()) {
                break;
            }

            offset += current.size();
            result.addAll(current);
        } while (current.size() >= limit);

        return result;
    }

    @Override
    public void clearAll() {

    }
}
