/*
 * Asks a file-parsing service for a share URL. The data map is sent as a JSON POST, and the string
 * in the response's "data" field is returned. Every failure path, whether an exception, a non-2xx
 * status, or a missing body or field, leaves the result as the empty string, so callers test for
 * "" and never receive null or an exception.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.service.FileParsingService;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service("fileParsingService")
public class FileParsingServiceImpl implements FileParsingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileParsingServiceImpl.class);

    @Autowired
    private HttpService httpService;

    @Override
    public String getDmcShareUrl(String tenantId, String userToken, String locale, Map<String, Object> data) {
        // The empty-string default is returned on every path where no URL was read.
        String shareUrl = "";
        // Elapsed time covers only the remote POST, measured in milliseconds and logged after it
        // returns.
        Long start = System.currentTimeMillis();
        String url = DWApplicationPropertiesUtils.getProperty("application", "drarenor.fileParsing.url")+"/fileparsing/getDmcShareUrl";
        ParameterizedTypeReference<Map<String, Object>> typeReference = new ParameterizedTypeReference<Map<String, Object>>() {};
        try {
            // The head carries tenant, locale and user token. The endpoint path is appended to the
            // configured base URL.
            ResponseEntity<Map<String, Object>> entity = httpService.doPost(url, new AthenaBasicHttpRequestHead(tenantId, locale, userToken), JsonUtil.getJsonString(data), typeReference);
            Long end = System.currentTimeMillis();
            LOGGER.error("调用fileParsing生成excel耗时："+(end - start)+"毫秒");
            if (entity.getStatusCode().is2xxSuccessful()) {
                if (entity.getBody() != null && entity.getBody().get("data") != null) {
                    // The cast runs inside the try block, so a non-string "data" value raises
                    // ClassCastException, which is caught and leaves shareUrl as "".
                    shareUrl = (String) entity.getBody().get("data");
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, and the method still returns the current
            // shareUrl.
            e.printStackTrace();
        }
        return shareUrl;
    }
}
