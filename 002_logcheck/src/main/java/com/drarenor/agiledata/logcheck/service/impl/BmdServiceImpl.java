/*
 * Posts a query schema as JSON to the semantic SQL endpoint of the service whose base URL comes
 * from the drarenor.bmd.url property, and returns the data map from the response. The request head
 * carries tenant, locale and user token, plus the routerKey header of the current service context,
 * and is marked local. A non-2xx status, an empty body, data that is not a map, or a thrown
 * exception all yield null, so callers must handle a null result.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.service.BmdService;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("bmdService")
public class BmdServiceImpl implements BmdService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BmdServiceImpl.class);

    private final HttpService httpService;

    public BmdServiceImpl(HttpService httpService) {
        this.httpService = httpService;
    }
    @Override
    public Map<String, Object> getBmdData(Map<String, Object> querySchema, String tenantId, String locale, String userToken) {
        String url = DWApplicationPropertiesUtils.getProperty("application", "drarenor.bmd.url")+"/server/semantic/api/v1/public/bysjzt/model/playground/sql";
        ParameterizedTypeReference<Map<String,Object>> responseType = new ParameterizedTypeReference<>() {};
        try {
            // Reads routerKey from the current DWServiceContext request headers, so this has to
            // run where that context is set.
            ResponseEntity<Map<String, Object>> responseEntity = httpService.doPost(url,new AthenaBasicHttpRequestHead(tenantId,locale,userToken)
                            .setRouterKey((String) DWServiceContext.getContext().getRequestHeader().get("routerKey")).setLocally(true),
                    JsonUtil.getJsonString(querySchema), responseType);
            // instanceof already excludes null, so the final null check never changes the outcome.
            if (responseEntity.getStatusCode().is2xxSuccessful()
                    && !CollectionUtils.isEmpty(responseEntity.getBody())
                    && responseEntity.getBody().get("data") instanceof Map
                    && responseEntity.getBody().get("data") != null){
                return (Map<String, Object>) responseEntity.getBody().get("data");
            }
            return null;
        }catch (Exception e){
            // The exception is logged with the serialized schema and then swallowed, so the caller
            // gets null, the same as for a failed response.
            LOGGER.error("调用业务中台出错了，querySchema："+JsonUtil.getJsonString(querySchema)+",错误信息为："+e.getMessage());
            e.printStackTrace();
            return null;
        }

    }
}
