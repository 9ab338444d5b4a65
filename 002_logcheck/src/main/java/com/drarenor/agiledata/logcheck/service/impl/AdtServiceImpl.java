/*
 * Reads and cleans up stored log records through two DAOs. The query and count methods pass their
 * parameter map straight to the log DAO or the deal-log DAO. batchDeleteDealLogByParams first
 * marks the log with the given messageId as not saved, and deletes the deal logs only if that
 * update reports success; otherwise it returns false.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.dao.AgileDataDealLogDao;
import com.drarenor.agiledata.logcheck.dao.AgileDataLogDao;
import com.drarenor.agiledata.logcheck.entity.AgileDataDealLogEntity;
import com.drarenor.agiledata.logcheck.model.AgileDataLog;
import com.drarenor.agiledata.logcheck.service.AdtService;
import com.drarenor.agiledata.logcheck.service.HttpService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("adtService")
public class AdtServiceImpl implements AdtService {

    private final HttpService httpService;

    @Autowired
    private AgileDataLogDao agileDataLogDao;

    @Autowired
    private AgileDataDealLogDao agileDataDealLogDao;

    public AdtServiceImpl(HttpService httpService) {
        this.httpService = httpService;
    }

    @Override
    public List<AgileDataLog> getLogByParams(Map<String,Object> params) {
        return agileDataLogDao.selectAdtLogByParams(params);
    }

    @Override
    public int countAdtLogByParams(Map<String, Object> params) {
        return agileDataLogDao.countAdtLogByParams(params);
    }

    @Override
    public List<AgileDataDealLogEntity> getDealLogByParams(Map<String, String> params) {
        return agileDataDealLogDao.selectByParams(params);
    }

    @Override
    public Boolean batchDeleteDealLogByParams(Map<String, String> params) {
        // The messageId parameter becomes the generate serial number that picks the log row to
        // update, and logSaveSuccess is set to N on it.
        AgileDataLog agileDataLog = new AgileDataLog();
        agileDataLog.setGenerateSerialNo(params.get("messageId"));
        agileDataLog.setLogSaveSuccess("N");
        if (agileDataLogDao.updata(agileDataLog)) {
            return agileDataDealLogDao.batchDeleteDealLogByParams(params);
        }
        return false;
    }
}
