/*
 * Base for integration tests that boot the whole DWApplication and call its handlers through
 * MockMvc. Subclasses insert agile_data_log rows with JdbcTemplate and answer outgoing calls under
 * SERVICES by binding a MockRestServiceServer to the shared RestTemplate. They then post JSON to
 * paths under /restful/service/logcheck/ and get each answer back parsed as a fastjson JSONObject.
 */
package com.drarenor.agiledata.logcheck;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.DWApplication;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * The module as the host runs it: requests go through the host's dispatcher, outside services
 * are answered by a mock server on the RestTemplate bean, the tables are MariaDB's.
 */
@SpringBootTest(classes = DWApplication.class)
@AutoConfigureMockMvc
abstract class HostTestSupport {

    /**
     * The base URL where outgoing service calls are expected, which the mock expectations match
     * against.
     */
    static final String SERVICES = "http://127.0.0.1:18080";

    @Autowired
    MockMvc mockMvc;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Autowired
    RestTemplate restTemplate;

    /** a row of agile_data_log, its log already synced. */
    void logRow(long serialNo, String tenantId, String userName, int success, String question, String source, String problemType, String createTime) {
        // log_save_success is fixed at 'Y', error_answer is left empty, and create_time is also
        // used as answer_time. For example, tenant "t1" with user "alice" stores tenant_name "t1
        // name" and user_id "alice-id".
        jdbcTemplate.update("INSERT INTO agile_data_log (generate_serial_no, tenant_id, tenant_name, user_id, user_name, success, question,"
                        + " source_code, problem_type, log_save_success, error_answer, create_time, answer_time) VALUES (?,?,?,?,?,?,?,?,?,'Y','',?,?)",
                serialNo, tenantId, tenantId + " name", userName + "-id", userName, success, question, source, problemType, createTime, createTime);
    }

    MockRestServiceServer services() {
        // Each call binds a fresh server to the same RestTemplate, replacing any earlier mock's
        // request factory; its expectations must be met in the order declared.
        return MockRestServiceServer.bindTo(restTemplate).build();
    }

    /** POSTs the body to the handler's path with the headers (name, value, ...); the JSON answer. */
    JSONObject call(String path, String body, String... headers) throws Exception {
        return send(post("/restful/service/logcheck/" + path).contentType(MediaType.APPLICATION_JSON).content(body), headers);
    }

    JSONObject callGet(String path, String... headers) throws Exception {
        return send(get("/restful/service/logcheck/" + path), headers);
    }

    private JSONObject send(MockHttpServletRequestBuilder request, String... headers) throws Exception {
        // Headers come as name/value pairs, so an odd count reads past the end of the array and
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        // The body is decoded as UTF-8 so Chinese text survives. The status code is not checked,
        // so error answers are parsed and returned like any other.
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
