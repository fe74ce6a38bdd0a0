/*
 * Thin null-guarded wrappers over two DAOs from CocoDBFactory: one for system call and SMS
 * records, one for their upload entries. Every call fetches the DAO anew, and writes are skipped
 * when it is null.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SystemCallAndSmsDao;
import com.braranor.cocovoice.dao.SystemCallAndSmsUploadDao;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.List;

public class SystemCallAndSmsHelper {
	
	public static List<SystemCallAndSmsUploadModel> loadAllUploadModels()
	{
		SystemCallAndSmsUploadDao systemCallAndSmsUploadDao = CocoDBFactory.getInstance().getSystemCallAndSmsUploadDao();
		// Returns null rather than an empty list when the DAO is missing; upload entries load with
		// loadAll(true).
		return systemCallAndSmsUploadDao == null ? null : systemCallAndSmsUploadDao.loadAll(true);
	}
	
	public static void deleteUploadModel(SystemCallAndSmsUploadModel model)
	{
		SystemCallAndSmsUploadDao systemCallAndSmsUploadDao = CocoDBFactory.getInstance().getSystemCallAndSmsUploadDao();
		if (systemCallAndSmsUploadDao != null)
			systemCallAndSmsUploadDao.deleteModel(model);
	}
	
	public static void saveUploadModel(SystemCallAndSmsUploadModel model)
	{
		SystemCallAndSmsUploadDao systemCallAndSmsUploadDao = CocoDBFactory.getInstance().getSystemCallAndSmsUploadDao();
		if (systemCallAndSmsUploadDao != null)
			systemCallAndSmsUploadDao.saveSystemCallAndSmsUploadModel(model);
	}
	
	public static List<SystemCallAndSmsModel> loadAllSystemCallAndSmsModels()
	{
		SystemCallAndSmsDao systemCallAndSmsDao = CocoDBFactory.getInstance().getSystemCallAndSmsDao();
		// Unlike the upload loader, this one passes false to loadAll, and it also returns null
		// without a DAO.
		return systemCallAndSmsDao == null ? null : systemCallAndSmsDao.loadAll(false);
	}
	
	public static void saveSystemCallAndSmsModel(SystemCallAndSmsModel model)
	{
		SystemCallAndSmsDao systemCallAndSmsDao = CocoDBFactory.getInstance().getSystemCallAndSmsDao();
		if (systemCallAndSmsDao != null)
			systemCallAndSmsDao.saveSystemCallAndSmsModel(model);
	}
	
	public static void saveSystemCallAndSmsModels(List<SystemCallAndSmsModel> models)
	{
		SystemCallAndSmsDao systemCallAndSmsDao = CocoDBFactory.getInstance().getSystemCallAndSmsDao();
		if (systemCallAndSmsDao != null)
			systemCallAndSmsDao.saveSystemCallAndSmsModels(models);
	}
}
