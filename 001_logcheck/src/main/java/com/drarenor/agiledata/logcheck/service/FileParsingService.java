package com.drarenor.agiledata.logcheck.service;

import com.drarenor.app.service.DWService;

import java.util.Map;

/**
 * @Description 文件解析服务类
 *
 */
public interface FileParsingService extends DWService {
    /**
     * Returns the share URL as a plain String. appId, locale and tenantId are passed beside the
     * params map.
     */
    public String getDmcShareUrl(String appId, String locale, String tenantId, Map<String, Object> params);
}
