package com.drarenor.agiledata.logcheck.service;

import java.util.Map;

public interface DcpService {


    /**
     * Tenant, locale, token and router key travel separately from the query schema.
     */
    Map<String, Object> getDcpModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale, String userToken, String routerKey);

}
