package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.List;

public interface SystemCallAndSmsDao extends BaseDao {
    public void save(SystemCallAndSmsModel callAndSmsModel);

    public void saveAll(List<SystemCallAndSmsModel> callAndSmsModels);

    public List<SystemCallAndSmsModel> getCallAndSms(boolean is3GDefaultOn);
}
