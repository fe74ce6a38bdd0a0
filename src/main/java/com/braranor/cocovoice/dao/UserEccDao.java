package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UserEccModel;

import java.util.List;

/**
 * ECC records looked up one user id at a time; deleteByIds removes several users in one call.
 */
public interface UserEccDao extends BaseDao {

    public void save(UserEccModel model);

    public void saveAll(List<UserEccModel> models);

    public UserEccModel getUserEcc(long uid);

    public void deleteByIds(List<Long> userIds);

}
