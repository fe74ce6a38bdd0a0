/*
 * Keeps an in-memory list of pending upload models alongside the database-backed base class. save
 * appends to the list and writes the row. delete removes the model from both the list and the
 * table. getSystemCallAndSmsUploads returns a copy of the list, refreshing it from the database
 * first when asked. clearAll empties only the list.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.ArrayList;
import java.util.List;

public class SystemCallAndSmsUploadCacheDao extends SystemCallAndSmsUploadDbDao {
    public List<SystemCallAndSmsUploadModel> pendingUploads = new ArrayList<SystemCallAndSmsUploadModel>();

    @Override
    public void delete(SystemCallAndSmsUploadModel model) {
        synchronized (this) {
            // List removal matches by equals, while the base class deletes by rowid. The database
            // call runs after the lock is released.
            pendingUploads.remove(model);
        }

        super.delete(model);
    }

    @Override
    public List<SystemCallAndSmsUploadModel> getSystemCallAndSmsUploads(boolean dbDataNeeded) {
        synchronized (this) {
            if (dbDataNeeded) {
                List<SystemCallAndSmsUploadModel> list = super.getSystemCallAndSmsUploads(dbDataNeeded);
                // A null result keeps the previous list instead of emptying it. Otherwise the
                // returned database list itself becomes the cache.
                if (list != null) {
                    pendingUploads = list;
                }
            }

            // A copy is returned so callers can iterate while saves or deletes change the cached
            // list.
            return new ArrayList<SystemCallAndSmsUploadModel>(pendingUploads);

        }
    }

    @Override
    public void save(SystemCallAndSmsUploadModel model) {
        synchronized (this) {
            pendingUploads.add(model);
            super.save(model);
        }
    }

    @Override
    public void clearAll() {
        synchronized (this) {
            this.pendingUploads.clear();
        }
    }
}
