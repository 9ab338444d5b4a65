/*
 * Fetches development log entries for a tenant from a log center HTTP API and maps them to LmcLog
 * objects. The first method makes one paged request, unless the configured deploy cloud is
 * "local". In that case it adjusts the caller's params and hands off to the second method, which
 * calls a search endpoint page by page and gathers the results. Both build the URL from the
 * "lmcUrl" application property and send pageSize, pageNum and the params map as JSON.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.config.XxlJobConfig;
import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.pojo.LmcLog;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.service.LmcService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service("lmcService")
public class LmcServiceImpl implements LmcService {
    private final static Logger LOGGER = LoggerFactory.getLogger(LmcServiceImpl.class);

    @Autowired
    private HttpService httpService;

    @Autowired
    private XxlJobConfig xxlJobConfig;

    @Override
    public List<LmcLog> getdevLogsByParams(String tenantId, String locale, String pageSize, String pageNum, String userToken, Map<String, Object> params) {
        // In the local deployment the caller's params map is changed in place, so it must accept
        // put and the caller sees the "es" flag and any remapped appId afterwards.
        if ("local".equals(xxlJobConfig.getDeployCloud())) {
            params.put("es", true);
            if ("athena-adt".equals(params.get("appId"))) {
                params.put("appId", "adt");
            } else if ("agiledataengine".equals(params.get("appId"))) {
                // An appId of "agiledataengine" becomes the "lmc.appId" property value; any other
                // appId passes through unchanged.
                params.put("appId", DWApplicationPropertiesUtils.getProperty("application", "lmc.appId"));
            }
            return getdevLogsByParamsNoPression(tenantId, locale, pageSize, pageNum, userToken, params);
        }
        Long startTime = System.currentTimeMillis();
        // The {pageSize}, {pageNum} and {params} placeholders match the three keys put into
        // uriVariables below.
        String url = DWApplicationPropertiesUtils.getProperty("application", "lmcUrl") + "/api/lmc/v1/devlogs?pageSize={pageSize}&pageNum={pageNum}&params={params}";
        Map<String, Object> uriVariables = new HashMap<>(3);
        uriVariables.put("pageSize", pageSize);
        uriVariables.put("pageNum", pageNum);
        uriVariables.put("params", JsonUtil.getJsonString(params));

        ParameterizedTypeReference<Map<String, Object>> responseType = new ParameterizedTypeReference<Map<String, Object>>() {};
        try {
            // This head adds an app token to the tenant, locale and user token; the paging method
            // sends its head without one.
            ResponseEntity<Map<String, Object>> responseEntity = this.httpService.doGet(url, new AthenaBasicHttpRequestHead(tenantId, locale, userToken).setAppToken("YOUR_APP_TOKEN"), uriVariables, responseType);
            Long endTime = System.currentTimeMillis();
            LOGGER.error("调用日志中心耗时：" + (endTime - startTime) + "毫秒");
            // A non-2xx status gives an empty list; on success the entries are read from
            // body.data.list, and a missing body or data throws inside the try and ends in the
            // catch.
            return responseEntity.getStatusCode().is2xxSuccessful() ? JsonUtil.listMapToListT((List) ((Map) responseEntity.getBody().get("data"))
                    .get("list"), LmcLog.class) : Collections.emptyList();

        } catch (Exception e) {
            // Any exception also yields an empty list, so callers get the same result for a failed
            // call as for no logs.
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<LmcLog> getdevLogsByParamsNoPression(String tenantId, String locale, String pageSize, String pageNum, String userToken, Map<String, Object> params) {
        // startTime is set once before the loop, so each logged duration counts from the first
        // request, not from the current page.
        Long startTime = System.currentTimeMillis();
        String url = DWApplicationPropertiesUtils.getProperty("application", "lmcUrl") + "/api/lmc/v1/devlog/es/search?pageSize={pageSize}&pageNum={pageNum}&params={params}";
        Integer total = 0;
        // Entries from every page are appended here and returned together.
        List<LmcLog> lmcLogs = new ArrayList<>(1);
        while (true) {

            Map<String, Object> uriVariables = new HashMap<>(3);
            uriVariables.put("pageSize", pageSize);
            uriVariables.put("pageNum", pageNum);
            uriVariables.put("params", JsonUtil.getJsonString(params));

            ParameterizedTypeReference<Map<String, Object>> responseType = new ParameterizedTypeReference<Map<String, Object>>() {};
            try {
                ResponseEntity<Map<String, Object>> responseEntity = this.httpService.doGet(url, new AthenaBasicHttpRequestHead(tenantId, locale, userToken), uriVariables, responseType);
                Long endTime = System.currentTimeMillis();
                LOGGER.error("调用日志中心耗时：" + (endTime - startTime) + "毫秒");
                if (responseEntity.getStatusCode().is2xxSuccessful()) {
                    if (responseEntity.getBody() != null && responseEntity.getBody().get("data") != null) {
                        List<LmcLog> page = JsonUtil.listMapToListT((List) ((Map) responseEntity.getBody().get("data")).get("list"), LmcLog.class);
                        lmcLogs.addAll(page);
                        // If total is absent, the comparison below throws and the catch returns
                        // the pages gathered so far.
                        total = (Integer) ((Map) responseEntity.getBody().get("data")).get("total");
                        // Paging stops when the reported total is below pageSize or a page comes
                        // back empty. Otherwise pageNum advances by one, so "3" becomes "4".
                        if (total < Integer.valueOf(pageSize) || page.isEmpty()) {
                            break;
                        } else {
                            pageNum = String.valueOf(Integer.valueOf(pageNum) + 1);
                        }
                    } else {
                        // A success without data has no more pages.
                        break;
                    }

                } else {
                    // A non-2xx status on any page throws away the pages already collected and
                    // returns an empty list.
                    return Collections.emptyList();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike a non-2xx status, an exception on a later page keeps and returns the
                // entries gathered up to that point.
                return lmcLogs;
            }
        }
        return lmcLogs;
    }

}
