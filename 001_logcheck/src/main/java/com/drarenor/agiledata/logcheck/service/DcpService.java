package com.drarenor.agiledata.logcheck.service;

import java.util.Map;

public interface DcpService {


    /**
     * No requestId is passed here. Tenant, token, appName and serviceName travel separately from
     * params.
     */
    Map<String, Object> getDcpModelDataQuery(Map<String, Object> params, String tenantId, String token, String appName, String serviceName);

}
