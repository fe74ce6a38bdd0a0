package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.List;

/**
 *  This class is used for对所有类型的静音相关逻辑来
 *    如单聊、群聊、朋友圈、系统账号
 *   值类型是-BC_MessageType
 */
public interface SilentLogicDao extends CocoBaseDao {
    //根据用户操作设置静音-本地存储、云端同步
    public void saveSilent(long targetId, int targetType, boolean isSilent);

    //云端同步静音用户设置-本地存储
    public void saveUserSilentList(List<SilentModel> listSilents);

    //云端同步静音群设置-本地存储
    public void saveGroupSilentList(List<SilentModel> listSilents);

    //根据一些特殊规则判断静音
    public boolean isSilent(long targetId, int targetType);

    //将缓存中的静音信息都加载出来，方便应用层操作
    public void loadAll();
}
