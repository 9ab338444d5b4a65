/*
 * Queries the knowledge map service over HTTP POST for execution rules, scene maps, action params
 * and action metadata. Each public method builds a small body keyed as the service expects and
 * passes it to the shared post helper with the caller's tenant, locale and token. It then unwraps
 * the "data" member of the parsed answer. The base URL is read from the application property
 * drarenor.knowledgeMap.url on every request, and API_PREFIX is placed between it and each
 * method's path.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.model.ActionParams;
import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.model.ReportScene;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.service.ThemeMapService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The knowledge map: scenes, their actions' params, execution rules and action metadata. Every
 * answer carries its result under "data".
 */
@Service("themeMapService")
public class ThemeMapServiceImpl implements ThemeMapService {

    private static final String API_PREFIX = "/knowledgemap/v1";

    @Autowired
    private HttpService httpService;

    /**
     * Serializes the body to JSON, sends it with tenant, locale and token in an
     * AthenaBasicHttpRequestHead, and parses the response text into a JSONObject. For example,
     * path "/scene/maps" goes to the configured base followed by "/knowledgemap/v1/scene/maps".
     * Note that post takes locale before token, while the public methods take token before locale,
     * so callers must keep the argument order straight.
     */
    private JSONObject post(String path, String tenantId, String locale, String token, Object body) {
        String url = DWApplicationPropertiesUtils.getProperty("application", "drarenor.knowledgeMap.url") + API_PREFIX + path;
        return JsonUtil.getObject(httpService.doPost(url, new AthenaBasicHttpRequestHead(tenantId, locale, token),
                JsonUtil.getJsonString(body), String.class).getBody());
    }

    @Override
    public JSONObject getExecutionRule(String actionId, String tenantId, Set<String> sceneList, Set<String> actionIds, String token, String locale) {
        // Three entries fit a capacity of 4, whose resize threshold is 3, without the map growing.
        Map<String, Object> body = new HashMap<>(4);
        body.put("actionId", actionId);
        body.put("sceneList", sceneList);
        body.put("actionIds", actionIds);
        // fastjson's getJSONObject returns null when the answer has no "data" object, and that
        // null is returned to the caller as is.
        return post("/execution/rule", tenantId, locale, token, body).getJSONObject("data");
    }

    /**
     * An empty scene when the knowledge map has none of that code.
     */
    @Override
    public ReportScene querySceneMaps(String tenantId, String token, String locale, String sceneId) {
        JSONObject scene = post("/scene/maps", tenantId, locale, token, Collections.singletonMap("sceneCode", sceneId)).getJSONObject("data");
        return scene == null ? new ReportScene() : scene.toJavaObject(ReportScene.class);
    }

    @Override
    public List<ActionParams> getActionParamsByActionIds(String tenantId, String token, String locale, List<String> actionIds) {
        // Here "data" is an array, and each element is converted to an ActionParams in order.
        return post("/action/params", tenantId, locale, token, Collections.singletonMap("actionIds", actionIds))
                .getJSONArray("data").toJavaList(ActionParams.class);
    }

    @Override
    public Map<String, Object> getActionMetaDataByActionId(String tenantId, String token, String locale, String actionCode) {
        // The action code goes out under the key actionId, and the "data" object is returned
        // directly as the map, since JSONObject implements Map.
        return post("/action/metadata", tenantId, locale, token, Collections.singletonMap("actionId", actionCode)).getJSONObject("data");
    }
}
