/*
 * Stores, reads and deletes per-user ECC key records (user id, key version, public key bytes)
 * through UserEccDao. It also turns a UserEccPB message into that model. Every DAO call first
 * checks that CocoDBFactory returned a DAO, and each method does nothing or returns null when it
 * did not.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.UserEccDao;
import com.braranor.cocovoice.dao.model.UserEccModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.accountapp.proto.UserEccPB;

import java.util.ArrayList;
import java.util.List;

public class UserEccHelper {
	/**
	 * Used only by the list form of deleteUserEcc; the other methods fetch the DAO directly.
	 */
	private static UserEccDao getUserEccDao(){
		return CocoDBFactory.getInstance().getUserEccDao();
	}
	
	/**
	 * Builds a model from the raw values and saves it through the single-model overload.
	 */
	public static void updateUserEcc(long userId, long keyVersion, byte[] publicKey) {
		UserEccModel userEcc = new UserEccModel();
		userEcc.setKeyversion(keyVersion);
		userEcc.setPublickey(publicKey);
		userEcc.setUserId(userId);
		saveUserEcc(userEcc);
	}
	
	public static void saveUserEcc(UserEccModel userEcc){
		UserEccDao userEccDao = CocoDBFactory.getInstance().getUserEccDao();
		// A missing DAO or a null model makes this a no-op.
		if(userEccDao==null || userEcc==null){
			return;
		}
		userEccDao.saveUserEcc(userEcc);
	}
	
	/**
	 * 存储UserEccModel
	 */
	public static void saveUserEcc(List<UserEccModel> eccUidList){
		UserEccDao userEccDao = CocoDBFactory.getInstance().getUserEccDao();
		// An empty list, as judged by HelperFunc.isEmpty, is skipped so the DAO never receives it.
		if(userEccDao==null || HelperFunc.isEmpty(eccUidList)){
			return;
		}
		userEccDao.saveUserEcc(eccUidList);
	}
	
	/**
	 * 通过Uid 获取EccModel
	 */
	public static UserEccModel getUserEccModelByUid(long uid){
		UserEccDao userEccDao = CocoDBFactory.getInstance().getUserEccDao();
		if(userEccDao==null){
			return null;
		}
		return userEccDao.getUserEccModelByUid(uid);
	}
	
	/**
	 * Wraps one uid in a list so both deletes share the list path.
	 */
	public static void deleteUserEcc(long uid){
		List<Long> uidList = new ArrayList<Long>();
		uidList.add(uid);
		deleteUserEcc(uidList);
	}
	
	public static void deleteUserEcc(List<Long> uidList){
		UserEccDao userEccDao = getUserEccDao();
		// Unlike the list save, the list is passed on without an emptiness check.
		if(userEccDao!=null){
			userEccDao.deleteUserEcc(uidList);
		}
	}
	
	/**
	 * Copies uid, version and the pubkeypem bytes into a new model; a null message gives null.
	 */
	public static UserEccModel pbToModel(final UserEccPB ecc_pb) {
		if(ecc_pb==null){
			return null;
		}
		UserEccModel target = new UserEccModel();
		target.setUserId(ecc_pb.uid);
		target.setKeyversion(ecc_pb.version);
		target.setPublickey(ecc_pb.pubkeypem.toByteArray());
		return target;
	}
}
