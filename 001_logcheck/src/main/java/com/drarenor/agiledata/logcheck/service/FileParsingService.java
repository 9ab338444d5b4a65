package com.drarenor.agiledata.logcheck.service;

import com.drarenor.app.service.DWService;

import java.util.Map;

/**
 * @Description 文件解析服务类
 *
 */
public interface FileParsingService extends DWService {
    /**
     * Returns the share URL as a plain String. tenantId, userToken and locale are passed beside the
     * data map.
     */
    public String getDmcShareUrl(String tenantId, String userToken, String locale, Map<String, Object> data);
}
