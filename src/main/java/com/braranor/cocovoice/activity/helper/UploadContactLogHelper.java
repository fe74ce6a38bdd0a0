/*
 * Static helpers around the upload-contact log DAO: saving, loading and deleting operation logs,
 * checking whether any log remains, and reading the row ids already uploaded. Each method fetches
 * the DAO from CocoDBFactory on every call. When the DAO is null, writes and deletes do nothing,
 * loads return null and the check returns false. The sync flag is passed straight through to the
 * DAO.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.UploadContactLogDao;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.List;
import java.util.Set;

public class UploadContactLogHelper {

	public static void saveUploadLogs(List<UploadContactLogModel> logModels,boolean sync) {
		UploadContactLogDao uploadContactLogDao = CocoDBFactory.getInstance().getUploadContactLogDao();
		if (uploadContactLogDao == null) {
			// Logs given while the DAO is missing are dropped without any error.
			return;
		}
		uploadContactLogDao.saveModels(logModels,sync);
	}

	public static List<UploadContactLogModel> loadLogs(int limit,boolean forTotalUpload){
		UploadContactLogDao uploadContactLogDao = CocoDBFactory.getInstance().getUploadContactLogDao();
		if (uploadContactLogDao == null) {
			 // Null means no DAO; callers must tell this apart from an empty result.
			 return null;
		}
		return uploadContactLogDao.loadModels(limit,forTotalUpload);
	}
	
	/**
	 * 删除已同步到服务端的操作日志
	 */
	public static void deleteUploadedLogs(List<UploadContactLogModel> mUserContactLogModels,boolean sync) {
		UploadContactLogDao uploadContactLogDao = CocoDBFactory.getInstance().getUploadContactLogDao();
		if (uploadContactLogDao == null) {
			return;
		}
		uploadContactLogDao.deleteModels(mUserContactLogModels,sync);
	}
	
	/**
	 * 是否存在没有上传完成的通讯录日志
	 */
	public static boolean hasUploadLog() {
		UploadContactLogDao uploadContactLogDao = CocoDBFactory.getInstance().getUploadContactLogDao();
		if (uploadContactLogDao == null) {
			return false;
		}
		// Loading at most one model is enough to tell whether any pending log exists.
		List<UploadContactLogModel> uploadLogs = uploadContactLogDao.loadModels(1);
		return !HelperFunc.isEmpty(uploadLogs);
	}
	
	/**
	 * 清空所有的上传日志
	 */
	public static void deleteAll(boolean sync) {
		UploadContactLogDao uploadContactLogDao = CocoDBFactory.getInstance().getUploadContactLogDao();
		if (uploadContactLogDao == null) {
			return;
		}
		uploadContactLogDao.deleteAll(sync);
	}
	
	/**
     * 获取已同步到服务端的通讯录id
     */
    public static Set<Long> getUploadedRowIds() {
    	UploadContactLogDao uploadContactLogDao = CocoDBFactory.getInstance().getUploadContactLogDao();
    	if (uploadContactLogDao == null) {
    		// Returns null rather than an empty set when the DAO is missing.
    		return null;
    	}
    	return uploadContactLogDao.getUploadedRowIds();
    }
    
}
