package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;

import java.util.List;

/**
 * Note the argument order differs between the two update methods: the room-status update takes
 * roomId first, the user-action update takes opType first.
 */
public interface BibiCallLogDao extends CocoBaseDao {

    /**
     * 保存BiBi CallLog
     * @param model
     */
    void saveBibiCallLogModel(final BibiCallFullLogModel model);


    /**
     * 更新房间状态
     *
     * @param roomId
     * @param opType
     */
    void updateBibiCallLogLogRoomStatus(int roomId, int opType);

    /**
     * 更新记录表Action字段
     *
     * @param opType
     * @param roomId
     */
    void updateBibiCallLogUserAction(int opType, int roomId);

    /**
     * 房间Id可以唯一确定个BibiCallLog记录
     * @param roomId
     * @return
     */
    BibiCallFullLogModel getBibiCallLogModelByRoomId(int roomId);

    /**
     * 获取某一个房间最新活动的bibiCallLogModel
     * @param roomId
     * @return
     */
    BibiCallFullLogModel getRecentBibiCallLogModel(long roomId);

    /**
     * 获取BiBiCall组最新的BiBiCall活动
     *
     * @param size
     * @return
     */
    List<BibiCallFullLogModel> getBibiCallLogModel(long size);



    /**
     * 清除某一个房间的所有过程记录
     *
     * @param roomId
     */
    void deleteAllLogs(long roomId);
}
