/*
 * Static helpers for the block list. Reads, deletes and inserts go to the block DAO, which is
 * fetched fresh from DaoManager on every call. Blocking and unblocking a user are handed to the
 * friendship service. When no DAO exists, reads yield false or null and writes are skipped, so
 * callers must accept a null list.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.bizlogicservice.impl.FriendShipServiceImpl;
import com.braranor.cocovoice.dao.BlockDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.List;

public class BlockListHelper {


    /**
     * Returns false both when the user is not blocked and when no block DAO exists, so callers
     * cannot tell the two cases apart.
     */
    public static boolean isBlocked(long  fid) {
        BlockDao cache = DaoManager.getInstance().getBlockCache();
        if(cache == null) {
            return false;
        }
        return cache.isBlocked(fid);
    }

    public static List<BlockModel> getBlockList() {
        BlockDao cache = DaoManager.getInstance().getBlockCache();
        if(cache == null) {
            return null;
        }
        return cache.getBlockedList();
    }

    public static void removeBlockModel(long fid) {
        BlockDao cache = DaoManager.getInstance().getBlockCache();
        if(cache == null) {
            return ;
        }
        cache.delete(fid);
    }

    /**
     * The entry is stamped with the device clock through System.currentTimeMillis, not server
     * time. A null user model is ignored, the same as a missing DAO.
     */
    public static void addBlockModel(UserModel userModel) {
        BlockDao cache = DaoManager.getInstance().getBlockCache();
        if(cache == null || userModel == null) {
            return ;
        }

        BlockModel blockModel = new BlockModel();
        blockModel.setUserId(userModel.getUserId());
        blockModel.setAvatarPrevUrl(userModel.getAvatarPrevUrl());
        blockModel.setUpdateTime(System.currentTimeMillis());

        cache.save(blockModel);
    }

    /**
     * Blocking your own id does nothing. The check runs only while a user is logged in, so with no
     * current user any id is passed on.
     */
    public static void blockUser(long fid) {
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if(currentUser != null && currentUser.getUserId() == fid ){
            // can not be yourself block list;
            return ;
        }
        FriendShipServiceImpl.getInstance().blockContact(fid);
    }

    public static void unblockUser(long fid){
        FriendShipServiceImpl.getInstance().unblockContact(fid);
    }



    public static void clearBlockList() {
        BlockDao cache = DaoManager.getInstance().getBlockCache();
        if(cache == null) {
            return ;
        }
        cache.clearCache();
    }

}
