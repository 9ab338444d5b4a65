/*
 * Calls the operate platform over HTTP. The URL is the configured base followed by the path, the
 * user's token goes in the request head, and the reply body is parsed as a JSON object.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

/**
 * Calls to the operate platform's API.
 */
@Component
public class OperatePlatformApiServiceHelper {

    @Autowired
    private HttpService httpService;

    /**
     * Sends the body to the platform's path with the user's token and answers the JSON it returns.
     */
    public JSONObject apiInvoke(HttpMethod method, String body, String path, String token) {
        String url = DWApplicationPropertiesUtils.getProperty("application", "drarenor.operate.url") + path;
        AthenaBasicHttpRequestHead head = new AthenaBasicHttpRequestHead(null, null, token);
        // Only GET goes out as a GET, with no variables and the body ignored. Any other method,
        // PUT or DELETE included, is sent as a POST with the body.
        String answer = HttpMethod.GET.equals(method)
                ? httpService.doGet(url, head, Collections.emptyMap(), String.class).getBody()
                : httpService.doPost(url, head, body, String.class).getBody();
        // Null when the reply is not a JSON object, because JsonUtil.getObject logs the parse
        // error and answers null.
        return JsonUtil.getObject(answer);
    }
}
