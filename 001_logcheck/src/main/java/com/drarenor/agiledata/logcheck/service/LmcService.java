/*
 * Declares two LmcLog queries with identical parameters: tenant, locale, page size and page number
 * as Strings, user token and a filter map.
 */
package com.drarenor.agiledata.logcheck.service;

import com.drarenor.agiledata.logcheck.pojo.LmcLog;
import com.drarenor.app.service.DWService;

import java.util.List;
import java.util.Map;

/**
 * @description 运维管理的相关业务服务
 */
public interface LmcService extends DWService {
    public List<LmcLog> getdevLogsByParams(String tenantId, String locale, String pageSize, String pageNum, String userToken, Map<String, Object> params);
    public List<LmcLog> getdevLogsByParamsNoPression(String tenantId, String locale, String pageSize, String pageNum, String userToken, Map<String, Object> params);

}
