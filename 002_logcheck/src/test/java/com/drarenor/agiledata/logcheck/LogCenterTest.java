/*
 * Drives the log-center handlers end to end: get/log grouping, download/qaLog export,
 * sync/agiledata/log, and the scheduled job triggered over the executor's HTTP port. Before each
 * test, the mock server answers every /api/lmc/v1/ call by filtering ENTRIES with the request's
 * params query. It answers IAM login and tenant refresh with a fixed admin token, and both log
 * tables are emptied. ENTRIES and the env system property are shared by all tests, so tests that
 * change them restore them in finally blocks.
 */
package com.drarenor.agiledata.logcheck;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.agiledata.logcheck.pojo.LmcLog;
import com.drarenor.agiledata.logcheck.service.LmcService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * get/log, download/qaLog, sync/agiledata/log and the scheduled sync, on the log entries of the
 * stand-in's lmc-logs.json.
 */
class LogCenterTest extends HostTestSupport {

    /**
     * Loaded once for the class from a path relative to the working directory. The list is
     * mutable, and tests that add lines to it remove them again.
     */
    private static final List<JSONObject> ENTRIES = entries();

    /**
     * Rebuilt before each test by answerFromTheEntries, and single tests add further expectations
     * to it.
     */
    private MockRestServiceServer services;

    @Autowired
    private LmcService lmcService;

