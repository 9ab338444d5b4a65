/*
 * Declares echo-bus operations: listing backend responses, batch-inserting deal logs with a
 * Boolean result, and querying an analysis result from a JSON request.
 */
package com.drarenor.agiledata.logcheck.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.dto.AnalysisResultDto;
import com.drarenor.agiledata.logcheck.model.AgileDataDealLog;
import com.drarenor.agiledata.logcheck.model.PixBackendResonse;

import java.util.List;
import java.util.Map;

/**
 * @description 回音总线的相关业务服务
 *
 */
public interface EchoService {
    String API_PREFIX = "/api/ai/agile/echo";
    public List<PixBackendResonse> queryPixBackendList(String userToken, String tenantId, Map<String, Object> params);


    public Boolean batchInsertAgileDataDealLog(List<AgileDataDealLog> logs);

    /**
     * Takes token, locale and then tenantId, while queryPixBackendList takes userToken before
     * tenantId and no locale.
     */
    public AnalysisResultDto queryAnalysicResult(String token, String locale, String tenantId, JSONObject jsonObject);

}
