package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.GroupModel;

/**
 * Groups are looked up by a long id and saved as a whole model.
 */
public interface GroupDao extends BaseDao {

    GroupModel getGroup(long uid);

    void saveGroup(GroupModel user);

    void deleteGroup(long gid);
}