    private static List<JSONObject> entries() {
        try {
            // A missing or unparsable file fails class initialisation with an
            // IllegalStateException that wraps the cause.
            return JSON.parseArray(Files.readString(Paths.get("../stubs/services/data/lmc-logs.json")), JSONObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the log center: the entries that match the params of the request's query. */
    private static String logCenter(URI uri) {
        // build(true) keeps the query in its encoded form, so the params value is URL-decoded
        // exactly once here before parsing. A request without params makes getFirst return null
        // and the call throw.
        JSONObject filter = JSON.parseObject(UriComponentsBuilder.fromUri(uri).build(true).getQueryParams().getFirst("params")
                .transform(text -> java.net.URLDecoder.decode(text, StandardCharsets.UTF_8)));
        // Each filter applies only when its key is present. appId and traceId must match exactly,
        // message must be a substring, and every item of messages must be a substring. timeStart
        // and timeEnd are inclusive string comparisons, which order correctly for the fixed
        // "yyyy-MM-dd HH:mm:ss" form.
        List<JSONObject> list = ENTRIES.stream().filter(entry ->
                        (filter.getString("appId") == null || filter.getString("appId").equals(entry.getString("appId")))
                        && (filter.getString("traceId") == null || filter.getString("traceId").equals(entry.getString("traceId")))
                        && (filter.getString("message") == null || entry.getString("message").contains(filter.getString("message")))
                        && (filter.getJSONArray("messages") == null || filter.getJSONArray("messages").stream().allMatch(m -> entry.getString("message").contains((String) m)))
                        && (filter.getString("timeStart") == null || entry.getString("time").compareTo(filter.getString("timeStart")) >= 0)
                        && (filter.getString("timeEnd") == null || entry.getString("time").compareTo(filter.getString("timeEnd")) <= 0))
                .collect(Collectors.toList());
        // The answer has the shape {data:{list,total}} with all matches in one list, so total
        // always equals the list size and no paging applies.
        return new JSONObject().fluentPut("data", new JSONObject().fluentPut("list", list).fluentPut("total", list.size())).toJSONString();
    }

    @BeforeEach
    void answerFromTheEntries() {
        // ignoreExpectOrder lets the three expectations match in any order, and manyTimes lets
        // each of them match repeatedly.
        services = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        // The response is built per request, so each lmc call is filtered by its own params.
        services.expect(manyTimes(), requestTo(startsWith(SERVICES + "/api/lmc/v1/")))
                .andRespond(request -> withSuccess(logCenter(request.getURI()), MediaType.APPLICATION_JSON).createResponse(request));
        // Login is answered only when the posted name is admin; any other name fails the
        // expectation.
        services.expect(manyTimes(), requestTo(SERVICES + "/api/iam/v2/identity/login")).andExpect(jsonPath("$.name").value("admin"))
                .andRespond(withSuccess("{\"data\":{\"userId\":\"admin\",\"token\":\"admin@t1\",\"tenantId\":\"t1\"}}", MediaType.APPLICATION_JSON));
        services.expect(manyTimes(), requestTo(SERVICES + "/api/iam/v2/identity/token/refresh/tenant"))
                .andRespond(withSuccess("{\"data\":{\"userId\":\"admin\",\"token\":\"admin@t1\",\"tenantId\":\"t1\"}}", MediaType.APPLICATION_JSON));
        // Clearing both tables keeps rows written by earlier tests out of the sync assertions.
        jdbcTemplate.update("DELETE FROM agile_data_log");
        jdbcTemplate.update("DELETE FROM agile_data_deal_log");
    }

    /** each trace's key, route and the apps of its calls, a missing app's placeholder marked with "!". */
    private Map<String, String> traces(JSONObject logs) {
        // The LinkedHashMap keeps entries in the order logs yields its keys, and containsExactly
        // then checks that order.
        Map<String, String> traces = new LinkedHashMap<>();
        for (String key : logs.keySet()) {
            JSONObject trace = logs.getJSONObject(key);
            // The value is the route, a space, and the calls' appIds joined by commas, with "!"
            // after any call that has no id. For example, route 2 with athena-adt carrying an id
            // and DCC without one gives "2 athena-adt,DCC!".
            traces.put(key, trace.getString("route") + " " + trace.getJSONArray("data").stream().map(call -> (JSONObject) call)
                    .map(call -> call.getString("appId") + (call.getString("id") == null ? "!" : "")).collect(Collectors.joining(",")));
        }
        return traces;
    }

    @Test
    void getLogGroupsATenantsQuestionsPerTraceOnBothPaths() throws Exception {
        // Trace keys join the traceId and the serial number, so tr_a_1 with serial 1002 gives the
        // key tr_a_1_1002.
        JSONObject logs = call("get/log", "{\"tenantId\":\"t1\",\"skillKey\":\"0\"}").getJSONObject("data");
        assertThat(traces(logs)).containsExactly(
                Map.entry("tr_a_1_1002", "2 athena-adt,gpt,agiledataengine,executionEngine,dcdpinteract,DCC!"),
                Map.entry("tr_c_3_1003", "1 athena-adt,gpt,agiledataengine!,executionEngine!,recast!,dcdpinteract!,DCC!"));
        // The total is the sum of the input and output tokens: 100 + 20 = 120.
        assertThat(logs.getJSONObject("tr_a_1_1002")).containsEntry("userName", "alice").containsEntry("question", "库存多少")
                .containsEntry("model", "gpt-4o").containsEntry("totalInput", 100).containsEntry("totalOutput", 20).containsEntry("total", 120);
        assertThat(logs.getJSONObject("tr_a_1_1002").getJSONArray("data").getJSONObject(1)).containsEntry("useModel", "gpt-4o").containsEntry("totalTokens", 120);
        // The fifth call, at index 4, carries the error flag and a cost written in milliseconds.
        assertThat(logs.getJSONObject("tr_a_1_1002").getJSONArray("data").getJSONObject(4)).containsEntry("error", true).containsEntry("cost", "20ms");
        // userName narrows the result to bob's trace, and skillKey 1 finds no traces for t1.
        assertThat(call("get/log", "{\"tenantId\":\"t1\",\"skillKey\":\"0\",\"userName\":\"bob\"}").getJSONObject("data").keySet()).containsExactly("tr_c_3_1003");
        assertThat(call("get/log", "{\"tenantId\":\"t1\",\"skillKey\":\"1\"}").getJSONObject("data")).isEmpty();

        // Setting env to ES selects get/log's other path. It is cleared in finally so that later
        // tests in the same JVM run the default path.
        System.setProperty("env", "ES");
        try {
            // With timeStart set, only one of t2's traces remains, and it has route 3.
            JSONObject searched = call("get/log", "{\"tenantId\":\"t2\",\"skillKey\":\"0\",\"timeStart\":\"2026-12-11 00:00:00\"}").getJSONObject("data");
            assertThat(traces(searched)).containsExactly(Map.entry("tr_b_2_2001", "3 athena-adt,gpt,agiledataengine,dcdpinteract!,datacenter!"));
        } finally {
            System.clearProperty("env");
        }
    }

    /**
     * The id is the traceId followed by the time, appName repeats appId, and all three date fields
     * share the one time.
     */
    private static JSONObject entry(String traceId, String appId, String time, String message) {
        return new JSONObject().fluentPut("id", traceId + time).fluentPut("appId", appId).fluentPut("appName", appId).fluentPut("traceId", traceId)
                .fluentPut("message", message).fluentPut("time", time).fluentPut("createDate", time).fluentPut("modifyDate", time);
    }

    /** get/log of t1's questions of the skill while the log center holds these lines too. */
    private JSONObject getLogWith(String skillKey, JSONObject... lines) throws Exception {
        // The lines are removed in finally, so a failing request still leaves ENTRIES as it was
        // loaded.
        ENTRIES.addAll(List.of(lines));
        try {
            return call("get/log", "{\"tenantId\":\"t1\",\"skillKey\":\"" + skillKey + "\"}").getJSONObject("data");
        } finally {
            ENTRIES.removeAll(List.of(lines));
        }
    }

    @Test
    void getLogReadsQuestionLinesOfEveryShapeOnBothPaths() throws Exception {
        // The four lines differ in shape. tr_u_9 has an extra part between the two alice fields,
        // and tr_q_7 has an underscore inside the tenant name and a trailing "?". tr_n_8 has no
        // serial number before its full-width colon, and tr_p_6 has a serial number before a
        // full-width colon.
        JSONObject[] lines = {
            entry("tr_u_9", "athena-adt", "2026-12-13 10:00:00", "agiledata_ADT_alice_x_alice_t1_华东公司_库存多少_0_0_1009:获取用户提问，ADT入参：{}"),
            entry("tr_q_7", "athena-adt", "2026-12-13 11:00:00", "agiledata_ADT_erin-id_erin_t1_华东_公司_库存多少?_0_0_1007:获取用户提问，ADT入参：{}"),
            entry("tr_n_8", "athena-adt", "2026-12-13 12:00:00", "agiledata_ADT_dan-id_dan_t1_华东公司_库存多少_0_0：获取用户提问，ADT入参：{}"),
            entry("tr_p_6", "athena-adt", "2026-12-13 13:00:00", "agiledata_ADT_fay-id_fay_t1_华东公司_库存多少_0_0_1006：获取用户提问，ADT入参：{}")};
        JSONObject logs = getLogWith("0", lines);
        // On the default path, only tr_q_7 is taken from the four, keyed with its serial 1007. Its
        // tenant name comes back without the inner underscore, and its question keeps the "?".
        assertThat(logs.keySet()).containsExactly("tr_a_1_1002", "tr_q_7_1007", "tr_c_3_1003");
        assertThat(logs.getJSONObject("tr_q_7_1007")).containsEntry("question", "库存多少?").containsEntry("tenantName", "华东公司");

        System.setProperty("env", "ES");
        try {
            JSONObject searched = getLogWith("0", lines);
            // The ES path also takes tr_u_9, reading its userId as alicex. Neither path takes
            // tr_n_8 or tr_p_6.
            assertThat(searched.keySet()).containsExactly("tr_u_9_1009", "tr_a_1_1002", "tr_q_7_1007", "tr_c_3_1003");
            assertThat(searched.getJSONObject("tr_u_9_1009")).containsEntry("userId", "alicex").containsEntry("tenantId", "t1");
        } finally {
            System.clearProperty("env");
        }
    }

    @Test
    void getLogAddsTheSubQuestionsTokensToTheKanbanQuestion() throws Exception {
        // Under skillKey 3, trace tr_k_5 asks serial 1005 and tr_k_6 asks 1015 with 1005 placed
        // just before it. tr_k_e is an agiledataecho line of 1005 that carries no question.
        JSONObject logs = getLogWith("3",
                entry("tr_k_5", "athena-adt", "2026-12-14 10:00:00", "agiledata_ADT_kim-id_kim_t1_华东公司_做个看板_3_0_1005:获取用户提问，ADT入参：{}"),
                entry("tr_k_5", "scrumbi", "2026-12-14 10:00:01", "agiledata_1005_scrumbi大模型入参：{}"),
                entry("tr_k_5", "scrumbi", "2026-12-14 10:00:02", "agiledata_1005_scrumbi大模型出参:{\"usage\":{\"prompt_tokens\":10,\"completion_tokens\":2,\"total_tokens\":12}}"),
                entry("tr_k_e", "agiledataecho", "2026-12-14 10:00:02", "agiledata_1005_agiledataecho入参：{}"),
                entry("tr_k_6", "athena-adt", "2026-12-14 10:00:03", "agiledata_ADT_kim-id_kim_t1_华东公司_销售额_3_0_1005_1015:获取用户提问，语义入参：{}"),
                entry("tr_k_6", "scrumbi", "2026-12-14 10:00:04", "agiledata_1015_scrumbi大模型入参：{}"),
                entry("tr_k_6", "scrumbi", "2026-12-14 10:00:05", "agiledata_1015_scrumbi大模型出参:{\"usage\":{\"prompt_tokens\":30,\"completion_tokens\":5,\"total_tokens\":35}}"));
        // The sub-question's key joins its own trace, the parent's trace and its serial, giving
        // tr_k_6_tr_k_5_1015; its total is 30 + 5 = 35.
        assertThat(logs.getJSONObject("tr_k_6_tr_k_5_1015")).containsEntry("total", 35);
        // The parent gets route 5 and adds the sub-question's tokens to its own: input 10 + 30 =
        // 40, output 2 + 5 = 7, total 12 + 35 = 47.
        assertThat(logs.getJSONObject("tr_k_5_1005")).containsEntry("route", 5).containsEntry("totalInput", 40).containsEntry("totalOutput", 7).containsEntry("total", 47);
    }

    @Test
    void logCenterSearchPagesUntilAnEmptyPageOrAnAnswerWithoutData() {
        // pageSize and pageNum lead the query, so startsWith picks each page by its number
        // followed by "&".
        String search = SERVICES + "/api/lmc/v1/devlog/es/search?pageSize=2&pageNum=";
        // This server replaces the one from answerFromTheEntries on the RestTemplate, and its four
        // expectations must come in this order.
        MockRestServiceServer pages = services();
        // The first search reads pages 1 and 2 and stops at the empty page 3. The second search
        // gets an answer without data on page 1 and stops at once.
        pages.expect(requestTo(startsWith(search + "1&"))).andRespond(withSuccess("{\"data\":{\"list\":[{\"id\":\"a\"},{\"id\":\"b\"}],\"total\":3}}", MediaType.APPLICATION_JSON));
        pages.expect(requestTo(startsWith(search + "2&"))).andRespond(withSuccess("{\"data\":{\"list\":[{\"id\":\"c\"}],\"total\":3}}", MediaType.APPLICATION_JSON));
        pages.expect(requestTo(startsWith(search + "3&"))).andRespond(withSuccess("{\"data\":{\"list\":[],\"total\":3}}", MediaType.APPLICATION_JSON));
        pages.expect(requestTo(startsWith(search + "1&"))).andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));

        // The first search collects the ids from pages 1 and 2 in order.
        assertThat(lmcService.getdevLogsByParamsNoPression("t1", "zh_CN", "2", "1", "admin@t1", new HashMap<>()))
                .extracting(LmcLog::getId).containsExactly("a", "b", "c");
        // The second search gets no data from its first page and returns an empty list.
        assertThat(lmcService.getdevLogsByParamsNoPression("t1", "zh_CN", "2", "1", "admin@t1", new HashMap<>())).isEmpty();
        // verify fails unless all four expected requests were made.
        pages.verify();
    }

    @Test
    void qaLogOfOneTraceBecomesASheetOfItsCalls() throws Exception {
        // The export posts one named sheet of four rows to the file-parsing service. Row 1 has its
        // appId replaced by a label, row 2 has a token total of 120, and row 4 has its error shown
        // as a label. The service's data is the download URL.
        services.expect(requestTo(SERVICES + "/fileparsing/getDmcShareUrl"))
                .andExpect(jsonPath("$.fileData[0].name").value("对话日志"))
                .andExpect(jsonPath("$.fileData[0].data.length()").value(4))
                .andExpect(jsonPath("$.fileData[0].data[0].appId").value("问句解析"))
                .andExpect(jsonPath("$.fileData[0].data[1].totalToken").value(120))
                .andExpect(jsonPath("$.fileData[0].data[3].appId").value("数据计算"))
                .andExpect(jsonPath("$.fileData[0].data[3].error").value("失败"))
                .andRespond(withSuccess("{\"data\":\"http://127.0.0.1:18080/files/q.xlsx\"}", MediaType.APPLICATION_JSON));

        // This traceId adds a segment between tr_a_1 and the serial 1002, and route 2 matches that
        // trace's route in get/log.
        assertThat(call("download/qaLog", "{\"tenantId\":\"t1\",\"skillKey\":\"0\",\"traceId\":\"tr_a_1_主_1002\",\"route\":2}").getString("data"))
                .isEqualTo("http://127.0.0.1:18080/files/q.xlsx");
        // An unknown trace yields no URL, only the not-found text in message.
        assertThat(call("download/qaLog", "{\"tenantId\":\"t1\",\"skillKey\":\"0\",\"traceId\":\"tr_x_主_9\",\"route\":2}").getString("message"))
                .isEqualTo("未查到相关日志，请改变条件或稍后重试~");
    }

    private void unsynced(long serialNo, String tenantId, String createTime, String answerTime) {
        // log_save_success 'N' is the flag that the sync turns to 'Y', while the user, success,
        // question and error_answer values are fixed.
        jdbcTemplate.update("INSERT INTO agile_data_log (generate_serial_no, tenant_id, user_name, success, question, log_save_success, error_answer,"
                + " create_time, answer_time) VALUES (?,?,'alice',0,'q','N','no answer',?,?)", serialNo, tenantId, createTime, answerTime);
    }

    private Map<String, Object> logRow(long serialNo) {
        // This overloads the inherited insert helper. Given only a serial number, it reads back
        // the row's sync flag, problem type and reason.
        return jdbcTemplate.queryForMap("SELECT log_save_success, problem_type, reason FROM agile_data_log WHERE generate_serial_no = ?", serialNo);
    }

    /** component, success and reason of the deal rows of the message. */
    private List<String> dealRows(long serialNo) {
        // concat gives "component success reason", so an empty reason leaves a trailing space, as
        // in "athena-adt Y ". Rows come back in id order.
        return jdbcTemplate.queryForList("SELECT concat(component_id, ' ', success, ' ', reason) FROM agile_data_deal_log WHERE generate_serial_no = ? ORDER BY id",
                String.class, serialNo);
    }

    @Test
    void syncSplitsTheTracesLogsPerModuleAndFindsTheReason() throws Exception {
        unsynced(1002, "t1", "2026-12-10 09:59:00", "2026-12-10 10:01:00");
        // questionTime and answerTime frame the log search window, and the admin token travels in
        // the header.
        String body = "{\"generateSerialNo\":\"1002\",\"tenantId\":\"t1\",\"questionTime\":\"2026-12-10 09:00:00\",\"answerTime\":\"2026-12-10 11:00:00\"}";

        // The sync wraps its boolean result as response.data.
        assertThat(call("sync/agiledata/log", body, "digi-middleware-auth-user", "admin@t1").getJSONObject("response").getBoolean("data")).isTrue();

        // Six deal rows come back, one per module in insert order. Only dcdpinteract fails and
        // carries the logged error as its reason, and DCC has "-" as its success value.
        assertThat(dealRows(1002)).containsExactly("athena-adt Y ", "scrumbi Y ", "agiledataengine Y ", "executionEngine Y ",
                "dcdpinteract N query error: mssql: 接近 ')' 之處的語法不正確", "DCC - ");
        Map<String, Object> row = logRow(1002);
        assertThat(row).containsEntry("log_save_success", "Y").containsEntry("problem_type", "平台问题");
        assertThat((String) row.get("reason")).startsWith("提示：");

        // get/deal/log returns the same rows. The first carries the analysis params, and the sixth
        // carries its SQL list as JSON strings.
        JSONArray deal = call("get/deal/log", "{\"messageId\":\"1002\"}").getJSONArray("data");
        assertThat(deal.getJSONObject(0).getJSONObject("analysisParams")).containsEntry("metric", "stock");
        assertThat(JSON.parseObject(deal.getJSONObject(5).getJSONArray("sqlList").getString(0))).containsEntry("modelName", "stock");
    }

    @Test
    void syncWithoutLogsCountsUntilTheCutOff() throws Exception {
        unsynced(3001, "t1", "2026-12-16 09:00:00", "2026-12-16 09:01:00");
        // With answerTime set to now, the sync finds no logs yet, still answers true, and leaves
        // the row unsynced.
        String recent = "{\"generateSerialNo\":\"3001\",\"tenantId\":\"t1\",\"token\":\"admin@t1\",\"answerTime\":\"" + java.time.LocalDateTime.now()
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\"}";
        assertThat(call("sync/agiledata/log", recent).getJSONObject("response").getBoolean("data")).isTrue();
        assertThat(logRow(3001)).containsEntry("log_save_success", "N");

        // With an answerTime far in the past, the sync marks the row synced with the not-found
        // reason and writes no deal rows.
        call("sync/agiledata/log", "{\"generateSerialNo\":\"3001\",\"tenantId\":\"t1\",\"token\":\"admin@t1\",\"answerTime\":\"2026-01-01 00:00:00\"}");
        assertThat(logRow(3001)).containsEntry("log_save_success", "Y").containsEntry("reason", "未找到相关日志");
        assertThat(dealRows(3001)).isEmpty();
    }

    @Test
    void scheduledJobTriggeredOnTheExecutorSyncsTheUnsyncedRows() throws Exception {
        unsynced(1002, "t1", "2026-12-10 09:59:00", "2026-12-10 10:01:00");
        unsynced(2001, "t2", "2026-12-11 08:59:00", "2026-12-11 09:01:00");
        // The body uses the job executor's run format and names the sync_agile_data_log handler
        // with params {"count":10}.
        String trigger = "{\"jobId\":1,\"executorHandler\":\"sync_agile_data_log\",\"executorParams\":\"{\\\"count\\\":10}\","
                + "\"executorBlockStrategy\":\"SERIAL_EXECUTION\",\"executorTimeout\":0,\"logId\":1,\"logDateTime\":0,\"glueType\":\"BEAN\","
                + "\"glueSource\":\"\",\"glueUpdatetime\":0,\"broadcastIndex\":0,\"broadcastTotal\":1}";
        // The request goes straight to the executor's own port 9999 through the JDK HttpClient,
        // not through MockMvc.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:9999/run"))
                .POST(HttpRequest.BodyPublishers.ofString(trigger)).build(), HttpResponse.BodyHandlers.ofString());
        // code 200 only confirms the trigger. The rows are synced afterwards, which is why the
        // loop below polls.
        assertThat(JSON.parseObject(answer.body()).getInteger("code")).isEqualTo(200);

        // Polls up to 100 times at 100 ms apart, about 10 seconds, until row 2001 leaves 'N'. The
        // loop itself never fails; the assertions after it do.
        for (int i = 0; i < 100 && "N".equals(logRow(2001).get("log_save_success")); i++) {
            Thread.sleep(100);
        }
        assertThat(logRow(1002)).containsEntry("log_save_success", "Y").containsEntry("problem_type", "平台问题");
        // Row 2001 of t2 ends with problem type "-" while still getting its six deal rows.
        assertThat(logRow(2001)).containsEntry("log_save_success", "Y").containsEntry("problem_type", "-");
        assertThat(dealRows(2001)).hasSize(6);
    }
}
