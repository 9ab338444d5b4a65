/*
 * Talks to a remote exception-analysis service and stores processed log records. The two query
 * methods share one pattern: build the URL from the "drarenor.echo.url" application property,
 * serialize the input to JSON, POST it through HttpService with an AthenaBasicHttpRequestHead,
 * then take the "response" entry of the returned map and turn it into typed objects. Writing goes
 * straight to AgileDataDealLogDao. On any failure, non-2xx status or empty answer the query
 * methods return null, so callers must treat null as "no result".
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.dao.AgileDataDealLogDao;
import com.drarenor.agiledata.logcheck.dto.AnalysisResultDto;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.model.PixBackendResonse;
import com.drarenor.agiledata.logcheck.service.EchoService;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Echo 服务接口实现
 */
@Service("echoService")
public class EchoServiceImpl implements EchoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EchoServiceImpl.class);

    /**
     * Injected through the constructor and used by both query methods for every outgoing request.
     */
    private final HttpService httpService;

    /**
     * Field-injected DAO, used only by batchInsertAgileDataDealLog.
     */
    @Autowired
    private AgileDataDealLogDao agileDataDealLogDao;


    public EchoServiceImpl(HttpService httpService) {
        this.httpService = httpService;
    }

    /**
     * Fetches backend records for the given query parameters. It returns null rather than an empty
     * list when the call fails, the status is not 2xx, or the body has no "response" entry.
     */
    public List<PixBackendResonse> queryPixBackendList(String userToken, String tenantId, Map<String, Object> params) {
        String queryUrl = new StringBuilder()
                .append(DWApplicationPropertiesUtils.getProperty("application", "drarenor.echo.url"))
                .append("/api/ai/agile/echo")
                .append("/exception/queryPixBackendList")
                .toString();

        // The anonymous subclass keeps the generic type Map<String, Object> at runtime, so
        // RestTemplate reads the JSON body into a map instead of a raw type.
        ParameterizedTypeReference<Map<String, Object>> parameterizedTypeReference = new ParameterizedTypeReference<Map<String, Object>>() {
        };

        try {

            // The head carries tenantId, an empty locale and the user token. routerKey is copied
            // from the current service context's request headers, and locally is set to true. Any
            // exception on this path, including one raised while reading that context, goes to the
            // catch block and ends in null.
            ResponseEntity<Map<String, Object>> result = this.httpService.doPost(
                    queryUrl,
                    new AthenaBasicHttpRequestHead(tenantId, "", userToken)
                            .setRouterKey((String) DWServiceContext.getContext().getRequestHeader().get("routerKey"))
                            .setLocally(true),
                    JsonUtil.getJsonString(params),
                    parameterizedTypeReference
            );

            // A non-2xx status skips this block and reaches the final return null.
            if (result.getStatusCode().is2xxSuccessful()) {
                // An empty body and a missing "response" key are handled the same way: both return
                // null.
                if (CollectionUtils.isEmpty(result.getBody()) || result.getBody().get("response") == null) {
                    return null;
                }
                // The "response" value is still a generic Map/List structure, so it is written
                // back to JSON and parsed again into a list of PixBackendResonse objects.
                return JsonUtil.getList(JsonUtil.getJsonString(result.getBody().get("response")), PixBackendResonse.class);
            }
        } catch (Exception e) {
            // The serialized query parameters are logged with the error message, so the failing
            // request can be found in the log.
            LOGGER.error("调用echo获取messageId或者pinpointId出错了，querySchema：" + JsonUtil.getJsonString(params) + "," +
                    "错误信息为：" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public Boolean batchInsertAgileDataDealLog(List<AgileDataDealLog> agileDataDealLogs) {
        // Passes the list to the DAO unchanged and returns the DAO's Boolean as is.
        return this.agileDataDealLogDao.batchInsert(agileDataDealLogs);
    }

    /**
     * Posts the JSON object to the analysis-result endpoint and maps its "response" entry to an
     * AnalysisResultDto, or returns null.
     */
    @Override
    public AnalysisResultDto queryAnalysicResult(String token, String locale, String tenantId, JSONObject jsonObject) {
        String queryUrl = new StringBuilder()
                .append(DWApplicationPropertiesUtils.getProperty("application", "drarenor.echo.url"))
                .append("/api/ai/agile/echo")
                .append("/exception/queryAnalysisResult")
                .toString();
        final ParameterizedTypeReference<Map<String, Object>> parameterizedTypeReference = new ParameterizedTypeReference<Map<String, Object>>() {

        };
        try {
            // Unlike queryPixBackendList, this call forwards the caller's locale, uses tenantId as
            // the routerKey and leaves locally unset.
            final ResponseEntity<Map<String, Object>> responseEntity = httpService.doPost(queryUrl, new AthenaBasicHttpRequestHead(tenantId, locale, token).setRouterKey(tenantId), JsonUtil.getJsonString(jsonObject), parameterizedTypeReference);
            // All three conditions must hold: 2xx status, non-empty body and a non-null
            // "response". Otherwise control falls through to return null.
            if (responseEntity.getStatusCode().is2xxSuccessful() && !CollectionUtils.isEmpty(responseEntity.getBody()) && responseEntity.getBody().get("response") != null) {
                return JsonUtil.getObject(JsonUtil.getJsonString(responseEntity.getBody().get("response")), AnalysisResultDto.class);
            }
        } catch (Exception e) {
            // The exception is logged and turned into a null return, so callers get no exception
            // from this method.
            LOGGER.error("获取分析语义理解接口请求失败，失败原因：{}", e.getMessage());
            e.printStackTrace();
            return null;
        }
        return null;
    }


}
