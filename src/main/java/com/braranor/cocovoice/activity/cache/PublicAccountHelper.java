/*
 * Static helpers over the public-account DAO obtained from DaoManager. Every method returns null
 * or does nothing when that DAO is unavailable. The mutators read the model by pid, change fields,
 * and save the whole model back. updatePublicAccount inserts a new model when none exists.
 */
package com.braranor.cocovoice.activity.cache;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.PublicAccountDao;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;

import java.util.List;

public class PublicAccountHelper {

    
    /**
     * Returns null when the DAO is unavailable; otherwise returns whatever list the DAO gives.
     */
    public static List<PublicAccountModel> getAllPublicAccounts() {
        PublicAccountDao dao = DaoManager.getInstance().getPublicAccountCache();
        if (dao == null) {
            return null;
        }
        return dao.getPublicAccounts();
    }
    
    public static PublicAccountModel getPublicAccount(long pid) {
        PublicAccountDao dao = DaoManager.getInstance().getPublicAccountCache();
        if (dao == null) {
            return null;
        }
        return dao.getPublicAccount(pid);
    }
    
    public static void savePublicAccount(final PublicAccountModel model) {
        PublicAccountDao dao = DaoManager.getInstance().getPublicAccountCache();
        if (dao == null) {
            return;
        }
        dao.savePublicAccount(model);
    }
    
    public static void savePublicAccounts(final List<PublicAccountModel> list) {
        PublicAccountDao dao = DaoManager.getInstance().getPublicAccountCache();
        if (dao == null) {
            return;
        }
        dao.savePublicAccounts(list);
    }
    
    public static void deletePublicAccount(long pid) {
        PublicAccountDao dao = DaoManager.getInstance().getPublicAccountCache();
        if (dao == null) {
            return;
        }
        dao.deletePublicAccount(pid);
    }
    
    /**
     * Both following and unfollowing force receiveMsg to true. An unknown pid changes nothing.
     */
    public static void setFollowed(long pid, boolean followed) {
        PublicAccountModel details = getPublicAccount(pid);
        if (details == null) {
            return;
        }
        details.setFollow(followed);
        details.setReceiveMsg(true);
        savePublicAccount(details);
    }
    
    /**
     * An unknown pid is ignored; nothing is created.
     */
    public static void setReceiveMsg(long pid, boolean option) {
        PublicAccountModel details = getPublicAccount(pid);
        if (details == null) {
            return;
        }
        details.setReceiveMsg(option);
        savePublicAccount(details);
    }
    
    /**
     * Empty arguments mean "keep the stored value", except on insert, where they are stored as
     * given. With stored name "A", the call (pid, "A", "") returns without saving. The call (pid,
     * "B", "") renames the account and keeps the avatar. The thumbnail URL is always derived again
     * whenever the avatar is set.
     */
    public static void updatePublicAccount(long pid, String name, String avatar) {
        PublicAccountModel details = getPublicAccount(pid);
        // 如果这个对象不存在 则直接插入
        if (details == null) {
            details = new PublicAccountModel();
            details.setAvatar(avatar);
            details.setPreAvatar(ImageUrlUtils.toThumbnail200(avatar));
            details.setPid(pid);
            details.setName(name);
        } else {
            // 如果这个对象存在 新传上来的和本地不一样 则更新
            if (((TextUtils.isEmpty(name) || AppUtils.isEqual(name, details.getName())) 
                    && (TextUtils.isEmpty(avatar) || AppUtils.isEqual(avatar, details.getAvatar())))) {
                return;
            } else {
                if (!TextUtils.isEmpty(avatar)) {
                    details.setAvatar(avatar);
                    details.setPreAvatar(ImageUrlUtils.toThumbnail200(avatar));
                }
                if (!TextUtils.isEmpty(name)) {
                    details.setName(name);
                } 
            }
        }

        savePublicAccount(details);
    }
    
}
