/*
 * Static helpers for the local block list and the friendship RPC service. They read, save, delete
 * and clear block records through the DAO from CocoDBFactory, and send block or unblock requests
 * to the server. Each DAO-based method checks for a null DAO first and then returns false or null,
 * or does nothing.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.bizlogicservice.impl.FriendshipRpcServiceImpl;
import com.braranor.cocovoice.dao.BlockDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.List;

public class BlockHelper {
	public static boolean isBlock(long userId) {
		BlockDao blockDao = CocoDBFactory.getInstance().getBlockDao();
		if( blockDao == null ){
			return false;
		}
		return blockDao.isBlock(userId);
	}
	
	public static List<BlockModel> getBlockList() {
		BlockDao blockDao = CocoDBFactory.getInstance().getBlockDao();
		if( blockDao == null ){
			return null;
		}
		return blockDao.loadAll();
	}

	public static void deleteBlock(long userId) {
		BlockDao blockDao = CocoDBFactory.getInstance().getBlockDao();
		if( blockDao != null ){
			blockDao.delete(userId);
		}
	}

	public static void saveBlockModel(UserModel userModel) {
		BlockDao blockDao = CocoDBFactory.getInstance().getBlockDao();
		// A null user is ignored; a saved record stores the user id, avatar preview URL and the
		// current time in milliseconds.
		if (blockDao == null || userModel == null) {
			return;
		}
		BlockModel model = new BlockModel();
		model.setUserId(userModel.getUserId());
		model.setAvatarPrevUrl(userModel.getAvatarPrevUrl());
		model.setUpdateTime(System.currentTimeMillis());
		blockDao.save(model);
	}

	public static void blockContact(long userId) {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		// Skips the request when the target is the logged-in user; with no logged-in user the
		// request is still sent.
		if (currentUser == null|| currentUser.getUserId() != userId) {
			FriendshipRpcServiceImpl.getInstance().blockContact(userId);
		}
	}

	public static void unBlockUser(long userId) {
		FriendshipRpcServiceImpl.getInstance().unblockContact(userId);
	}

	public static void removeAllBlockUsers(){
		BlockDao dao = CocoDBFactory.getInstance().getBlockDao();
		if(dao != null){
			dao.clearDb();
		}

	}
	
}
