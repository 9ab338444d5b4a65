/*
 * Asks an assistant endpoint, based at the athena.adt.url property, for the parameters of a
 * question. getScene sends the question as a GET path variable and returns the response field of
 * the body. getSceneByMore posts a JSON body and digs through response, then body, then response.
 * Both return an empty immutable map on a non-2xx status or on any exception, which is printed and
 * not rethrown.
 */
package com.drarenor.agiledata.logcheck.service.impl;

import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;
import com.drarenor.agiledata.logcheck.service.DataSnapshotService;
import com.drarenor.agiledata.logcheck.service.HttpService;
import com.drarenor.agiledata.logcheck.util.JsonUtil;
import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service("dataSnapshotService")
public class DataSnapshotServiceImpl implements DataSnapshotService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataSnapshotServiceImpl.class);

    private final HttpService httpService;

    public DataSnapshotServiceImpl(HttpService httpService) {
        this.httpService = httpService;
    }


    @Override
    public Map<String, Object> getScene(String tenantId, String locale, String userToken, String question) {
        // The {question} placeholder is supplied from the singleton map passed to doGet under the
        // key question.
        String url = new StringBuilder().append(DWApplicationPropertiesUtils.getProperty("application", "athena.adt.url")).append("/api/ai")
                .append("/assist/data/getADEParams/{question}").toString();
        ParameterizedTypeReference<Map<String, Object>> responseType = new ParameterizedTypeReference<>() {
        };
        try {
            ResponseEntity<Map<String, Object>> responseEntity = httpService.doGet(url, new AthenaBasicHttpRequestHead(tenantId, locale, userToken),
                    Collections.singletonMap("question", question), responseType);

            // On 2xx the response field may itself be null. A null body makes getBody().get throw,
            // and the catch turns that into an empty map.
            return responseEntity.getStatusCode().is2xxSuccessful() ? (Map<String, Object>) responseEntity.getBody().get("response") : Collections.EMPTY_MAP;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, since the try returns on every path.
        return Collections.EMPTY_MAP;
    }

    @Override
    public Map<String, Object> getSceneByMore(String tenantId, String locale, String userToken, Map<String, Object> body) {


        String url = new StringBuilder().append(DWApplicationPropertiesUtils.getProperty("application", "athena.adt.url")).append("/api/ai")
                .append("/assist/data/getADEParams").toString();
        ParameterizedTypeReference<Map<String, Object>> responseType = new ParameterizedTypeReference<>() {
        };
        try {

            ResponseEntity<Map<String, Object>> responseEntity = httpService.doPost(url, new AthenaBasicHttpRequestHead(tenantId, locale, userToken),
                    JsonUtil.getJsonString(body),responseType);
            // Three nested casts walk response, then body, then response. A missing level throws
            // NullPointerException and a non-map level throws ClassCastException; the catch below
            // turns both into an empty map.
            return responseEntity.getStatusCode().is2xxSuccessful() ? (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) responseEntity.getBody().get("response")).get("body")).get("response") : Collections.EMPTY_MAP;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.EMPTY_MAP;
    }
}
