/*
 * Posts a query schema as JSON to the DDL parse endpoint of the service based at the
 * drarenor.dcp.url property. Tenant, locale, user token and the caller's routerKey go in the
 * request head. On a 2xx response whose data field is a map, it returns the entry under
 * BusinessConstant.DETAIL cast to a map; otherwise it returns null. Exceptions are logged with the
 * serialized schema and rethrown.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.constant.BusinessConstant;
import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.service.DcpService;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("dcpService")
public class DcpServiceImpl implements DcpService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DcpServiceImpl.class);
    private final HttpService httpService;

    public DcpServiceImpl(HttpService httpService) {
        this.httpService = httpService;
    }

    @Override
    public Map<String, Object> getDcpModelDataQuery(Map<String, Object> querySchema, String tenantId, String locale,
                                                    String userToken, String routerKey) {
        String url = DWApplicationPropertiesUtils.getProperty("application", "drarenor.dcp.url")+"/api/ddl/parse/and/return";
        ParameterizedTypeReference<Map<String,Object>> responseType = new ParameterizedTypeReference<>() {};
        try {
            // The routerKey comes from the caller rather than from the current service context.
            ResponseEntity<Map<String, Object>> responseEntity = httpService.doPost(url,new AthenaBasicHttpRequestHead(tenantId,locale,userToken)
                            .setRouterKey(routerKey),
                    JsonUtil.getJsonString(querySchema), responseType);
            if (responseEntity.getStatusCode().is2xxSuccessful()
                    && !CollectionUtils.isEmpty(responseEntity.getBody())
                    && responseEntity.getBody().get("data") instanceof Map
                    && responseEntity.getBody().get("data") != null){
                // The DETAIL entry can be absent, so a 2xx response may still return null. A
                // DETAIL value that is not a map throws ClassCastException, which is logged and
                // rethrown below.
                return  (Map<String, Object>) ((Map<String, Object>) responseEntity.getBody().get("data")).get(BusinessConstant.DETAIL);
            }
            return null;
        }catch (Exception e){
            LOGGER.error("调用边缘数据中台出错了，querySchema："+JsonUtil.getJsonString(querySchema)+",错误信息为："+e.getMessage());
            e.printStackTrace();
            // Because the exception is rethrown, callers see failures as exceptions, while a
            // failed status or missing data gives null.
            throw e;
        }

    }


}
