package com.drarenor.stubs.services;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-ins for the data platforms and AI services: knowledge map (knowledge-map.json), ADT scene
 * lookup (adt-scenes.json), DCP and BMD (models.json), echo analysis results (echo.json) and the
 * operate platform's account check (operate-accounts.json).
 */
@RestController
public class DataPlatformController {

    private final StubServicesApplication.DataFiles dataFiles;

    public DataPlatformController(StubServicesApplication.DataFiles dataFiles) {
        this.dataFiles = dataFiles;
    }

    private static Map<String, Object> data(Object data) {
        return Collections.singletonMap("data", data);
    }

    //============ knowledge map ============

    @PostMapping("/knowledgemap/v1/scene/maps")
    public Map<String, Object> sceneMaps(@RequestBody JSONObject request) {
        return data(dataFiles.find("knowledge-map.json", "scenes", "code", request.getString("sceneCode")));
    }

    @PostMapping("/knowledgemap/v1/action/params")
    public Map<String, Object> actionParams(@RequestBody JSONObject request) {
        List<String> ids = request.getJSONArray("actionIds").toJavaList(String.class);
        return data(dataFiles.list("knowledge-map.json", "actions").stream().filter(action -> ids.contains(action.getString("actionId")))
                .map(action -> new JSONObject().fluentPut("actionId", action.get("actionId"))
                        .fluentPut("input", action.get("input")).fluentPut("output", action.get("output")))
                .collect(Collectors.toList()));
    }

    /** the metadata of each action of the (comma-separated) action id. */
    @PostMapping("/knowledgemap/v1/execution/rule")
    public Map<String, Object> executionRule(@RequestBody JSONObject request) {
        List<String> ids = Arrays.asList(request.getString("actionId").split(","));
        return data(new JSONObject().fluentPut("actionMetadatas", dataFiles.list("knowledge-map.json", "actions").stream()
                .filter(action -> ids.contains(action.getString("actionId")))
                .map(action -> new JSONObject().fluentPut("actionId", action.get("actionId")).fluentPut("querySchema", action.get("querySchema")))
                .collect(Collectors.toList())));
    }

    @PostMapping("/knowledgemap/v1/action/metadata")
    public Map<String, Object> actionMetadata(@RequestBody JSONObject request) {
        JSONObject action = dataFiles.find("knowledge-map.json", "actions", "actionId", request.getString("actionId"));
        return data(action == null ? null : new JSONObject().fluentPut("actionId", action.get("actionId")).fluentPut("name", action.get("name")));
    }

    //============ ADT scene lookup ============

    @GetMapping("/api/ai/assist/data/getADEParams/{question}")
    public Map<String, Object> sceneOfQuestion(@PathVariable String question) {
        JSONObject scene = dataFiles.find("adt-scenes.json", "scenes", "question", question);
        return Collections.singletonMap("response", scene == null ? new JSONObject() : scene);
    }

    @PostMapping("/api/ai/assist/data/getADEParams")
    public Map<String, Object> sceneOfCode(@RequestBody JSONObject request) {
        JSONObject scene = dataFiles.find("adt-scenes.json", "scenes", "sceneCode", request.getString("sceneCode"));
        return Collections.singletonMap("response", Collections.singletonMap("body", Collections.singletonMap("response", scene)));
    }

    //============ DCP and BMD ============

    private static boolean holds(Object value, String op, String bound) {
        int compared = String.valueOf(value).compareTo(bound);
        switch (op) {
            case "gte": return compared >= 0;
            case "gt": return compared > 0;
            case "lte": return compared <= 0;
            case "lt": return compared < 0;
            default: return compared == 0;
        }
    }

    /** the model's rows that hold every param of the query schema. */
    @PostMapping("/api/ddl/parse/and/return")
    public Map<String, Object> dcpQuery(@RequestBody JSONObject querySchema) {
        JSONObject model = dataFiles.read("models.json", JSONObject.class).getJSONObject(querySchema.getString("modelCode"));
        List<JSONObject> params = querySchema.getJSONArray("params").toJavaList(JSONObject.class);
        List<JSONObject> rows = model.getJSONArray("rows").toJavaList(JSONObject.class).stream()
                .filter(row -> params.stream().allMatch(param -> holds(row.get(param.getString("name")), param.getString("op"), param.getString("value"))))
                .collect(Collectors.toList());
        return data(new JSONObject().fluentPut("detail", new JSONObject().fluentPut("modelCode", querySchema.get("modelCode")).fluentPut("rows", rows)));
    }

    /** the SQL of the query schema on the model's table, in the asked dialect. */
    @PostMapping("/server/semantic/api/v1/public/bysjzt/model/playground/sql")
    public Map<String, Object> bmdSql(@RequestBody JSONObject querySchema) {
        boolean sqlServer = "sqlServer".equals(querySchema.getString("dialect"));
        String open = sqlServer ? "[" : "`";
        String close = sqlServer ? "]" : "`";
        JSONObject model = dataFiles.read("models.json", JSONObject.class).getJSONObject(querySchema.getString("modelCode"));
        Map<String, String> ops = Map.of("gte", ">=", "gt", ">", "lte", "<=", "lt", "<", "eq", "=");
        String where = querySchema.getJSONArray("params").toJavaList(JSONObject.class).stream()
                .map(param -> open + param.getString("name") + close + " " + ops.get(param.getString("op")) + " '" + param.getString("value") + "'")
                .collect(Collectors.joining(" AND "));
        String from = " FROM " + open + model.getString("table") + close + (where.isEmpty() ? "" : " WHERE " + where);
        return data(new JSONObject().fluentPut("selectSQL", "SELECT *" + from).fluentPut("totalSQL", "SELECT count(*)" + from));
    }

    //============ echo and operate platform ============

    @PostMapping("/api/ai/agile/echo/exception/queryAnalysisResult")
    public Map<String, Object> analysisResult(@RequestBody JSONObject request) {
        JSONObject result = dataFiles.find("echo.json", "results", "messageId", request.getString("messageId"));
        return result == null ? Collections.emptyMap() : Collections.singletonMap("response", result);
    }

    @PostMapping("/platform/troubleshoot/check")
    public Map<String, Object> accountCheck(@RequestBody JSONObject request) {
        JSONObject account = dataFiles.find("operate-accounts.json", "accounts", "account", request.getString("account"));
        return data(new JSONObject().fluentPut("account", request.getString("account"))
                .fluentPut("exists", account != null).fluentPut("troubleshoot", account != null && account.getBooleanValue("troubleshoot")));
    }
}
