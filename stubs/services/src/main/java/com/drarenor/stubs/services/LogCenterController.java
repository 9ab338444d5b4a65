package com.drarenor.stubs.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the log center: the entries of lmc-logs.json that match the params, a page of them.
 */
@RestController
public class LogCenterController {

    private final StubServicesApplication.DataFiles dataFiles;

    public LogCenterController(StubServicesApplication.DataFiles dataFiles) {
        this.dataFiles = dataFiles;
    }

    @GetMapping({"/api/lmc/v1/devlogs", "/api/lmc/v1/devlog/es/search"})
    public Map<String, Object> devLogs(@RequestParam int pageSize, @RequestParam int pageNum, @RequestParam String params) {
        JSONObject filter = JSON.parseObject(params);
        List<JSONObject> matching = dataFiles.read("lmc-logs.json", JSONArray.class).toJavaList(JSONObject.class).stream()
                .filter(entry -> matches(entry, filter))
                .collect(Collectors.toList());
        int from = Math.min(matching.size(), Math.max(0, pageNum - 1) * pageSize);
        JSONObject data = new JSONObject();
        data.put("list", matching.subList(from, Math.min(matching.size(), from + pageSize)));
        data.put("total", matching.size());
        return Collections.singletonMap("data", data);
    }

    private static boolean matches(JSONObject entry, JSONObject filter) {
        String message = entry.getString("message");
        String time = entry.getString("time");
        List<String> messages = filter.containsKey("messages") ? filter.getJSONArray("messages").toJavaList(String.class) : Collections.emptyList();
        return equalIfGiven(filter.getString("appId"), entry.getString("appId"))
                && equalIfGiven(filter.getString("traceId"), entry.getString("traceId"))
                && (filter.getString("message") == null || message.contains(filter.getString("message")))
                && messages.stream().allMatch(message::contains)
                && (filter.getString("timeStart") == null || time.compareTo(filter.getString("timeStart")) >= 0)
                && (filter.getString("timeEnd") == null || time.compareTo(filter.getString("timeEnd")) <= 0);
    }

    private static boolean equalIfGiven(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }
}
